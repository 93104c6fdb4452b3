package com.altario.beacon.listeners;

import com.altario.beacon.model.Store2;

/**
 * Receives the chain's stores around a location; null when the request failed.
 */
public interface StoreListListener {
    void onStoreListLoaded(Store2 store, boolean informedByUser);
}
