package com.altario.beacon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A store of the proximity API ({"storeId","chainId","geoEnabled","beaconEnabled","latitude",
 * "longitude","radius"} with radius in metres), and the API's answer to a store search, which is
 * read with the same class: {"stores":[{"store":{..}}, ..]}.
 */
public class ProximityStore {

    private String storeId;
    private String chainId;
    private boolean geoEnabled;
    private boolean beaconEnabled;
    private double latitude;
    private double longitude;
    private float radius;
    private List<StoreInfo> stores = new ArrayList<StoreInfo>();

    public String getStoreId() {
        return storeId;
    }

    public String getChainId() {
        return chainId;
    }

    public boolean getGeoEnabled() {
        return geoEnabled;
    }

    public boolean getBeaconEnabled() {
        return beaconEnabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public List<StoreInfo> getStores() {
        return stores;
    }
}
