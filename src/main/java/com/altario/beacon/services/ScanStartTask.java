/*
 * Runs on its own short-lived thread to start one BLE scan cycle: on success it starts a
 * BeaconScanner and posts a ScanStopTask 5 s later to the service's handler; if startLeScan fails,
 * it schedules a retry in 3 s.
 */
package com.altario.beacon.services;

import android.bluetooth.BluetoothAdapter;

import com.altario.beacon.BeaconScanner;

class ScanStartTask implements Runnable {
    final BeaconService beaconService;

    ScanStartTask(BeaconService service) {
        beaconService = service;
    }

    @Override
    public void run() {
        if (beaconService.bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) beaconService.getScanCallback())) {
            beaconService.beaconScanner = new BeaconScanner(beaconService.getApplicationContext());
            beaconService.beaconScanner.start();

            // Posting through the handler moves the stop onto the handler's thread instead of this
            // short-lived one.
            beaconService.handler.postDelayed(new ScanStopTask(this), 5000);
        } else {
            beaconService.scheduleRestart();
        }
    }
}
