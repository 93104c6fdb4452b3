package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.OrderDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

/**
 * Reply to the DELETE on an order's self link: 204 on success, {"Text"} on 400, 404 and 500. No
 * order id comes back, so the id passed on is always null.
 */
public class CancelOrderParser extends MainJSONParser {

	private OrderDelegate delegate;

	public CancelOrderParser(OrderDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		switch (position) {
		case HttpStatus.SC_NO_CONTENT:
			// No body comes with this status.
			delegate.onOrderId(null, null, position);
			break;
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
			delegate.onOrderId(null, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		// Reached only for 400, 404 and 500, with errorMessage parsed by the base class.
		if (position != HttpStatus.SC_FORBIDDEN) {
			delegate.onOrderId(null, errorMessage, position);
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onOrderId(null, null, position);
	}
}
