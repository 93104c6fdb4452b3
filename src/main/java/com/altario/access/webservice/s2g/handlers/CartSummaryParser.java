package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cart summary, {"Subtotal":"$5.00","Total":"$5.00","ItemCount":"3"}, and passes it on with
 * the background flag it was created with.
 */
public class CartSummaryParser extends MainJSONParser {

	private CartDelegate delegate;
	private Boolean update;

	public CartSummaryParser(CartDelegate delegate, Boolean update) {
		super(delegate);
		this.delegate = delegate;
		this.update = update;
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
			delegate.onCartSummary(null, null, position, update);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
			CartSummary summary = CartParser.parseSummary(json);
			delegate.onCartSummary(summary, null, position, update);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class (null when the body
			// has no Text); a 403 already went to the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onCartSummary(null, errorMessage, position, update);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onCartSummary(null, null, position, update);
	}
}
