/*
 * Holds one lazily created manager around a Google Play services API client for fused location.
 * buildClient must run first, because it creates the client and sets the location API. Until then,
 * connect and requestLocationUpdates do nothing beyond logging, and getLastLocation returns null.
 * The caller's callbacks learn whether connect succeeds or fails, and location updates arrive
 * through the listener that is passed in.
 */
package com.altario.logging;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

class GoogleServicesLocationManager {

    private static GoogleServicesLocationManager instance;
    private GoogleApiClient apiClient;
    private FusedLocationProviderApi locationApi;

    private GoogleServicesLocationManager() {
    }

    public static GoogleServicesLocationManager getInstance() {
        // The first call creates the instance, and later calls return that same one.
        if (GoogleServicesLocationManager.instance == null) {
            GoogleServicesLocationManager.instance = new GoogleServicesLocationManager();
        }
        return GoogleServicesLocationManager.instance;
    }

    /**
     * Each call builds a new client with the given callbacks and replaces any earlier client.
     */
    public void buildClient(Context context, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener) {
        this.apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(failureListener)
                .addApi(LocationServices.API)
                .build();
        this.locationApi = LocationServices.FusedLocationApi;
    }

    public void connect() {
        Log.d("Location Updates", "Location client connect request…");
        // Connect the client.

        if (this.locationApi != null && this.apiClient != null) {
            this.apiClient.connect();
        }
    }

    public Location getLastLocation() {
        Location location = null;
        if (this.locationApi != null && this.apiClient != null) {
            // The API can return null, for example when no location is known yet, and that null is
            // passed to the caller.
            location = this.locationApi.getLastLocation(this.apiClient);
            if (location != null) {
                Log.d("Location Updates", "Got a valid location");
            }
        }
        return location;
    }

    public void requestLocationUpdates(LocationListener listener) {
        Log.d("Location Updates", "Location client updates request…");
        LocationRequest request = LocationRequest.create();
        // Priority 102 is passed through as given; setting one update means the listener receives
        // a single location and the request then ends.
        request.setPriority(102);
        request.setNumUpdates(1);
        if (this.locationApi != null && this.apiClient != null) {
            this.locationApi.requestLocationUpdates(this.apiClient, request, listener);
        }
    }
}
