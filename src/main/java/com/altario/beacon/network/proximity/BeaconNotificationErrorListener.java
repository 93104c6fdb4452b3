/*
 * Turns a failed beacon notification request into a callback call with null data and an ApiResult
 * holding the HTTP status, or -1 without a response.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;

class BeaconNotificationErrorListener implements Response.ErrorListener {
  final NotificationApi owner;
  final ApiResultCallback callback;

  BeaconNotificationErrorListener(NotificationApi owner, ApiResultCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    callback.onResult(null, VolleyManager.toErrorResult(error));
  }
}
