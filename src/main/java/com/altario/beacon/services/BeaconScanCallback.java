/*
 * Receives BLE advertisement callbacks for a BeaconService, parses each scan record into a Beacon
 * and appends it to the service's shared scannedBeacons list unless an equal beacon is already
 * there. The check and the add run under the list's own lock, so they cannot interleave with
 * ScanStopTask's select-and-clear, which takes the same lock.
 */
package com.altario.beacon.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.altario.beacon.model.Beacon;

class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {
    final BeaconService beaconService;

    BeaconScanCallback(BeaconService service) {
        beaconService = service;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        Beacon beacon = Beacon.fromScanRecord(scanRecord, rssi, bluetoothDevice);

        boolean scanGroupsContainsBluetoothDevice = false;

        synchronized (beaconService.scannedBeacons) {
            for (Beacon scannedBeacon : beaconService.scannedBeacons) {
                scanGroupsContainsBluetoothDevice =
                        scannedBeacon.equals(beacon) ? true : scanGroupsContainsBluetoothDevice;
            }

            if (beacon != null && !scanGroupsContainsBluetoothDevice && beacon.isValid()) {
                beaconService.scannedBeacons.add(beacon);
            }
        }
    }
}
