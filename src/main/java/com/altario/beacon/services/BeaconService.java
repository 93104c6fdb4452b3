/*
 * Runs a repeating BLE scan cycle for the store beacon chosen on the geofencing side, and requests
 * a proximity notification when a matching beacon becomes the nearest. onStartCommand loads
 * configuration, reads the store beacon from BeaconManager and starts a scan on a background
 * thread through ScanStartTask. BeaconScanCallback fills scannedBeacons while the scan runs.
 * ScanStopTask ends the scan after 5 s, calls selectNearestBeacon and clears the list, then
 * ScanRestartTask starts the next scan 3 s later. Notifications handed back to onNotification are
 * rebroadcast as an intent.
 */
package com.altario.beacon.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.altario.beacon.BeaconScanner;
import com.altario.beacon.R;
import com.altario.beacon.Utils;
import com.altario.beacon.managers.BeaconManager;
import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.managers.ProximityNotificationManager;
import com.altario.beacon.listeners.NotificationListener;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.model.Notification;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("Registered") public class BeaconService extends Service implements NotificationListener {

    /**
     * Read from BeaconManager on each start command; its UUID and max distance decide which
     * scanned beacons count as a match.
     */
    private Beacon storeBeacon;

    /**
     * The beacon matched in the previous cycle, kept so the same beacon does not trigger a new
     * notification request every cycle.
     */
    private Beacon nearestBeacon;

    BeaconScanner beaconScanner;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Created in onStartCommand; ScanStartTask posts the 5 s stop task to it.
     */
    Handler handler;
    /**
     * Holds only the pending 3 s restart posts; onDestroy clears it together with handler so that
     * no further scan begins.
     */
    private Handler restartHandler = new Handler();
    /**
     * Written by the scan callback and sorted, read and cleared by ScanStopTask; compound
     * operations also take the list's own lock, because the synchronized wrapper only guards
     * single calls.
     */
    final List<Beacon> scannedBeacons = Collections.synchronizedList(new LinkedList<Beacon>());

    /**
     * Built lazily by getScanCallback; the same instance has to reach both startLeScan and
     * stopLeScan, since the adapter identifies the scan to stop by its callback.
     */
    private Object scanCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @TargetApi(18)
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.logDebug("beacons", "BEACON SERVICE STARTED");
        Utils.loadConfiguration(this, false);
        storeBeacon = BeaconManager.INSTANCE.getStoreBeacon();
        handler = new Handler();

        // Below API 18 no scan is attempted, and START_NOT_STICKY lets the system leave the
        // service stopped.
        if (Utils.isAtLeastApi18()) {
            // A missing BLE feature is only logged; execution still goes on to fetch the adapter.
            if (getPackageManager() != null && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Utils.logDebug("beacons", getResources().getString(R.string.ble_not_supported));
            }
            BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Utils.logDebug("beacons", getResources().getString(R.string.error_bluetooth_not_supported));
            } else {
                // The scan is started even when Bluetooth is off, and the disabled state is only
                // logged; if startLeScan reports failure, ScanStartTask retries after 3 s.
                startScan();
                if (!bluetoothAdapter.isEnabled()) {
                    Utils.logDebug("beacons", "Bluetooth is disabled. Cannot scan for beacons. Send notification ");
                }
            }
            return Service.START_STICKY;
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    @TargetApi(18)
    public void onDestroy() {
        // Pending stop and restart posts are removed first so that the cycle cannot start again
        // once the service is gone.
        handler.removeCallbacksAndMessages(null);
        restartHandler.removeCallbacksAndMessages(null);

        if (Utils.isAtLeastApi18() && bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) getScanCallback());
        }

        super.onDestroy();
    }

    @Override
    public void onNotification(Notification notification, String informedBy,
            boolean silent) {
        // Notifications without a message are dropped; the informer label is always "Beacon".
        if (notification != null && notification.getMessage() != null) {
            String informer = "Beacon";
            sendBroadcast(Utils.buildNotificationIntent(notification, informedBy, informer,
                    ConfigurationHolder.INSTANCE.getConfiguration().getNotificationAction()));
        }
    }

    /**
     * Takes the first beacon in SignalComparator order whose UUID matches the store beacon
     * (ignoring case) and is within its max distance; nearestBeacon becomes null only when no
     * scanned beacon matches. A notification is requested only when the match differs from the
     * previous nearest, so a beacon that stays nearest across cycles notifies once.
     */
    public void selectNearestBeacon() {
        // Runs under the list lock taken by ScanStopTask; strongest RSSI comes first, so the first
        // match in the loop is the strongest matching beacon.
        Collections.sort(scannedBeacons, new SignalComparator());
        Beacon match = null;
        // Example: scanned RSSI -60 with another UUID and RSSI -70 with the store UUID at distance
        // 2 within max 5; after sorting, -60 is checked first and logs no match, then -70 matches
        // and, if it was not already nearest, a notification is requested.
        for (Beacon beacon : scannedBeacons) {
            boolean matched = storeBeacon != null && beacon.getUuid().equalsIgnoreCase(storeBeacon.getUuid())
                    && beacon.getDistance() <= storeBeacon.getMaxDistance();

            boolean alreadyNearestBeacon = isNearestBeacon(beacon);

            if (!matched) {
                // Logged once for each non-matching beacon checked, not once per cycle.
                Utils.logDebug("beacons", "There were no beacons matching the store beacons");
            } else {
                Utils.logDebug("beacons", "There was a beacon found matching the store data");
                if (!alreadyNearestBeacon) {
                    ProximityNotificationManager.INSTANCE.requestBeaconNotification(BeaconService.this, this,
                            ConfigurationHolder.INSTANCE.getConfiguration().getServiceUrl(), beacon);
                    Utils.logDebug("beacons", "REQUEST NOTIFICATION");
                }
                match = beacon;
                break;
            }
        }
        nearestBeacon = match;
    }

    /**
     * A single lazily built instance, so every start and stop call uses the same callback object.
     */
    @TargetApi(18) final Object getScanCallback() {
        if (scanCallback == null) {
            scanCallback = new BeaconScanCallback(BeaconService.this);
        }
        return scanCallback;
    }

    /**
     * A new thread is spun up for each cycle to call startLeScan off the caller's thread; below
     * API 18 nothing happens.
     */
    @TargetApi(18) final void startScan() {
        if (Utils.isAtLeastApi18()) {
            new Thread(new ScanStartTask(this)).start();
        }
    }

    final void scheduleRestart() {
        // 3000 ms gap after a finished scan or a failed start before the next attempt.
        restartHandler.postDelayed(new ScanRestartTask(this), 3000);
    }

    private boolean isNearestBeacon(Beacon beacon) {
        return nearestBeacon != null && nearestBeacon.equals(beacon);
    }

    /**
     * Orders beacons by RSSI with the stronger (higher) value first. Equal RSSI compares as 0.
     */
    public class SignalComparator implements Comparator {

        @Override
        public int compare(Object a1, Object a2) {
            return compareStrength((Beacon) a1, (Beacon) a2);
        }

        public int compareStrength(Beacon a1, Beacon a2) {
            // Example: RSSI -50 against -80 gives -1, so -50 sorts ahead.
            return a1.getRssi() == a2.getRssi() ? 0 : (a1.getRssi() > a2.getRssi() ? -1 : 1);
        }
    }
}
