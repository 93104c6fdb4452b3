package com.altario.access.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altario.util.DataUtils;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * StringRequest for sending or receiving a String. Will take sent String from
 * the String given, and will take received String from the raw response.
 * 
 *
 */
public class VolleyStringRequest extends StringRequest {

	private Map<String, String> headers;

	private String requestBody;
	private String contentType;
	private String encoding;

	public VolleyStringRequest(int method, String url, String body, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.headers = headers;
		// For GET the given body is dropped, so getBody() returns null.
		if (method != Method.GET) {// only store request body for non-GET requests
			requestBody = body;
		}
	}

	@Override
	public String getBodyContentType() {
		String contentType = null;
		// A non-blank value from setContentType is returned unchanged.
		if (DataUtils.isBlank(this.contentType)) {
			contentType = super.getBodyContentType();
		} else {
			contentType = this.contentType;
		}
		return contentType;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body;
		// A blank body, which includes every GET, yields null.
		if (DataUtils.isBlank(requestBody)) {
			super.getBody();
			body = null;
		} else {
			if (DataUtils.isBlank(encoding)) {
				body = EncodingUtils.getBytes(requestBody, getParamsEncoding());
			} else {
				// An encoding from setEncoding takes precedence over getParamsEncoding() when converting the body
				// to bytes.
				body = EncodingUtils.getBytes(requestBody, encoding);
			}
		}
		return body;
	}

	@Override
	protected void deliverResponse(String response) {
		Log.d("TAG", "RESPONSE: " + response);
		super.deliverResponse(response);
	}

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

	/**
	 * Setters a custom encoding of the request body
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

}
