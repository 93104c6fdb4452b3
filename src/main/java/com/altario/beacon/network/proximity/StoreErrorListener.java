/*
 * Turns a failed stores request into a callback call with null data and an ApiResult holding the
 * HTTP status, or -1 when no response came back.
 */
package com.altario.beacon.network.proximity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;

class StoreErrorListener
        implements Response.ErrorListener {
    final StoreApi owner;
    final ApiResultCallback callback;

    StoreErrorListener(StoreApi owner, ApiResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult(null, VolleyManager.toErrorResult(error));
    }
}
