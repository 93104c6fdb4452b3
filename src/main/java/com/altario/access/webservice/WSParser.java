package com.altario.access.webservice;

import org.apache.http.HttpResponse;

/**
 * Reads a response of the WebServiceManager path. WSHandler hands it every response and tells it
 * when no response came.
 */
public interface WSParser {

	public void parseResponse(HttpResponse response);

	public void onConnectionFailed();
}
