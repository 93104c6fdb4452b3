/*
 * Receives a request's outcome: parsed data, or null data with an ApiResult.
 */
package com.altario.beacon.network;

public interface ApiResultCallback {
    void onResult(Object data, ApiResult result);

}
