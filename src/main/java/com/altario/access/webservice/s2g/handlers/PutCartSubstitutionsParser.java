/*
 * Turns the status of the reply to saving the substitution policy into an onCartWarning call on
 * the CartDelegate, with a 403 left silent. handleStatus first lets the base class record the
 * status in position. A 204 or an unlisted status reports a null message. A 400, 404 or 500 is
 * read by handleResponse, and a JSONException there falls back to notifyFailure.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

/**
 * Reply to saving the substitution policy: 204 on success, {"Text"} on 400, 404 and 500.
 */
public class PutCartSubstitutionsParser extends MainJSONParser {

	private CartDelegate delegate;

	public PutCartSubstitutionsParser(CartDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		switch (position) {
		case HttpStatus.SC_NO_CONTENT:
			// No body comes with this status.
			delegate.onCartWarning(null, position);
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
			delegate.onCartWarning(null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		// Keeps a 403 silent here as well, as handleStatus does, because handleResponse is public
		// and can be reached without passing through that switch.
		if (position != HttpStatus.SC_FORBIDDEN) {
			delegate.onCartWarning(errorMessage, position);
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onCartWarning(null, position);
	}
}
