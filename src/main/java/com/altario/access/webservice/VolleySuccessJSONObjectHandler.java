package com.altario.access.webservice;

import android.os.AsyncTask;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * An asynchronous Volley Success Listener that fires parseResponse in a
 * background thread and handleResult on the UI thread and has an implementation
 * for reading JSONObject responses
 *
 */
public abstract class VolleySuccessJSONObjectHandler extends AsyncTask<JSONObject, Void, Object> implements Response.Listener<JSONObject> {

	@Override
	public void onResponse(JSONObject response) {
		// An AsyncTask runs only once, so each instance handles one response. A second onResponse
		// throws IllegalStateException.
		this.execute(response);
	}

	@Override
	protected Object doInBackground(JSONObject... params) {
		return processInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult(result);
	}

	protected Object processInBackground(JSONObject... params) {
		// Only the first parameter is parsed. onResponse always passes exactly one.
		return parseResponse(params[0]);
	}

	/**
	 * Will be fired in a background thread
	 */
	public abstract Object parseResponse(JSONObject response);

	/**
	 * Will be fired on the UI thread
	 */
	public abstract void handleResult(Object result);
}
