package com.altario.beacon.model;

/**
 * One entry of the proximity API's store list: {"store":{..}}.
 */
public class StoreInfo {

    private ProximityStore store;

    public ProximityStore getStore() {
        return store;
    }
}
