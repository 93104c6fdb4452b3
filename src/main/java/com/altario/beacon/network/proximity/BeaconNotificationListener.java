/*
 * Parses the reply to a beacon notification request: the object under the notification key of the
 * JSON body is mapped to a Notification with Gson and handed to the callback with a null result.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.altario.beacon.model.Notification;
import com.altario.beacon.network.ApiResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

class BeaconNotificationListener implements Response.Listener {
  final NotificationApi owner;
  final ApiResultCallback callback;

  BeaconNotificationListener(NotificationApi owner, ApiResultCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  public void parseNotification(String json) {
    Gson gson = new Gson();
    try {
      Notification data;
      // An empty body produces no callback call at all.
      if (!json.equals("")) {
        JSONObject object = new JSONObject(json);
        // getJSONObject throws JSONException if the key is missing or not an object; that and
        // malformed JSON reach the catch, which only prints, so again no callback.
        JSONObject notificationObject = object.getJSONObject("notification");
        data = gson.fromJson(notificationObject.toString(), Notification.class);

        if (data != null) {
          callback.onResult(data, null);
        }
      }

    } catch (JSONException e) {
      e.printStackTrace();

    }
  }


  @Override
  public void onResponse(Object response) {
    // The listener is raw-typed, so the reply arrives as Object; it comes from a StringRequest, so
    // the cast to String holds.
    parseNotification((String) response);
  }
}
