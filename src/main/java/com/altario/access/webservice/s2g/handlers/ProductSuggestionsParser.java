/*
 * Turns the suggestion reply into a list of strings for ProductDelegate.onProductCodes.
 * handleStatus chooses by the status held in position: 200, 400, 404 and 500 go to handleResponse,
 * 403 gets no callback here, and other statuses, like a JSONException while reading, report a null
 * list with no message.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.ProductDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the search suggestions, a JSON array of strings.
 */
public class ProductSuggestionsParser extends MainJSONParser {

	private ProductDelegate delegate;

	public ProductSuggestionsParser(ProductDelegate delegate) {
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
			delegate.onProductCodes(null, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			// A body that is not a JSON array throws JSONException, which handleStatus turns into
			// a null list through notifyFailure; an empty array "[]" gives an empty list.
			JSONArray array = new JSONArray(readStream(response.getEntity().getContent()));
			List<String> suggestions = new ArrayList<String>();
			// Suggestions keep the server's order; for ["milk","mint"] the list is milk, then
			// mint.
			for (int i = 0; i < array.length(); i++) {
				suggestions.add(array.getString(i));
			}
			delegate.onProductCodes(suggestions, null, position);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class (null when the body
			// has no Text); a 403 already went to the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onProductCodes(null, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onProductCodes(null, null, position);
	}
}
