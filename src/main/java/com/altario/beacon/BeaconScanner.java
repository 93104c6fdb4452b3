package com.altario.beacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the kit's BLE scanner (a device): runs the platform's BluetoothLeScanner, where
 * the device has one, for as long as BeaconService's scan window lasts. The beacons themselves
 * reach BeaconService through its LeScanCallback.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconScanner {

    private final BluetoothLeScanner scanner;
    private final ScanCallback callback = new ScanCallback() {
    };

    public BeaconScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        scanner = adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? adapter.getBluetoothLeScanner() : null;
    }

    public void start() {
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }

    public void stop() {
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }
}
