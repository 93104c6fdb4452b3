/*
 * Handles the reply to setting a billing address and reports through
 * CheckoutDelegate.onBillingAddress with an ErrorMessage or null, plus the status. A 204 and the
 * 400, 404 and 500 errors all go through handleResponse, which passes whatever errorMessage the
 * base class's handleResponse leaves. A 403 gets no callback, and other codes report null.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class BillingAddressParser extends MainJSONParser {
    private CheckoutDelegate delegate;

    public BillingAddressParser(CheckoutDelegate delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public void handleStatus(HttpResponse response) throws IOException {
        super.handleStatus(response);

        switch (position) {
            case 204:
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    notifyFailure();
                    e.printStackTrace();
                }
                break;
            case 400:
            case 404:
            case 500:
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    notifyFailure();
                    e.printStackTrace();
                }
                break;
            case 403:
                // no callback for 403
                break;
            default:
                delegate.onBillingAddress(null, position);
                break;
        }
    }

    @Override
    public void handleResponse(HttpResponse response) throws JSONException, IOException {
        super.handleResponse(response);

        switch (position) {
            // No body is read for 204; the callback gets the status and the base class's
            // errorMessage, the same as in the error branch.
            case 204:
                delegate.onBillingAddress(errorMessage, position);
                break;
            case 403:
                // no callback for 403
                break;
            default:
                delegate.onBillingAddress(errorMessage, position);
                break;
        }
    }

    @Override
    public void notifyFailure() {
        // A JSONException reports null in place of any error message and keeps the status.
        delegate.onBillingAddress(null, position);
    }
}
