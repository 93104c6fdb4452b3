package com.altario.beacon.listeners;

import com.altario.beacon.model.ProximityStore;

/**
 * Receives the chain's stores around a location; null when the request failed.
 */
public interface StoreListListener {
    void onStoreListLoaded(ProximityStore store, boolean informedByUser);
}
