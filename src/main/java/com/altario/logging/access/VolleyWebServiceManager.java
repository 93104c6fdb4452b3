/*
 * Holds one Volley request queue shared through a lazily created singleton, and builds the
 * standard header map for web service calls. initialize must run with a Context before
 * addToRequestQueue, because the queue is only created there. Once a queue exists, later
 * initialize calls change nothing. The stored context also feeds the User-agent header built by
 * buildHeaders.
 */
package com.altario.logging.access;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.altario.logging.utlis.Utils;

import java.util.HashMap;
import java.util.Map;

public class VolleyWebServiceManager {
    private static VolleyWebServiceManager instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    private VolleyWebServiceManager() {
    }

    public static VolleyWebServiceManager getInstance() {
        if (instance == null) {
            instance = new VolleyWebServiceManager();
        }
        return instance;
    }
    
    // Hook for adjusting a request before it is queued; does nothing yet.
    private void prepareRequest(Request request) {
    	
    }

    public static Map<String, String> buildHeaders(String authorization, String accept, String contentType) {
        Map<String, String> headers = new HashMap<String, String>();
        // Each header is added only when its argument is non-null, so absent values never appear
        // in the map.
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        if (accept != null) {
            headers.put("Accept", accept);
        }
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
        // The User-agent is always added, for example "Android
        // OS|<release>|<brand>|<model>|Version:<name>", using the context captured by initialize.
        headers.put("User-agent", Utils.getSystemInfo(appContext));
        return headers;
    }

    public void addToRequestQueue(Request req) {
        prepareRequest(req);
        // Each request gets a 30 second timeout, zero retries and a backoff multiplier of zero, so
        // a timeout goes straight to the error listener.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        requestQueue.add(req);

    }

    public void initialize(Context context) {
        if (requestQueue == null) {
            appContext = context;
            requestQueue = Volley.newRequestQueue(appContext);
        }
    }

}
