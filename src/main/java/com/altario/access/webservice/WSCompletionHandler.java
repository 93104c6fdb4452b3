package com.altario.access.webservice;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Receives the outcome of a web-service request: the parsed result with a null error on
 * success, or a null result with the error on failure.
 */
public interface WSCompletionHandler {

	public void onComplete(Object result, ErrorMessage error);
}
