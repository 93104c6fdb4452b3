/*
 * Turns the reply to a list-creation request into a MyList, or into an error, and passes it to a
 * CheckoutDelegate. handleStatus lets the base class store the status in position and deal with
 * 403, then sends 201 and the 400/404/500 error codes to handleResponse. handleResponse reads the
 * new list only on 201. On the error codes, the base class has already parsed the body into
 * errorMessage, and that value goes to onListCreated.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateListParser extends MainJSONParser {

	private CheckoutDelegate checkoutDelegate;

	public CreateListParser(CheckoutDelegate delegate) {
		super(delegate);
		this.checkoutDelegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		
		super.handleStatus(response);

		switch (position) {
		case 201:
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
			// handled by the authentication delegate
		case 403: 
			break; 
		default: 
			// Any other status, 200 included, reaches the delegate with no list and no message,
			// e.g. onListCreated(null, null, 200).
			checkoutDelegate.onListCreated(null, null, position);
			break; 
		}
	}  

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {

		super.handleResponse(response);

		switch (position) {
		case 201: 
			try {
				JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
				MyList list = new MyList();
				if(json.has("Id")) {
					list.setListId(json.getString("Id"));
				}
				if(json.has("Name")) {
					list.setListName(json.getString("Name"));
				}
				if(json.has("Links")) {
					JSONArray links = json.getJSONArray("Links");
					HashMap<String, String> map = new HashMap<String, String>();
					for(int i = 0; i < links.length(); i++) {
						JSONObject get = links.getJSONObject(i);
						if(get.has("Rel") && get.has("Uri")) {
							// Links become a Rel-to-Uri map. Entries lacking either key are
							// skipped, and a repeated Rel keeps the last Uri.
							map.put(get.getString("Rel"), get.getString("Uri"));
						}
					}
					list.setItems(map);
				}
				checkoutDelegate.onListCreated(list, null, position);
			} catch (JSONException e) {
				notifyFailure();
				e.printStackTrace();
			}
			break;
		default: 
			// The base handleResponse has already reported 403 to the authentication delegate, so
			// it is not reported again here.
			if(position != 403) {
				checkoutDelegate.onListCreated(null, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		checkoutDelegate.onListCreated(null, null, position);
	}
}
