package com.altario.beacon.model;

import android.bluetooth.BluetoothDevice;

import com.altario.beacon.Utils;

/**
 * An iBeacon: its UUID, major and minor. A scanned beacon also has its signal strength and its
 * proximity (Utils.parseProximity's scale: 1 immediate, 2 near, 3 far, 4 unknown); a store beacon
 * from the proximity API has the farthest proximity at which it counts (maxDistance, same scale).
 */
public class Beacon {

    private static final int PROXIMITY_IMMEDIATE = 1;
    private static final int PROXIMITY_NEAR = 2;
    private static final int PROXIMITY_FAR = 3;
    private static final int PROXIMITY_UNKNOWN = 4;

    private final String uuid;
    private final int major;
    private final int minor;
    private int rssi;
    private int distance = PROXIMITY_UNKNOWN;
    private int maxDistance = PROXIMITY_UNKNOWN;

    public Beacon(String uuid, int major, int minor, int maxDistance) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.maxDistance = maxDistance;
    }

    private Beacon(String uuid, int major, int minor, int rssi, int txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.distance = toProximity(rssi, txPower);
    }

    /**
     * Reads an iBeacon advertisement: Apple's manufacturer data (0x4C 0x00) of type 0x02, length
     * 0x15, then 16 bytes of UUID, major and minor (2 bytes each, big-endian) and the signed
     * transmit power measured at 1 m. Null for any other advertisement.
     */
    public static Beacon fromScanRecord(byte[] scanRecord, int rssi, BluetoothDevice device) {
        if (scanRecord == null) {
            return null;
        }
        for (int start = 0; start + 25 <= scanRecord.length; start++) {
            if ((scanRecord[start] & 0xff) == 0x4c && scanRecord[start + 1] == 0x00
                    && scanRecord[start + 2] == 0x02 && scanRecord[start + 3] == 0x15) {
                byte[] uuidBytes = new byte[16];
                System.arraycopy(scanRecord, start + 4, uuidBytes, 0, 16);
                String hex = Utils.toHexString(uuidBytes);
                String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                        + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
                int major = ((scanRecord[start + 20] & 0xff) << 8) | (scanRecord[start + 21] & 0xff);
                int minor = ((scanRecord[start + 22] & 0xff) << 8) | (scanRecord[start + 23] & 0xff);
                return new Beacon(uuid, major, minor, rssi, scanRecord[start + 24]);
            }
        }
        return null;
    }

    /**
     * Proximity from the distance estimated by the ratio of the signal to the 1 m power: under
     * 0.5 m immediate, under 4 m near, else far; no signal is unknown.
     */
    private static int toProximity(int rssi, int txPower) {
        if (rssi == 0 || txPower == 0) {
            return PROXIMITY_UNKNOWN;
        }
        double ratio = rssi * 1.0 / txPower;
        double metres = ratio < 1.0 ? Math.pow(ratio, 10) : 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
        if (metres < 0.5) {
            return PROXIMITY_IMMEDIATE;
        }
        return metres < 4.0 ? PROXIMITY_NEAR : PROXIMITY_FAR;
    }

    /**
     * A reading counts when it has a UUID and a known proximity.
     */
    public boolean isValid() {
        return uuid != null && distance != PROXIMITY_UNKNOWN;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDistance() {
        return distance;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    /**
     * The same beacon: UUID (any case), major and minor.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon other = (Beacon) o;
        return major == other.major && minor == other.minor
                && (uuid == null ? other.uuid == null : uuid.equalsIgnoreCase(other.uuid));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (uuid == null ? 0 : uuid.toLowerCase().hashCode()) + major) + minor;
    }
}
