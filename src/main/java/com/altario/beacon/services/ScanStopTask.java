/*
 * Ends one scan cycle: it stops the BLE scan and the BeaconScanner, lets the service pick its
 * nearest beacon, empties the scanned list, then schedules the next cycle 3 s later.
 */
package com.altario.beacon.services;

import android.bluetooth.BluetoothAdapter;

class ScanStopTask implements Runnable {
    final ScanStartTask startTask;

    ScanStopTask(ScanStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public void run() {
        startTask.beaconService.bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) startTask.beaconService.getScanCallback());
        startTask.beaconService.beaconScanner.stop();
        // Selection and clearing hold the list lock used by BeaconScanCallback, so no beacon can
        // be added between the sort and the clear.
        synchronized (startTask.beaconService.scannedBeacons) {
            startTask.beaconService.selectNearestBeacon();
            if (startTask.beaconService.scannedBeacons.size() > 0) {
                startTask.beaconService.scannedBeacons.clear();
            }
        }

        startTask.beaconService.scheduleRestart();
    }
}
