package com.altario.access.webservice;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * {@link JsonArrayRequest} for receiving a JSONArray. Automatically writes the response
 * to the log.
 *
 */
public class VolleyJsonArrayRequest extends JsonArrayRequest {

	/**
	 * Returned unchanged by getHeaders(), including null if the caller passed null.
	 */
	private Map<String, String> headers;

	public VolleyJsonArrayRequest(String url, Map<String, String> headers, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		// The parent's deliverResponse is reached only through logResponse, so an override of logResponse must
		// call super to keep that call.
		logResponse((JSONArray) response);
	}

	/**
	 * Logs the response text to the log
	 */
	protected void logResponse(JSONArray array) {
		Log.d("TAG", "RESPONSE: " + array.toString());
		super.deliverResponse(array);
	}

	/**
	 * Logs a message with the error and the network response associated with it
	 */
	@Override
	public void deliverError(VolleyError error) {
		// networkResponse is null when no HTTP response was received. In that case only the
		// message is logged.
		if (error.networkResponse != null) {
			Log.d("TAG", "RESPONSE CODE: " + error.networkResponse.statusCode);
			Log.d("TAG", "NETWORK RESPONSE: " + error.networkResponse.toString());
		}
		Log.d("TAG", "MESSAGE RESPONSE: " + error.getMessage());
		super.deliverError(error);
	}
}
