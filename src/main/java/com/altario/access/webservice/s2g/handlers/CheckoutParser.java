/*
 * Turns the checkout response into a Checkout and reports it, or the failure, through
 * CheckoutDelegate.onCheckout. The base class records the status in position first. Then 200, 400,
 * 404 and 500 reach handleResponse, and 403 is left to the authentication path. Any other status,
 * or a body that fails to parse, reports a null checkout with no error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Checkout;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the checkout: {"Options":[{"Rel":"fulfillment"|"address.billing"|"address.delivery"|"order",
 * "Uri"}],"Links":[{"Rel":"payment","Uri"}],"Invoices":[{"Name","Value","Items":[…]}]}.
 */
public class CheckoutParser extends MainJSONParser {

	private CheckoutDelegate delegate;

	public CheckoutParser(CheckoutDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		switch (position) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_BAD_REQUEST:
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			try {
				handleResponse(response);
			} catch (JSONException e) {
				notifyFailure();
				e.printStackTrace();
			}
			break;
		// handled by the authentication delegate
		case HttpStatus.SC_FORBIDDEN:
			break;
		default:
			// Statuses outside the handled set, such as 302 or 401, end here as a null checkout
			// with no error.
			delegate.onCheckout(null, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
			Checkout checkout = new Checkout();
			// Options and Links are both read with parseLinks, each Rel mapped to its Uri. A
			// step's URI is then looked up by its Rel, for example options.get("order").
			checkout.setOptions(ProductsParser.parseLinks(json.optJSONArray("Options")));
			checkout.setLinks(ProductsParser.parseLinks(json.optJSONArray("Links")));
			// Invoices are read only when present and not JSON null; otherwise setInvoices is
			// never called.
			if (json.has("Invoices") && !json.isNull("Invoices")) {
				checkout.setInvoices(parseInvoices(json.getJSONArray("Invoices")));
			}
			delegate.onCheckout(checkout, null, position);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class (null when the body
			// has no Text); a 403 already went to the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onCheckout(null, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onCheckout(null, null, position);
	}
}
