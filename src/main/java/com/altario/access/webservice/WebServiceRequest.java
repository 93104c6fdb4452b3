/*
 * Pairs one queued Apache request with the WSHandler that receives its response and the body
 * string it was built from. All three are set once, in the constructor.
 */
package com.altario.access.webservice;

import org.apache.http.client.methods.HttpRequestBase;

public class WebServiceRequest {

	private HttpRequestBase request;
	private String body;
	private WSHandler handler;
	public WebServiceRequest(HttpRequestBase request, WSHandler handler,
			String body) {
		this.request = request;
		this.body = body;
		this.handler = handler;
	}
	public HttpRequestBase getRequest() {
		return request;
	}
	public WSHandler getHandler() {
		return handler;
	}
	public String getBody() {
		return body;
	}
	
	
}
