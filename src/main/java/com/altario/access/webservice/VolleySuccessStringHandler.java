package com.altario.access.webservice;

import android.os.AsyncTask;

import com.android.volley.Response;

/**
 * An asynchronous Volley Success Listener that fires parseResponse in a
 * background thread and handleResult on the UI thread and has an implementation
 * for reading String responses
 * 
 *
 */
public abstract class VolleySuccessStringHandler extends AsyncTask<String, Void, Object> implements Response.Listener<String> {

	@Override
	public void onResponse(String response) {
		// An AsyncTask runs only once, so each instance handles one response. A second onResponse
		// throws IllegalStateException.
		this.execute(response);
	}

	@Override
	protected Object doInBackground(String... params) {
		// Only the first element is parsed.
		return processInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult(result);
	}

	protected Object processInBackground(String... params) {
		return parseResponse(params[0]);
	}

	/**
	 * Will be fired in a background thread
	 */
	public abstract Object parseResponse(String response);

	/**
	 * Will be fired on the UI thread
	 */
	public abstract void handleResult(Object result);
}
