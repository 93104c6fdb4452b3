/*
 * Parses the reply to the user, chain and store notification query: the object under notification
 * in the JSON body becomes a Notification via Gson and goes to the callback with a null result.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.altario.beacon.model.Notification;
import com.altario.beacon.network.ApiResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UserNotificationListener implements Response.Listener {
    final NotificationApi owner;
    final ApiResultCallback callback;

    UserNotificationListener(NotificationApi owner, ApiResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void parseNotification(String json) {
        Gson gson = new Gson();
        try {
            Notification data;
            // isEmpty is true only for a zero-length body; whitespace or any other text goes on to
            // JSON parsing.
            if (!json.isEmpty()) {
                JSONObject object = new JSONObject(json);
                JSONObject notificationObject = object.getJSONObject("notification");
                data = gson.fromJson(notificationObject.toString(), Notification.class);

                if (data != null) {
                    callback.onResult(data, null);
                }
            }

        } catch (JSONException e) {
            // A malformed body or missing notification key throws JSONException; it is only
            // printed, so the callback is not called, as with an empty body.
            e.printStackTrace();

        }
    }

    @Override
    public void onResponse(Object response) {
        // The raw Listener gets Object; the StringRequest delivers a String.
        parseNotification((String) response);
    }
}
