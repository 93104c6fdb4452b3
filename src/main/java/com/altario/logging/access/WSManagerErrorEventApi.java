/*
 * Sends error and info log entries to the logging service as text/xml POST requests through the
 * shared Volley queue. setBaseUrl must be called before logging, because each URL is built by
 * appending a path to baseUrl. Both log methods go through sendLog, whose listeners report back
 * through the caller's completion handler. On success the handler receives two nulls; on failure
 * handleError turns the Volley error into an ErrorMessage.
 */
package com.altario.logging.access;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class WSManagerErrorEventApi {

    /**
     * The logging service's base URL, ending with "/"; set from app_config LoggingServiceURL.
     */
    private String baseUrl;
    private static WSManagerErrorEventApi instance;

    private WSManagerErrorEventApi() {}

    public static WSManagerErrorEventApi getInstance() {
        if (instance == null) {
            instance = new WSManagerErrorEventApi();
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void logError(final String requestBody,
            final String token,
            final String format,
            final WSCompletionHandler completionHandler) {

        // With baseUrl "base/" this gives "base/logType/error"; the URL is a plain concatenation,
        // so baseUrl needs its trailing slash.
        String url = baseUrl + "logType/error";
        sendLog(url, requestBody, token, completionHandler);
    }

    public void logInfo(final String requestBody,
            final int eventId,
            final String token,
            final String format,
            final WSCompletionHandler completionHandler) {
        // For eventId 42 the URL ends in "logType/info?id=42".
        String url = baseUrl + "logType/info?id=" + eventId;
        sendLog(url , requestBody, token, completionHandler);
    }

    private void sendLog(final String url,
            final String requestBody,
            final String token,
            final WSCompletionHandler completionHandler) {


        final VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST,
                url,
                requestBody,
                VolleyWebServiceManager.buildHeaders(token, null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success passes no response object and no error, so the handler can
                        // only learn that the post went through.
                        completionHandler.onCompletion(null, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, completionHandler);
                    }
                });
        // These setters must run before the request is queued, because Volley reads the charset
        // and content type when it sends the request.
        request.setCharset("UTF-8");
        request.setContentType("text/xml");

        VolleyWebServiceManager.getInstance().addToRequestQueue(request);
    }

     final void handleError(VolleyError error, WSCompletionHandler completionHandler) {
        // A networkResponse means the server answered with a status. A timeout, a missing
        // connection or a null error has none and is reported as code -1, "No Internet
        // connection".
        if (error != null && error.networkResponse != null) {

            int code = error.networkResponse.statusCode;
            ErrorMessage errorMessage = new ErrorMessage();
            // Only 400 has its own text; for example 500 gives "500 Unexpected response code". The
            // code field stays 0 here because the no-argument constructor is used.
            switch (code) {
            case 400:
                errorMessage.setMessage(String.format("%d Bad request", code));
                break;
            default:
                errorMessage.setMessage(String.format("%d Unexpected response code", code));
                break;
            }
            
            completionHandler.onCompletion(null, errorMessage);
        } else {
            completionHandler.onCompletion(null, new ErrorMessage(-1, "No Internet connection"));
        }

    }
}
