package com.altario.beacon.model;

/**
 * One entry of the proximity API's store list: {"store":{..}}.
 */
public class StoreInfo {

    private Store2 store;

    public Store2 getStore() {
        return store;
    }
}
