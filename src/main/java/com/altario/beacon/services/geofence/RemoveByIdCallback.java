/*
 * Turns the Status of a remove-by-id request into a deleted or error broadcast, both with the
 * location-services category and a status text, then ends the remover's operation.
 */
package com.altario.beacon.services.geofence;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Callback for the result of removing geofences by request id.
 */
class RemoveByIdCallback implements ResultCallback {

    /**
     * Supplies the context for the broadcast and the finish call that disconnects.
     */
    final GeofenceRemover remover;

    RemoveByIdCallback(GeofenceRemover remover) {
        this.remover = remover;
    }

    @Override
    public void onResult(Result result) {
        Status status = (Status) result;
        handleStatus(status);
    }

    public void handleStatus(Status status) {
        int statusCode = status.getStatusCode();

        Intent broadcastIntent = new Intent();
        // Code 0 is the only success, and any other code becomes the error action.
        if (statusCode == 0) {
            // success!

            broadcastIntent.setAction(
                            "com.altario.beacon.services.ACTION_GEOFENCES_DELETED")
                    .addCategory(
                            "com.altario.beacon.services.CATEGORY_LOCATION_SERVICES")
                    .putExtra(
                            "com.altario.beacon.services.EXTRA_GEOFENCE_STATUS",
                            "REMOVE GEOFENCE BY ID, SUCCESS");

        } else {
            broadcastIntent.setAction(
                    "com.altario.beacon.services.ACTION_GEOFENCES_ERROR").addCategory(
                    "com.altario.beacon.services.CATEGORY_LOCATION_SERVICES").putExtra(
                    "com.altario.beacon.services.EXTRA_GEOFENCE_STATUS",
                    "REMOVE GEOFENCE BY ID, FAILED");

        }
        LocalBroadcastManager.getInstance(remover.context).sendBroadcast(
                broadcastIntent);

        // Called after the broadcast on both paths, so the client is disconnected whatever the
        // outcome.
        remover.finish();
    }

}
