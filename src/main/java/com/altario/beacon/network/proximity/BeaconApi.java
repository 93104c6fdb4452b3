/*
 * Fetches the beacon for a chain and store with a GET request and passes the outcome to the
 * caller's callback: a parsed Beacon on success, or an ApiResult with the HTTP status or -1 on
 * failure.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Request;
import com.altario.beacon.config.ConfigManager;
import com.altario.beacon.network.HeadersStringRequest;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;

import java.util.Map;

public enum BeaconApi {
  INSTANCE;

  public void fetchBeacon(ApiResultCallback callback, String chainId, String storeId) {
    // Example: with service URL S, chain c1 and store s2 this gives Sbeacon?chainId=c1&storeId=s2;
    // no separator is added after S.
    String fetchBeaconUrl = String.format("%s%s?%s=%s&%s=%s", ConfigManager.INSTANCE.getConfig().getServiceUrl(), "beacon", "chainId", chainId, "storeId", storeId);

    String authorization = ConfigManager.INSTANCE.getConfig().getAuthorization();
    // A null contentType leaves the Content-Type header out of the map.
    Map<String, String> headers = VolleyManager.buildHeaders(authorization, "application/json", null);
    HeadersStringRequest request =
        new HeadersStringRequest(
            Request.Method.GET,
            fetchBeaconUrl,
            null,
            headers,
            new BeaconParseListener(this, callback),
            new BeaconErrorListener(this, callback)
        );

    VolleyManager.INSTANCE.send(request);
  }
}
