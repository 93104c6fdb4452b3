/*
 * Shared base for the s2g reply parsers. It records the HTTP status in the inherited position
 * field, parses error bodies and reports 403 to an AuthenticationDelegate. Subclasses call
 * super.handleStatus first so that position is set before their own switch. They call
 * super.handleResponse first so that errorMessage is ready for their error branches. Because
 * handleResponse is overridden, the 403 call in handleStatus runs the subclass method, which
 * reaches the code here through its super call.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.AuthenticationDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainJSONParser extends JSONParser {
	
	/**
	 * Set only for 403, 400, 404 and 500. For any other status it keeps its earlier value.
	 */
	protected ErrorMessage errorMessage;
	protected AuthenticationDelegate authenticationDelegate;
	
	public MainJSONParser(AuthenticationDelegate delegate) {
		super();
		authenticationDelegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		position = response.getStatusLine().getStatusCode();
		
		switch(position) {
		case HttpStatus.SC_FORBIDDEN: 
			try {
				handleResponse(response);
			} catch (JSONException e) {
				notifyFailure();
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	protected void handleResponse(HttpResponse response) throws JSONException, IOException {
		// 403 errors are reported to the authentication delegate
		if(position == HttpStatus.SC_FORBIDDEN) {
			errorMessage = MainJSONParser.parseError(new JSONTokener(readStream(response.getEntity().getContent())));
			authenticationDelegate.onServiceError(errorMessage, position);
		} else if(position == HttpStatus.SC_BAD_REQUEST || position == HttpStatus.SC_NOT_FOUND || position == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			// For these codes the body is parsed but no delegate is told here; the subclass passes
			// errorMessage on.
			errorMessage = MainJSONParser.parseError(new JSONTokener(readStream(response.getEntity().getContent())));
		}
	}
	
	/**
	 * Accepts either an array, of which only the first element is used, or a single object. For
	 * example, [{"Text":"Bad"},{"Text":"Other"}] yields "Bad". An empty array, another value type,
	 * or a missing or null Text returns null.
	 */
	public static ErrorMessage parseError(JSONTokener tokener) throws JSONException {
		
		JSONObject json = null;
		ErrorMessage error = null;	
		
		Object errors = tokener.nextValue();
		
		if(errors instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray)errors;
			if(jsonArray.length() > 0) {
				json = jsonArray.getJSONObject(0);
			}
		} else if(errors instanceof JSONObject) {
			json = (JSONObject) errors;
		}
			
		if(json != null && json.has("Text") && !json.isNull("Text")) {	
			error = new ErrorMessage();
			error.setMessage(json.getString("Text"));
		}
		
		return error;
	}
	
	@Override
	public void notifyFailure() {
		// Subclasses override this without calling super, so in them position is not reset.
		position = -1;
	}
	
	/**
	 * Walks the array recursively. A non-empty Items array becomes sub-invoices, an empty one
	 * leaves them unset, and Value is kept as a string.
	 */
	public ArrayList<Invoice> parseInvoices(JSONArray invoices) throws JSONException {
		ArrayList<Invoice> activeInvoices = new ArrayList<Invoice>();
		
		for(int i = 0; i < invoices.length(); i++) {
			JSONObject json = invoices.getJSONObject(i);
			Invoice invoice = new Invoice();
			if(json.has("Name")) {
				invoice.setName(json.getString("Name"));
			}
			if(json.has("Items")) {
				JSONArray subInvoices = json.getJSONArray("Items");
				if(subInvoices.length() != 0) {
					invoice.setSubInvoices(parseInvoices(subInvoices));
				}
			}
			if(json.has("Value")) {
				invoice.setTotal(json.getString("Value"));
			}
			activeInvoices.add(invoice);
		}
		
		return activeInvoices;
	}
}
