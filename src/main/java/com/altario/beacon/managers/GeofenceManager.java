package com.altario.beacon.managers;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * GeofencingService's connection to Play services' location API. init must run first; until the
 * client is connected, the location calls do nothing and getLastLocation returns null.
 */
public enum GeofenceManager {
    INSTANCE;

    private GoogleApiClient client;
    private LocationListener locationListener;

    public void init(Context context, GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener failureListener) {
        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(failureListener)
                .build();
    }

    /**
     * A client already connected reconnects, so onConnected runs again and the service rebuilds
     * its fences around the new location.
     */
    public void connect() {
        if (client != null && client.isConnected()) {
            client.reconnect();
        } else if (client != null && !client.isConnecting()) {
            client.connect();
        }
    }

    /**
     * Stops location updates and drops the service's callbacks before disconnecting, so a
     * destroyed service hears nothing more.
     */
    public <T extends GoogleApiClient.ConnectionCallbacks & GoogleApiClient.OnConnectionFailedListener> void disconnect(
            T service) {
        if (client != null) {
            stopLocationUpdates();
            client.unregisterConnectionCallbacks(service);
            client.unregisterConnectionFailedListener(service);
            client.disconnect();
        }
    }

    public Location getLastLocation() {
        if (client == null || !client.isConnected()) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(client);
    }

    /**
     * Asks for one balanced-power fix, delivered to the listener.
     */
    public void requestLocationUpdates(LocationListener listener) {
        if (client != null && client.isConnected()) {
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            request.setNumUpdates(1);
            locationListener = listener;
            LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
        }
    }

    public void stopLocationUpdates() {
        if (client != null && client.isConnected() && locationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, locationListener);
            locationListener = null;
        }
    }
}
