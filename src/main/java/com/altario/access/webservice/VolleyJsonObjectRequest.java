package com.altario.access.webservice;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altario.util.DataUtils;

import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * {@link JsonObjectRequest} for receiving and sending JSONObjects. Automatically
 * writes the response to the log.
 *
 */
public class VolleyJsonObjectRequest extends JsonObjectRequest {

	private Map<String, String> headers;

	private String contentType;
	private String requestBody;
	private String encoding;

	public VolleyJsonObjectRequest(int method, String url, Map<String, String> headers, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.headers = headers;
		// GET leaves the body null. For other methods jsonRequest must be non-null, or toString
		// throws NullPointerException.
		if (method != Method.GET) {// only store request body for non-GET requests
			requestBody = jsonRequest.toString();
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String getBodyContentType() {
		// A non-blank value from setContentType is returned unchanged.
		String contentType = null;
		if (DataUtils.isBlank(this.contentType)) {
			contentType = super.getBodyContentType();
		} else {
			contentType = this.contentType;
		}
		return contentType;
	}

	@Override
	public byte[] getBody() {
		byte[] body;
		// A blank body, which includes every GET, yields null.
		if (DataUtils.isBlank(requestBody)) {
			super.getBody();
			body = null;
		} else {
			if (DataUtils.isBlank(encoding)) {
				body = EncodingUtils.getBytes(requestBody, PROTOCOL_CHARSET);
			} else {
				body = EncodingUtils.getBytes(requestBody, encoding);
			}
		}
		return body;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// The parent's deliverResponse is reached only through logResponse, so an override of logResponse must
		// call super.
		logResponse((JSONObject) response);
	}

	/**
	 * Logs the response text to the log
	 */
	protected void logResponse(JSONObject object) {
		Log.d("TAG", "RESPONSE: " + object.toString());
		super.deliverResponse(object);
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

	/**
	 * Setters a custom content type of the request body
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
