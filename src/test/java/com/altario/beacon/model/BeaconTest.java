package com.altario.beacon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.location.Geofence;

import org.junit.Test;

/**
 * What beacon ranging and store geofencing rest on: reading an iBeacon
 * advertisement, and the geofences the service registers.
 */
public class BeaconTest {

    /** Flags, then Apple's iBeacon data: UUID f7826da6-..., major 101, minor 1, 1 m power -59 dBm. */
    private static final byte[] IBEACON = {
            0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
            (byte) 0xf7, (byte) 0x82, 0x6d, (byte) 0xa6, 0x4f, (byte) 0xa2, 0x4e, (byte) 0x98,
            (byte) 0x80, 0x24, (byte) 0xbc, 0x5b, 0x71, (byte) 0xe0, (byte) 0x89, 0x3e,
            0x00, 0x65, 0x00, 0x01, (byte) 0xc5};

    @Test
    public void readsAnIBeaconAdvertisementWithItsProximity() {
        Beacon near = Beacon.fromScanRecord(IBEACON, -65, null);
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", near.getUuid());
        assertEquals(101, near.getMajor());
        assertEquals(1, near.getMinor());
        assertEquals(2, near.getDistance());
        assertTrue(near.isValid());
        // The same beacon whatever the signal; the store beacon from the API matches it.
        assertEquals(near, Beacon.fromScanRecord(IBEACON, -90, null));
        assertEquals(near, new Beacon("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", 101, 1, 2));

        assertEquals(1, Beacon.fromScanRecord(IBEACON, -40, null).getDistance());
        assertEquals(3, Beacon.fromScanRecord(IBEACON, -90, null).getDistance());
        assertFalse(Beacon.fromScanRecord(IBEACON, 0, null).isValid());
        assertNull(Beacon.fromScanRecord(new byte[] {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xaa, (byte) 0xfe}, -60, null));
    }

    @Test
    public void turnsRegionsIntoGeofencesUnderTheirIds() {
        Geofence store = new GeofenceRegion("101/1/true/false", 40.7527, -73.993, 200f, -1L,
                Geofence.GEOFENCE_TRANSITION_ENTER).toGeofence();
        assertEquals("101/1/true/false", store.getRequestId());
        assertEquals("outer", new GeofenceRegion("outer", 40.7527, -73.993, 2000f, -1L,
                Geofence.GEOFENCE_TRANSITION_EXIT).toGeofence().getRequestId());
    }
}
