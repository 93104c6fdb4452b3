/*
 * Handles the Status of a remove-by-PendingIntent request the same way as the id callback. It
 * broadcasts a deleted or error action with a status text, then calls the remover's finish, which
 * also cancels the intent.
 */
package com.altario.beacon.services.geofence;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class RemoveByIntentCallback implements ResultCallback {

    final GeofenceRemover remover;

    RemoveByIntentCallback(GeofenceRemover remover) {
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
        // Code 0 selects the deleted action and any other code the error action. Unlike the id
        // callback, neither broadcast adds a category.
        if (statusCode == 0) {
            // success!
            broadcastIntent.setAction(
                            "com.altario.beacon.services.ACTION_GEOFENCES_DELETED").putExtra(
                            "com.altario.beacon.services.EXTRA_GEOFENCE_STATUS",
                            "REMOVE GEOFENCE BY PENDING INTENT, SUCCESS");
        } else {
            broadcastIntent.setAction(
                            "com.altario.beacon.services.ACTION_GEOFENCES_ERROR").putExtra(
                            "com.altario.beacon.services.EXTRA_GEOFENCE_STATUS",
                            "REMOVE GEOFENCE BY PENDING INTENT, FAILED");

        }
        LocalBroadcastManager.getInstance(remover.context).sendBroadcast(
                broadcastIntent);

        // Runs after the broadcast for both outcomes.
        remover.finish();
    }

}
