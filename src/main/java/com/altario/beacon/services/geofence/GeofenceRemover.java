/*
 * Removes geofences from Google Play services, either by the PendingIntent they were registered
 * with or by request ids, and reports the outcome through local broadcasts. removeByIntent records
 * the mode and intent, then connects a lazily built GoogleApiClient. onConnected issues the
 * removal. The matching callback class broadcasts the result and calls finish, which clears the
 * flag, disconnects and, in INTENT mode, cancels the intent.
 */
package com.altario.beacon.services.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;
import com.altario.beacon.Utils;

import java.util.List;

public class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Package-private so the result callbacks can broadcast with it.
     */
    Context context;
    private List<String> ids;
    private Utils.DeliveryMode mode;
    private PendingIntent pendingIntent;
    private boolean inProgress;
    private GoogleApiClient client;
    private GeofencingApi geofencingApi;

    public GeofenceRemover(Context context) {
        this.context = context;
        ids = null;
        geofencingApi = null;
        inProgress = false;
    }

    /**
     * Mode and intent are set before connecting because onConnected reads them to choose the
     * removal call.
     */
    public void removeByIntent(PendingIntent intent) {
        if (inProgress) {
            throw new UnsupportedOperationException();
        }
        mode = Utils.DeliveryMode.INTENT;
        pendingIntent = intent;
        connect();
    }

    private void removeGeofences() {
        // LIST removes by the ids field and INTENT by the stored PendingIntent. Each attaches a
        // callback that broadcasts and then calls finish. Any other value sends no request, so
        // finish is not reached.
        switch (mode) {
            case LIST:
                geofencingApi.removeGeofences(client, ids).setResultCallback(new RemoveByIdCallback(this));
                return;
            case INTENT:
                geofencingApi.removeGeofences(client, pendingIntent).setResultCallback(new RemoveByIntentCallback(this));
                return;
            default:
                return;
        }
    }

    private void connect() {
        getClient().connect();
    }

    private GoogleApiClient getClient() {
        if (geofencingApi == null) {
            geofencingApi = LocationServices.GeofencingApi;
        }
        if (client == null) {
            client = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        }
        return client;
    }

    /**
     * Internal method to finish the operation
     */
    final void finish() {
        // Package-private so RemoveByIdCallback and RemoveByIntentCallback can end the operation.
        inProgress = false;
        // Disconnect the client
        getClient().disconnect();
        // If the mode is INTENT, then cancel the pending intent
        if (mode == Utils.DeliveryMode.INTENT) {
            // Cancelling invalidates the intent used for the removal, so it cannot be sent again.
            pendingIntent.cancel();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Restores a GeofencingApi reference that onConnectionSuspended may have cleared, before
        // removeGeofences dereferences it.
        getClient();
        removeGeofences();
    }

    @Override
    public void onConnectionSuspended(int flag) {
        // Turn off the request flag
        inProgress = false;
        // Drop the geofencing API reference
        geofencingApi = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        inProgress = false;
        // A failure that has a resolution is not broadcast; only the flag is cleared.
        if (!result.hasResolution()) {
            Intent errorBroadcastIntent = new Intent("com.altario.beacon.services.ACTION_CONNECTION_ERROR").addCategory(
                            "com.altario.beacon.services.CATEGORY_LOCATION_SERVICES").putExtra("com.altario.beacon.services.EXTRA_CONNECTION_ERROR_CODE",
                            result.getErrorCode());

            // Broadcast the error *locally* to other components in this app
            LocalBroadcastManager.getInstance(context).sendBroadcast(errorBroadcastIntent);
        }
    }
}
