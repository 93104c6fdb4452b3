/*
 * A Volley string request that sends a caller-supplied header map and writes each response or
 * error to the debug log before handing it on to the listeners given in the constructor.
 */
package com.altario.beacon.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class HeadersStringRequest extends StringRequest {
  Map<String, String> headers;
  String body;

  public HeadersStringRequest(
      int getMethod,
      String url,
      String body,
      Map<String, String> headers,
      Response.Listener<String> listener,
      Response.ErrorListener errorListener
  ) {
    super(getMethod, url, listener, errorListener);
    this.headers = headers;
    this.body = body;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    return super.getBody();
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // Returns the constructor's map as is, so the request carries exactly those headers;
    // VolleyManager.send also reads this map to log each header.
    return headers;
  }

  @Override
  protected void deliverResponse(String response) {
    Log.d("TAG", "RESPONSE: " + response);
    super.deliverResponse(response);
  }

  @Override
  public void deliverError(VolleyError error) {

    // networkResponse is null when no HTTP reply arrived, as on a timeout, so the status code is
    // logged only when there is one.
    if (error.networkResponse != null) {
      Log.d("TAG", "RESPONSE CODE: " + error.networkResponse.statusCode);
      Log.d("TAG", "NETWORK RESPONSE: " + error.networkResponse.toString());
    }
    Log.d("TAG", "MESSAGE RESPONSE: " + error.getMessage());

    super.deliverError(error);
  }
}
