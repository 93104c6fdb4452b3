package com.altario.beacon.managers;

import android.content.Context;
import android.location.Location;

import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.listeners.StoreListListener;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.ProximityStore;
import com.altario.beacon.network.ApiResult;
import com.altario.beacon.network.ApiResultCallback;
import com.altario.beacon.network.VolleyManager;
import com.altario.beacon.network.proximity.StoreApi;

/**
 * Asks the proximity API for the chain's stores within the outer region around a location.
 */
public enum LocationNotifier {
    INSTANCE;

    /**
     * The radius is sent in metres (the outer region's kilometres times 1000). A failed request
     * reaches the listener as a null store list.
     */
    public void requestNearbyStores(Context context, final StoreListListener listener, Location location) {
        if (!VolleyManager.INSTANCE.isInitialized()) {
            VolleyManager.INSTANCE.initQueue(context.getApplicationContext());
        }
        Configuration configuration = ConfigurationHolder.INSTANCE.getConfiguration();
        String radius = String.valueOf(Integer.parseInt(configuration.getOuterRadiusKm()) * 1000);
        StoreApi.INSTANCE.fetchStores(new ApiResultCallback() {
            @Override
            public void onResult(Object data, ApiResult result) {
                listener.onStoreListLoaded((ProximityStore) data, false);
            }
        }, configuration.getChainId(), location, radius);
    }
}
