/*
 * Maps the stores reply body onto ProximityStore with Gson's default field mapping and reports
 * data or an empty-content result to the callback.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.altario.beacon.model.ProximityStore;
import com.altario.beacon.network.ApiResult;
import com.altario.beacon.network.ApiResultCallback;

/**
 * Parses the stores response into a ProximityStore and always calls the callback.
 */
class StoreParseListener
        implements Response.Listener {
    final StoreApi owner;
    final ApiResultCallback callback;

    StoreParseListener(StoreApi owner, ApiResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void parseStore(String json) {
        Gson gson = new Gson();
        ProximityStore data = gson.fromJson(json, ProximityStore.class);
        if (data != null) {
            callback.onResult(data, null);
        } else {
            // Gson gives null for an empty body or a literal null, so an empty 200 reply becomes
            // ApiResult(204, "No content") with null data.
            callback.onResult(null, new ApiResult(204, "No content"));
        }
    }

    @Override
    public void onResponse(Object response) {
        parseStore((String) response);
    }
}
