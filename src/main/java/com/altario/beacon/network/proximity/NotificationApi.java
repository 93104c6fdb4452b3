/*
 * Builds and queues two GET requests to the notification endpoint of the configured service: one
 * keyed by a beacon's major, minor and uuid plus a user id, one keyed by user, chain and store.
 * Each carries the configured authorization and a JSON Accept header and goes through
 * VolleyManager.send, so the queue must be initialized first. Replies reach the callback through
 * separate listener pairs that both read the notification object from the body.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Request;
import com.altario.beacon.config.ConfigManager;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.network.HeadersStringRequest;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;

import java.util.Locale;
import java.util.Map;

public enum NotificationApi {
  INSTANCE;

  /**
   * Example: major 1, minor 2, uuid ab-cd and user u7 give
   * Snotification?major=1&minor=2&uuid=AB-CD&userId=u7; beacon and its uuid must be non-null.
   */
  public void fetchNotification(ApiResultCallback callback, String userId, Beacon beacon) {
    // %d requires integral major and minor values, and Locale.US keeps the digits they are written
    // in ASCII.
    String fetchBeaconUrl = String.format(
        Locale.US,
        "%s%s?%s=%d&%s=%d&%s=%s&%s=%s",
        ConfigManager.INSTANCE.getConfig().getServiceUrl(),
        "notification",
        "major",
        beacon.getMajor(),
        "minor",
        beacon.getMinor(),
        "uuid",
        beacon.getUuid().toUpperCase(),
        "userId",
        userId
    );

    String authorization = ConfigManager.INSTANCE.getConfig().getAuthorization();
    Map<String, String> headers = VolleyManager.buildHeaders(authorization, "application/json", null);
    HeadersStringRequest request =
        new HeadersStringRequest(
            Request.Method.GET,
            fetchBeaconUrl,
            null,
            headers,
            new BeaconNotificationListener(this, callback),
            new BeaconNotificationErrorListener(this, callback)
        );

    VolleyManager.INSTANCE.send(request);
  }

  /**
   * All three values go in with %s, so a null one appears as the text null in the URL.
   */
  public void fetchUserNotification(ApiResultCallback callback, String userId, String chainId, String storeId) {

    String fetchUserNotificationsUrl = String.format(
        "%s%s?%s=%s&%s=%s&%s=%s",
        ConfigManager.INSTANCE.getConfig().getServiceUrl(),
        "notification",
        "userId",
        userId,
        "chainId",
        chainId,
        "storeId",
        storeId
    );

    String authorization = ConfigManager.INSTANCE.getConfig().getAuthorization();
    Map<String, String> headers = VolleyManager.buildHeaders(authorization, "application/json", null);
    // Uses its own listener pair, which reads the reply the same way as the beacon request's pair.
    HeadersStringRequest request =
        new HeadersStringRequest(
            Request.Method.GET,
            fetchUserNotificationsUrl,
            null,
            headers,
            new UserNotificationListener(this, callback),
            new UserNotificationErrorListener(this, callback)
        );

    VolleyManager.INSTANCE.send(request);
  }
}
