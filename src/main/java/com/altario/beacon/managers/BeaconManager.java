package com.altario.beacon.managers;

import android.content.Context;

import com.altario.beacon.Utils;
import com.altario.beacon.listeners.BeaconListener;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.network.ApiResult;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;
import com.altario.beacon.network.proximity.BeaconApi;

/**
 * Fetches the beacon of the store the user entered and keeps it for BeaconService.
 */
public enum BeaconManager {
    INSTANCE;

    private Beacon storeBeacon;

    public Beacon getStoreBeacon() {
        return storeBeacon;
    }

    public void setStoreBeacon(Beacon storeBeacon) {
        this.storeBeacon = storeBeacon;
    }

    /**
     * The beacon reaches the listener; a failed request (a store without a beacon answers 404) is
     * only logged.
     */
    public void requestStoreBeacon(Context context, final BeaconListener listener, String chainId, String storeId) {
        if (!VolleyManager.INSTANCE.isInitialized()) {
            VolleyManager.INSTANCE.initQueue(context.getApplicationContext());
        }
        BeaconApi.INSTANCE.fetchBeacon(new ApiResultCallback() {
            @Override
            public void onResult(Object data, ApiResult result) {
                if (data != null) {
                    listener.onBeaconData((Beacon) data, false);
                } else {
                    Utils.logDebug("BeaconManager", "NO BEACON FROM WS: " + result);
                }
            }
        }, chainId, storeId);
    }
}
