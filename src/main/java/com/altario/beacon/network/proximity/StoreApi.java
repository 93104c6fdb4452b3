/*
 * Queries the stores endpoint for a chain's stores within a radius of a location and hands the
 * parsed ProximityStore, or an error ApiResult, to the callback.
 */
package com.altario.beacon.network.proximity;

import android.location.Location;

import com.android.volley.Request;
import com.altario.beacon.config.ConfigManager;
import com.altario.beacon.network.HeadersStringRequest;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;

import java.util.Map;

public enum StoreApi {
    INSTANCE;

    public void fetchStores(ApiResultCallback callback, String chainId, Location location, String radius) {
        // Latitude and longitude are doubles formatted with %s, which calls Double.toString and
        // ignores locale: 52.5 and 13.4 give latitude=52.5&longitude=13.4; radius is inserted as
        // the given text.
        String fetchBeaconUrl = String.format(
                "%s%s?%s=%s&%s=%s&%s=%s&%s=%s",
                ConfigManager.INSTANCE.getConfig().getServiceUrl(),
                "stores",
                "chainId",
                chainId,
                "latitude",
                location.getLatitude(),
                "longitude",
                location.getLongitude(),
                "radius",
                radius
        );

        String authorization = ConfigManager.INSTANCE.getConfig().getAuthorization();
        Map<String, String> headers = VolleyManager.buildHeaders(authorization, "application/json", null);
        HeadersStringRequest request =
                new HeadersStringRequest(
                        Request.Method.GET,
                        fetchBeaconUrl,
                        null,
                        headers,
                        new StoreParseListener(this, callback),
                        new StoreErrorListener(this, callback)
                );

        // The request runs in the background, so fetchStores returns before either listener fires.
        VolleyManager.INSTANCE.send(request);
    }

}
