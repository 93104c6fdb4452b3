/*
 * Runs on the IntentService worker thread for each geofence event delivered by Play Services and
 * turns it into local broadcasts that GeofencingService's receiver handles. An error event becomes
 * a single transition-error broadcast. Otherwise each triggering fence is handled separately: the
 * "outer" fence yields a broadcast only on exit, and a store fence's request id is split back into
 * storeId, chainId, geoEnabled and beaconEnabled extras.
 */
package com.altario.beacon.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.altario.beacon.Utils;

@SuppressLint("Registered") public class ReceiveTransitionsIntentService extends IntentService {

    public ReceiveTransitionsIntentService() {
        super("ReceiveTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        Intent intentBroadcast;

        // The error code is only logged; the broadcast carries no extras.
        if (geofencingEvent.hasError()) {
            Utils.logError("ReceiveTransitionsIntentService",
                          "Location Services error: " + geofencingEvent.getErrorCode());

            intentBroadcast = new Intent("com.altario.beacon.services.ACTION_GEOFENCE_TRANSITION_ERROR");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
        } else {
            int transitionType = geofencingEvent.getGeofenceTransition();

            // One event can list several fences, e.g. overlapping stores; each gets its own
            // broadcast.
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                Utils.logDebug("ReceiveTransitionsIntentService",
                              "onHandle:" + geofence.getRequestId() + " transition " + transitionType);
                handleTransition(geofence, transitionType);
            }
        }
    }

    private void handleTransition(Geofence geofence, int transitionType) {
        if (geofence.getRequestId().equals("outer")) {
            if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                Intent intentBroadcast = new Intent(
                        "com.altario.beacon.services.ACTION_OUTER_GEOFENCE_TRANSITION_EXIT");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
            }

        } else {
            // Request id: storeId/chainId/geoEnabled/beaconEnabled
            String[] attributes = geofence.getRequestId().split("/");
            // Ids that do not split into exactly four parts are dropped without a broadcast; any
            // transition other than enter, dwell included, is sent as a store exit. Example:
            // "12/7/true/false" gives storeId "12", chainId "7", geoEnabled "true", beaconEnabled
            // "false".
            if (attributes.length == 4) {
                Intent intentBroadcast;

                if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    intentBroadcast = new Intent("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_ENTER");
                } else {
                    intentBroadcast = new Intent("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_EXIT");
                }
                // The flags stay strings here; the receiver parses them with Boolean.parseBoolean.
                intentBroadcast.putExtra("storeId", attributes[0]);
                intentBroadcast.putExtra("chainId", attributes[1]);
                intentBroadcast.putExtra("geoEnabled", attributes[2]);
                intentBroadcast.putExtra("beaconEnabled", attributes[3]);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
            }
        }
    }
}
