/*
 * Registers a list of geofences with the Google Play services location API and reports the outcome
 * through local broadcasts. addGeofences sets the in-progress flag and connects a lazily built
 * GoogleApiClient. onConnected then submits the list with a PendingIntent aimed at
 * ReceiveTransitionsIntentService. onResult turns the returned Status into a success or error
 * broadcast, and finish clears the flag and disconnects. A connection failure broadcasts its error
 * code instead, while a suspension clears the flag and the cached API reference, which getClient
 * restores on the next connect.
 */
package com.altario.beacon.services.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;
import com.altario.beacon.services.ReceiveTransitionsIntentService;

import java.util.List;

public class GeofenceAdder implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * True from addGeofences until finish, a connection failure or a suspension, and it decides
     * whether addGeofences connects or ends the running request.
     */
    private boolean inProgress;

    private final Context context;

    private GoogleApiClient client;
    private GeofencingApi geofencingApi;
    private List<Geofence> geofences;
    /**
     * Cached at the first registration, so later registrations and getPendingIntent reuse the same
     * object.
     */
    private PendingIntent pendingIntent;

    /**
     * Returns the cached intent if a registration already ran; otherwise it builds an equivalent
     * one without caching it, so callers can get it before or after registering.
     */
    public PendingIntent getPendingIntent(){
        return buildPendingIntent();
    }
    public GeofenceAdder(Context context) {
        this.context = context;
        this.pendingIntent = null;
        this.geofencingApi = null;
        this.inProgress = false;
    }

    /**
     * The new list is stored in both branches, but while a request is running it is not submitted.
     * The call only ends that request and disconnects. Example: two calls in a row connect on the
     * first and disconnect on the second.
     */
    public void addGeofences(List<Geofence> geofences) {
        this.geofences = geofences;
        if (!inProgress) {
            inProgress = true;
            connect();
        } else {
            // A request is already in progress: finish it and disconnect
            finish();
        }
    }

    private void connect() {
        getClient().connect();
    }

    /**
     * Rebuilds nothing once the client exists, but re-fetches the GeofencingApi if
     * onConnectionSuspended cleared it, so each connect starts with both set.
     */
    private GoogleApiClient getClient() {
        if (client == null) {
            // Create a new location client, using the enclosing class to
            // handle callbacks.
            client = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        }
        if (geofencingApi == null) {
            geofencingApi = LocationServices.GeofencingApi;
        }
        return client;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes repeated builds for the same service resolve
     * to the same system PendingIntent, updating it rather than adding a second one.
     */
    private PendingIntent buildPendingIntent() {
        PendingIntent result = null;
        if (this.pendingIntent != null) {
            result = this.pendingIntent;
        } else {
            // Create a new PendingIntent for the transitions service
            Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
            // Return the PendingIntent
            result = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }
        return result;
    }

    /**
     * Submits only when the client is connected and the API reference is present; otherwise
     * nothing happens. An empty list sends no request, so no result arrives and finish is not
     * reached, which leaves the client connected and the flag set.
     */
    private void registerGeofences() {
        if (geofencingApi != null && client != null && client.isConnected()) {
            pendingIntent = buildPendingIntent();
            if (!geofences.isEmpty()) {
                geofencingApi.addGeofences(client, geofences, pendingIntent).setResultCallback(this);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        registerGeofences();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Turn off the request flag
        inProgress = false;
        // Drop the geofencing API reference
        geofencingApi = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Clearing the flag lets the next addGeofences call open a new connection.
        inProgress = false;
        Intent errorBroadcastIntent = new Intent("com.altario.beacon.services.ACTION_CONNECTION_ERROR").addCategory(
                        "com.altario.beacon.services.CATEGORY_LOCATION_SERVICES").putExtra("com.altario.beacon.services.EXTRA_CONNECTION_ERROR_CODE",
                        result.getErrorCode());

        // Broadcast the error *locally* to other components in this app
        LocalBroadcastManager.getInstance(context).sendBroadcast(errorBroadcastIntent);
    }

    @Override
    public void onResult(Result result) {
        // The add request yields a Status, so the cast holds for results delivered here.
        Status status = (Status) result;
        handleStatus(status);
    }

    public void handleStatus(Status status) {

        int statusCode = status.getStatusCode();
        // Only code 0 counts as success, and any other code sends the error action. Both
        // broadcasts carry the same category and a status text extra.
        if (statusCode == 0) {
            Intent broadcastIntent = new Intent();
            // success!
            broadcastIntent.setAction(
                            "com.altario.beacon.services.ACTION_GEOFENCES_ADDED")
                    .addCategory(
                            "com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                    .putExtra(
                            "com.altario.beacon.services.EXTRA_GEOFENCE_STATUS",
                            "ADD GEOFENCES RESULT SUCCESS");

            LocalBroadcastManager.getInstance(this.context).sendBroadcast(
                    broadcastIntent);
        } else {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(
                            "com.altario.beacon.services.ACTION_GEOFENCES_ERROR")
                    .addCategory(
                            "com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                    .putExtra(
                            "com.altario.beacon.services.EXTRA_GEOFENCE_STATUS",
                            "ADD GEOFENCE RESULT FAILURE");

            LocalBroadcastManager.getInstance(this.context).sendBroadcast(
                    broadcastIntent);
        }
        // Runs for both outcomes, so every answered request clears the flag and disconnects.
        finish();
    }

    private void finish() {
        // Set the request in progress flag value to false
        inProgress = false;
        // Disconnect the location client
        getClient().disconnect();

    }

}
