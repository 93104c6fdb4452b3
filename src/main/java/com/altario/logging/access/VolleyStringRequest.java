/*
 * Wraps a Volley string request so that callers supply their own header map, a text body, and an
 * optional content type and charset that are set after construction. The body is kept only for
 * non-GET methods. Volley reads the headers, body bytes and content type through the overrides
 * when it sends the request.
 */
package com.altario.logging.access;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altario.logging.utlis.Utils;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

class VolleyStringRequest extends StringRequest {

	private Map<String, String> headers;
	private String body;
	private String contentType;
	private String charset;

	public VolleyStringRequest(int method, String url, String body,
			Map<String, String> headers,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.headers = headers;
		// For GET the body field stays null, so getBody reports no body whatever was passed in.
		if (method != Method.GET) {
			this.body = body;
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] bytes;
		// Blank means null, whitespace only, or the text "null" in any case, as Utils.isBlank
		// defines it.
		if (Utils.isBlank(body)) {
			super.getBody();
			bytes = null;
		} else {
			// When a charset is set, as the logging sender sets "UTF-8", the body string is
			// encoded with that charset.
			bytes = Utils.isBlank(charset) ? EncodingUtils.getBytes(body, getBodyContentType()) : EncodingUtils.getBytes(body, charset);
		}

		return bytes;
	}

	@Override
	protected void deliverResponse(String response) {
		// Both delivery overrides only forward to Volley's handling, which calls the listeners
		// given to the constructor.
		super.deliverResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public String getBodyContentType() {
		String bodyContentType;
		if (Utils.isBlank(contentType)) {
			super.getBodyContentType();
			bodyContentType = null;
		} else {
			bodyContentType = contentType;
		}

		return bodyContentType;
	}

}
