/*
 * Keeps a set of Play Services geofences around the device's current location and turns geofence
 * transitions into store notifications and beacon scanning. When the location client connects, or
 * a location fix arrives, setupGeofences removes the old fences and requests nearby stores.
 * onStoreListLoaded registers one entry fence per store, capped by the configured maximum, plus an
 * "outer" exit fence centred on the current location. ReceiveTransitionsIntentService rebroadcasts
 * transitions locally, and GeofenceActionReceiver handles them: entering a store requests that
 * store's beacon and a store notification, while leaving a store or the outer region stops
 * BeaconService. onBeaconData stores the beacon and starts BeaconService.
 */
package com.altario.beacon.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.altario.beacon.R;
import com.altario.beacon.Utils;
import com.altario.beacon.managers.BeaconManager;
import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.managers.GeofenceManager;
import com.altario.beacon.managers.LocationNotifier;
import com.altario.beacon.managers.ProximityNotificationManager;
import com.altario.beacon.listeners.BeaconListener;
import com.altario.beacon.listeners.NotificationListener;
import com.altario.beacon.listeners.StoreListListener;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.GeofenceRegion;
import com.altario.beacon.model.Notification;
import com.altario.beacon.model.StoreInfo;
import com.altario.beacon.model.ProximityStore;
import com.altario.beacon.services.geofence.GeofenceAdder;
import com.altario.beacon.services.geofence.GeofenceRemover;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered") public class GeofencingService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, BeaconListener, NotificationListener,
        StoreListListener {
    /**
     * Class name used as the log tag, also by the inner receiver.
     */
    private static final String logTag = GeofencingService.class.getName();

    /**
     * Captured by setupGeofences; onStoreListLoaded centres the outer fence on it and measures
     * store distances from it.
     */
    private Location lastLocation;

    /**
     * Builds and submits geofence requests; its pending intent is also what refreshGeofences uses
     * to remove the registered fences.
     */
    private GeofenceAdder geofenceList;

    private GeofenceRemover geofenceClient;

    /**
     * Collects the fences for one submission; cleared at the start of each setupGeofences so
     * fences from an earlier location are not submitted again.
     */
    private List<Geofence> geofences;
    /**
     * Tracks its own registered flag so repeated onStartCommand calls register it only once.
     */
    private GeofenceActionReceiver transitionReceiver;

    /**
     * Built once here; the receiver is registered with it in onStartCommand.
     */
    private IntentFilter intentFilter;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Utils.logDebug(logTag, "onCreate");
        GeofenceManager.INSTANCE.init(this, this, this);
        Utils.loadConfiguration(this, true);
        geofences = new ArrayList<Geofence>();
        geofenceList = new GeofenceAdder(this);
        geofenceClient = new GeofenceRemover(this);
        transitionReceiver = new GeofenceActionReceiver();
        intentFilter = new IntentFilter();

        intentFilter.addAction("com.altario.beacon.services.ACTION_GEOFENCES_ADDED");
        intentFilter.addAction("com.altario.beacon.services.ACTION_GEOFENCES_DELETED");
        intentFilter.addAction("com.altario.beacon.services.ACTION_GEOFENCES_ERROR");
        intentFilter.addAction("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_ENTER");
        intentFilter.addAction("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_EXIT");
        intentFilter.addAction("com.altario.beacon.services.ACTION_OUTER_GEOFENCE_TRANSITION_EXIT");
        intentFilter.addCategory("com.altario.beacon.services.CATEGORY_LOCATION_SERVICES");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.logDebug(logTag, "onstartCommand");
        // Without Play Services the service stops itself and asks not to be restarted; otherwise
        // it connects the location client and registers the receiver if that has not happened yet.
        if (isPlayServicesAvailable()) {
            GeofenceManager.INSTANCE.connect();
            if (!transitionReceiver.isRegistered()) {
                LocalBroadcastManager.getInstance(this).registerReceiver(transitionReceiver, intentFilter);
                transitionReceiver.setRegistered(true);
            }
        } else {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, a one-shot alarm restarts this service 1 s later; before
        // KitKat no restart is scheduled.
        Intent restartService = new Intent(getApplicationContext(), GeofencingService.class);
        restartService.setPackage(getPackageName());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scheduleServiceRestart(rootIntent, restartService);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT) private void scheduleServiceRestart(Intent rootIntent, Intent restartService) {
        // Request code 1 with FLAG_ONE_SHOT, so this pending intent can be sent only once.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(),
                1, restartService, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(
                Context.ALARM_SERVICE);
        // setExact exists only from KitKat, hence the version guard in the caller;
        // ELAPSED_REALTIME does not wake the device, so the restart runs at the first wake after 1
        // s.
        alarmService.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Mirrors the guarded registration in onStartCommand so that the flag stays in step with
        // the real registration.
        if (transitionReceiver.isRegistered()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(transitionReceiver);
            transitionReceiver.setRegistered(false);
        }
        GeofenceManager.INSTANCE.disconnect(this);
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle arg0) {
        Utils.logDebug(logTag, "GEOFENCE SERVICE CONNECTED. SETUP GEO REGIONS");
        // Every connect rebuilds the fences from the latest known location.
        setupGeofences();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Utils.logDebug(logTag, "GEOFENCE SERVICE DISCONNECTED");
    }

    @Override
    public void onLocationChanged(Location arg0) {
        // A fix ends the location updates requested by setupGeofences and rebuilds the fences;
        // setupGeofences reads the location from GeofenceManager, not from arg0.
        if (arg0 != null) {
            GeofenceManager.INSTANCE.stopLocationUpdates();
            setupGeofences();
        }
        Utils.logDebug(logTag, "GEOFENCE LOCATION CHANGED");
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Utils.logDebug(logTag, "GEOFENCE CONNECTION FAILED");
    }

    @Override
    public void onBeaconData(Beacon beacon, boolean informedByUser) {
        // A null beacon is only excluded from logging; it is still stored and BeaconService is
        // still started.
        if (beacon != null) {
            Utils.logDebug(logTag,
                    "RECEIVED BEACON UUID AND PROXIMITY FROM WS. START THE BEACON SERVICE" + beacon.getUuid());
        }
        // BeaconService reads the store beacon in onStartCommand, so it must be set before
        // startService below.
        BeaconManager.INSTANCE.setStoreBeacon(beacon);
        // This string is the BLE feature name, the same check BeaconService makes through
        // PackageManager.FEATURE_BLUETOOTH_LE.
        if (getPackageManager() != null
                && getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            startService(new Intent(this, BeaconService.class));
        } else {
            Utils.logDebug(logTag, getResources().getString(R.string.ble_not_supported));
        }
    }

    @Override
    public void onStoreListLoaded(ProximityStore store, boolean informedByUser) {
        // User-informed results, a null store list or an empty list register only the outer exit
        // fence, and only when a location is known; the configured outer radius must be an integer
        // string in km, e.g. "2" gives 2000 m, since parseInt throws on anything else.
        if (informedByUser || store == null || store.getStores().isEmpty()) {
            if (lastLocation != null) {
                GeofenceRegion region = new GeofenceRegion(
                        "outer",
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        (Integer.parseInt(ConfigurationHolder.INSTANCE.getConfiguration().getOuterRadiusKm()) * 1000.0F),
                        -1L,
                        Geofence.GEOFENCE_TRANSITION_EXIT);
                geofences.add(region.toGeofence());
                geofenceList.addGeofences(geofences);
            }

        } else {
            float max = 0;
            int routines = ConfigurationHolder.INSTANCE.getConfiguration().getMaxGeofences();
            // Example: 30 stores with a maximum of 20 register the first 20 in list order.
            int countFences = store.getStores().size() > routines ? routines : store.getStores().size();
            for (int i = 0; i < countFences; i++) {
                // ReceiveTransitionsIntentService splits the request id below on "/" and acts only
                // when exactly four parts come back.
                StoreInfo storeInfo = (StoreInfo) store.getStores().get(i);
                // Request id: storeId/chainId/geoEnabled/beaconEnabled
                GeofenceRegion region = new GeofenceRegion(String.format(
                        "%s/%s/%s/%s",
                        storeInfo.getStore().getStoreId(),
                        storeInfo.getStore().getChainId(),
                        storeInfo.getStore().getGeoEnabled(),
                        storeInfo.getStore().getBeaconEnabled()),
                        storeInfo.getStore().getLatitude(),
                        storeInfo.getStore().getLongitude(),
                        storeInfo.getStore().getRadius(),
                        -1L,
                        Geofence.GEOFENCE_TRANSITION_ENTER
                );

                geofences.add(region.toGeofence());

                // distanceBetween writes metres into distance[0]; max ends as the distance to the
                // farthest registered store.
                float[] distance = new float[1];
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                        storeInfo.getStore().getLatitude(), storeInfo.getStore().getLongitude(),
                        distance);

                max = (max < distance[0]) ? distance[0] : max;
            }

            // The outer fence radius is the farthest store distance plus 50 m, e.g. stores at 800
            // m and 1200 m give 1250 m, so every registered store centre lies inside the outer
            // fence.
            final float outerRadius = 50;

            GeofenceRegion region = new GeofenceRegion(
                    "outer",
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    (max + outerRadius),
                    -1L,
                    Geofence.GEOFENCE_TRANSITION_EXIT
            );
            // The store fences and the outer fence go to the adder in one call.
            geofences.add(region.toGeofence());
            geofenceList.addGeofences(geofences);
        }
    }

    @Override
    public void onNotification(Notification notification, String informedBy,
            boolean silent) {
        // Only non-silent notifications become a broadcast intent, labelled "Geofence".
        if (!silent) {
            String informer = "Geofence";
            sendBroadcast(Utils.buildNotificationIntent(notification, informedBy, informer,
                    ConfigurationHolder.INSTANCE.getConfiguration().getNotificationAction()));
        }
    }

    public boolean isPlayServicesAvailable() {
        // Any result other than SUCCESS, including ones the user could resolve, counts as
        // unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        }
        return false;
    }

    /**
     * Removes every fence tied to the current adder's pending intent; without Play Services
     * nothing is removed.
     */
    public void refreshGeofences() {
        if (isPlayServicesAvailable()) {
            geofenceClient.removeByIntent(
                    geofenceList.getPendingIntent()
            );
        }
    }

    private void stopBeaconService() {
        stopService(new Intent(this, BeaconService.class));
    }

    private void dispatchTransition(GeofenceTransition transition, String storeId,
            boolean mobileNotificationEnabled) {
        // Nothing happens unless geofencing is enabled in configuration and the fence's own
        // geoEnabled flag is true; of the three transitions only store entry makes a request.
        if (ConfigurationHolder.INSTANCE.getConfiguration().isGeofenceEnabled() && mobileNotificationEnabled) {
            switch (transition) {
                case TRANSITION_ENTER_STORE:
                    ProximityNotificationManager.INSTANCE.requestStoreNotification(this,
                            this,
                            ConfigurationHolder.INSTANCE.getConfiguration().getServiceUrl(),
                            ConfigurationHolder.INSTANCE.getConfiguration().getChainId(),
                            storeId);
                    break;
                case TRANSITION_EXIT_STORE:
                case TRANSITION_EXIT_OUTER_REGION:
                default:
                    break;
            }
        }
    }

    private void setupGeofences() {
        // Order matters: capture the location, empty the pending list, remove the registered
        // fences, then either request stores or ask for a fix.
        lastLocation = GeofenceManager.INSTANCE.getLastLocation();
        geofences.clear();
        refreshGeofences();
        // A fresh adder and remover are made only while the receiver is registered;
        // refreshGeofences above has already used the previous adder's pending intent.
        if (transitionReceiver.isRegistered()) {
            geofenceClient = new GeofenceRemover(this);
            geofenceList = new GeofenceAdder(this);
        }
        // With a location, updates stop and nearby stores are requested, with this service as
        // listener, only if beacons or geofencing are enabled; without one, location updates are
        // requested and onLocationChanged calls back into this method.
        if (lastLocation != null) {
            GeofenceManager.INSTANCE.stopLocationUpdates();
            Configuration config = ConfigurationHolder.INSTANCE.getConfiguration();
            if (config.isBeaconEnabled() || config.isGeofenceEnabled()) {
                LocationNotifier.INSTANCE.requestNearbyStores(this, this, lastLocation);
            }
        } else {
            GeofenceManager.INSTANCE.requestLocationUpdates(this);
        }
    }

    /**
     * Handles the locally broadcast geofence actions; the store extras come from
     * ReceiveTransitionsIntentService's parsing of a store fence id.
     */
    public class GeofenceActionReceiver extends BroadcastReceiver {

        private boolean registered;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Missing extras give null strings, and Boolean.parseBoolean(null) is false, so
            // outer-region and status broadcasts read both flags as false.
            String chainId = intent.getStringExtra("chainId");
            String storeId = intent.getStringExtra("storeId");
            boolean geoEnabled =
                    Boolean.parseBoolean(intent.getStringExtra("geoEnabled"));
            boolean beaconEnabled =
                    Boolean.parseBoolean(intent.getStringExtra("beaconEnabled"));

            if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCES_ERROR")) {
                Utils.logDebug(GeofencingService.logTag, "GEOFENCE ERROR");
            } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCES_ADDED")) {
                Utils.logDebug(GeofencingService.logTag, "GEOFENCE ADDED");
            } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCES_DELETED")) {
                Utils.logDebug(GeofencingService.logTag, "GEOFENCE REMOVED");
            } else if (TextUtils.equals(action, "com.altario.beacon.services.ACTION_GEOFENCE_TRANSITION_ERROR")) {
                Utils.logDebug(GeofencingService.logTag, "GEOFENCE TRANSITION ERROR REMOVED");
            } else if (TextUtils
                    .equals(action, "com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_ENTER")) {
                Utils.logDebug(GeofencingService.logTag,
                        "ENTERED REGION. REQUEST BEACON DATA" +
                                "FROM WS" + chainId + " " + storeId);

                // Beacon data is requested only when both the fence's flag and the configuration
                // allow it; the reply, with this service as listener, goes to onBeaconData, which
                // starts BeaconService.
                if (beaconEnabled && ConfigurationHolder.INSTANCE.getConfiguration().isBeaconEnabled()) {
                    BeaconManager.INSTANCE
                            .requestStoreBeacon(GeofencingService.this, GeofencingService.this, chainId, storeId);
                }
                // The current store is set whatever the flags are.
                ProximityNotificationManager.INSTANCE.setCurrentStore(storeId);
                dispatchTransition(GeofenceTransition.TRANSITION_ENTER_STORE, storeId, geoEnabled);
                // Store entry writes 1, store exit writes 0, and leaving the outer region writes
                // nothing.
                Utils.saveInStore(context, 1);

            } else if (TextUtils
                    .equals(action, "com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_EXIT")) {
                Utils.logDebug(GeofencingService.logTag,
                        "EXITED FROM STORE GEOFENCE" + chainId + " " + storeId);
                dispatchTransition(GeofenceTransition.TRANSITION_EXIT_STORE, storeId, geoEnabled);
                stopBeaconService();
                Utils.saveInStore(context, 0);
            } else if (TextUtils
                    .equals(action, "com.altario.beacon.services.ACTION_OUTER_GEOFENCE_TRANSITION_EXIT")) {
                // Reconnecting leads to onConnected, which rebuilds the fences around the new
                // position.
                if (isPlayServicesAvailable()) {
                    GeofenceManager.INSTANCE.connect();
                }
                // The logged coordinates are the ones captured by the last setupGeofences, not the
                // exit position.
                Utils.logDebug(
                        GeofencingService.logTag,
                        "GEOFENCE TRANSITION EXIT" +
                                "latitude :"
                                + lastLocation.getLatitude() + " longitude:"
                                + lastLocation.getLongitude()
                );
                // storeId is null here, since outer-region broadcasts carry no extras;
                // dispatchTransition takes no action for exits anyway.
                dispatchTransition(GeofenceTransition.TRANSITION_EXIT_OUTER_REGION, storeId,
                        geoEnabled
                );
                stopBeaconService();
            } else {
                Utils.logDebug(GeofencingService.logTag, "INVALID ACTION");
            }
        }

        /**
         * Kept by hand because LocalBroadcastManager offers no way to ask whether a receiver is
         * registered.
         */
        public boolean isRegistered() {
            return registered;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }
    }
}
