package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Reply to the PUT that prepares the checkout. A 200 may carry a warning in the error form,
 * {"Text":"…"}, which is passed on with the success; an empty 200 passes a null message.
 */
public class PutCheckoutParser extends MainJSONParser {

	private CheckoutDelegate delegate;

	public PutCheckoutParser(CheckoutDelegate delegate) {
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
			delegate.onCheckoutUpdated(null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			String body = response.getEntity() == null ? "" : readStream(response.getEntity().getContent());
			delegate.onCheckoutUpdated(body.trim().length() == 0 ? null : MainJSONParser.parseError(new JSONTokener(body)), position);
			break;
		}
		default:
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onCheckoutUpdated(errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onCheckoutUpdated(null, position);
	}
}
