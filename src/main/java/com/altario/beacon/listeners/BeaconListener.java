package com.altario.beacon.listeners;

import com.altario.beacon.model.Beacon;

/**
 * Receives the beacon that the proximity API names for a store.
 */
public interface BeaconListener {
    void onBeaconData(Beacon beacon, boolean informedByUser);
}
