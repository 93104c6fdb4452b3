/*
 * Feeds GeofencingService a store-entry intent through its inner GeofenceActionReceiver and waits
 * for two results from the StubServer. One is a broadcast carrying the store's notification. The
 * other is a start of BeaconService, with the store beacon stored in BeaconManager. Both beacon
 * and geo flags are on in the configuration, and the store beacon is cleared in setup so that the
 * asserted major can only come from this entry.
 */
package com.altario.beacon.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.managers.BeaconManager;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.Notification;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Store geofencing: entering a store's fence brings the store's notification and its
 * beacon from the proximity API, and starts beacon ranging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofencingServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void start() {
        server = StubServer.start(StubServer.PORT);
        app = RuntimeEnvironment.getApplication();
        ConfigurationHolder.INSTANCE.setConfiguration(new Configuration.ConfigurationBuilder("1", "device-1",
                app.getPackageName(), app)
                .setProximityApiKey("local-proximity-key")
                .setServiceUrl(server.base() + "/proximity/1.0/")
                .setBeaconEnabled(true)
                .setGeoEnabled(true)
                .build());
        BeaconManager.INSTANCE.setStoreBeacon(null);
    }

    @After
    public void stop() {
        server.stop();
        ConfigurationHolder.INSTANCE.setConfiguration(null);
    }

    @Test
    public void enteringAStoreNotifiesAndStartsBeaconRanging() throws Exception {
        // Declared before the service is built, so the service finds Bluetooth LE present when the
        // entry arrives.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        GeofencingService service = Robolectric.buildService(GeofencingService.class).create().get();
        // As ReceiveTransitionsIntentService reports a store fence "101/1/true/true".
        Intent enter = new Intent("com.altario.beacon.services.ACTION_STORE_GEOFENCE_TRANSITION_ENTER")
                .putExtra("storeId", "101").putExtra("chainId", "1")
                .putExtra("geoEnabled", "true").putExtra("beaconEnabled", "true");
        // GeofenceActionReceiver is an inner class, so it is created on this service instance with
        // service.new.
        service.new GeofenceActionReceiver().onReceive(service, enter);

        Intent notified = null;
        Intent ranging = null;
        // One loop waits for both outcomes, which come from separate requests in either order;
        // 1000 rounds of 10 ms cap it near 10 s.
        for (int i = 0; i < 1000 && (notified == null || ranging == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                // Keeps the latest broadcast with a "Geofence" extra; the beacon path marks its
                // broadcasts with "Beacon" instead.
                if (b.hasExtra("Geofence")) notified = b;
            }
            // getNextStartedService removes the intent from the queue, so each started service is
            // checked once.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && BeaconService.class.getName().equals(started.getComponent().getClassName())) ranging = started;
            Thread.sleep(10);
        }

        Notification notification = notified.getParcelableExtra(app.getPackageName());
        assertEquals("n-101", notification.getNotificationId());
        assertEquals("101", notified.getStringExtra("currentStoreId"));
        assertNotNull(ranging);
        assertEquals(101, BeaconManager.INSTANCE.getStoreBeacon().getMajor());
        // The entry also records inStore as 1 in the "DART" preferences.
        assertEquals(1, app.getSharedPreferences("DART", 0).getInt("inStore", 0));
    }
}
