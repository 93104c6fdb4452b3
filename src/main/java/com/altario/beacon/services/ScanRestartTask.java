/*
 * Runnable posted by BeaconService.scheduleRestart that starts the next scan cycle once the delay
 * ends.
 */
package com.altario.beacon.services;

class ScanRestartTask implements Runnable {
    final BeaconService beaconService;

    ScanRestartTask(BeaconService service) {
        beaconService = service;
    }

    @Override
    public void run() {
        beaconService.startScan();
    }
}
