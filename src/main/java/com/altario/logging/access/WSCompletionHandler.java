/*
 * Callback for finished web service calls; a non-null ErrorMessage signals failure.
 */
package com.altario.logging.access;

public interface WSCompletionHandler {
	public void onCompletion(Object response, ErrorMessage errorMessage);
}
