package com.altario.access.webservice;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.UnauthorizedException;

import java.lang.ref.WeakReference;

/**
 * A versatile Volley Error Listener that that will handle the error based on
 * the status code of the error
 *
 */
public abstract class VolleyErrorHandler implements Response.ErrorListener {
	
	/**
	 * setRequest must be called before a 401 or 403 arrives, because get() is used without a
	 * check. get() may return null once the request is no longer strongly held.
	 */
	private WeakReference<Request> requestRef;

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error.networkResponse != null) {
			// 401 asks for a new authorization token and 403 holds the request. handleError sees
			// neither.
			switch (error.networkResponse.statusCode) {
			case 401:
				VolleyWebServiceManager.getInstance().requestAuthorizationToken(requestRef.get());
				break;
			case 403:
				VolleyWebServiceManager.getInstance().holdRequestAndNotify(requestRef.get());
				break;
			default:
				handleError(error);
				break;
			}
		} else {
			// When there is no network response, an UnauthorizedException cause is treated like a
			// 401.
			if (error.getCause() instanceof UnauthorizedException) {
				VolleyWebServiceManager.getInstance().requestAuthorizationToken(requestRef.get());
			} else {
				handleError(error);
			}
		}
	}

	/**
	 * The specific behavior of this Error Handler (when the error is not an
	 * authorization error with status 401 or 403)
	 */
	public abstract void handleError(VolleyError error);

	public void setRequest(WeakReference<Request> requestRef)
	{
		this.requestRef = requestRef;
	}

}
