package com.altario.beacon.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.altario.beacon.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

/**
 * This singleton provides a singular interface to Volley.  Initialize the queue, then send requests and handle responses.
 * <p/>
 * <PRE><code>
 * VolleyManager.INSTANCE.send(request)
 * </code></PRE>
 */

public enum VolleyManager {
  INSTANCE;
  /**
   * The queue is set to push requests into background threads for network activity and return results on the main
   * thread for parsing.
   */
  private RequestQueue queue;

  /**
   * Initializes the queue for use.
   */
  public void initQueue(Context context) {
    // Must run before send, because send adds to this queue and throws NullPointerException while
    // it is null.
    queue = Volley.newRequestQueue(context);
  }

  public boolean isInitialized() {
    return queue != null;
  }

  /**
   * Sends off a request
   */
  public void send(Request request) {

    // This switch only logs. Methods not listed are still queued, and only PUT also logs its body.
    switch (request.getMethod()) {
      case Request.Method.GET:
        Utils.logDebug("TAG", "GET " + request.getUrl());
        break;
      case Request.Method.POST:
        Utils.logDebug("TAG", "POST  " + request.getUrl());
        break;
      case Request.Method.PUT:
        Utils.logDebug("TAG", "PUT " + request.getUrl());
        try {
          Utils.logDebug("TAG", "BODY " + EncodingUtils.getString(request.getBody(), "BASE64"));
        } catch (AuthFailureError authFailureError) {
          authFailureError.printStackTrace();
        }
        break;
      case Request.Method.DELETE:
        Utils.logDebug("TAG", "DELETE " + request.getUrl());
        break;
    }
    // A failure while reading headers only skips the header log; the request is still queued
    // below.
    try {
      Map<String, String> map = request.getHeaders();
      Set<String> keySet = map.keySet();
      for (String s : keySet) {
        // Credentials are not written to the log
        String value = "Authorization".equalsIgnoreCase(s) ? "***" : map.get(s);
        Utils.logDebug("TAG", s + " :" + value);
      }
    } catch (AuthFailureError authFailureError) {
      authFailureError.printStackTrace();
    }
    queue.add(request);
  }


  /**
   * Keeps only the HTTP status, or -1 when no response arrived, such as on a timeout or with no
   * connection; the message is always null.
   */
  public static ApiResult toErrorResult(VolleyError error) {
    Utils.logDebug("TAG", "ERROR: " + error.toString());
    ApiResult result = null;
    if (error.networkResponse != null) {
      final NetworkResponse response = error.networkResponse;
      result = new ApiResult(response.statusCode, null);
    } else {
      result = new ApiResult(-1, null);
    }
    return result;
  }


  /**
   * Null arguments are left out. For example, buildHeaders(token, "application/json", null) yields
   * only Authorization and Accept. A new mutable map is returned on every call.
   */
  public static Map<String, String> buildHeaders(String auth, String accept, String contentType) {
    Map<String, String> headers = new HashMap<String, String>();
    if (auth != null) {
      headers.put("Authorization", auth);
    }
    if (accept != null) {
      headers.put("Accept", accept);
    }
    if (contentType != null) {
      headers.put("Content-Type", contentType);
    }
    return headers;
  }
}
