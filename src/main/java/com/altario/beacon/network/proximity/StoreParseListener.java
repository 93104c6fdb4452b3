package com.altario.beacon.network.proximity;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.altario.beacon.model.Store2;
import com.altario.beacon.network.ApiResult;
import com.altario.beacon.network.ResultCallback2;

/**
 * Parses the stores response into a Store2 and always calls the callback.
 */
class StoreParseListener
        implements Response.Listener {
    final StoreApi owner;
    final ResultCallback2 callback;

    StoreParseListener(StoreApi owner, ResultCallback2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void parseStore(String json) {
        Gson gson = new Gson();
        Store2 data = gson.fromJson(json, Store2.class);
        if (data != null) {
            callback.onResult(data, null);
        } else {
            callback.onResult(null, new ApiResult(204, "No content"));
        }
    }

    @Override
    public void onResponse(Object response) {
        parseStore((String) response);
    }
}
