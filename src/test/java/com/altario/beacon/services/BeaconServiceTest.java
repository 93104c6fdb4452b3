/*
 * Drives BeaconService without Bluetooth hardware. Each test registers the store beacon and the
 * current store, builds the service with Robolectric, fills scannedBeacons with parsed iBeacon
 * records at chosen signal strengths and calls selectNearestBeacon directly. The service asks the
 * StubServer for the store's notification, and the app receives it as a PROXIMITY_ACTION
 * broadcast, which the helpers collect from the application shadow. settle pumps the looper for a
 * fixed time to show that nothing was sent, while awaitBroadcasts pumps until a given count
 * arrives. The server and the configuration are reset around each test.
 */
package com.altario.beacon.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.managers.BeaconManager;
import com.altario.beacon.managers.ProximityNotificationManager;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.Notification;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Beacon ranging: the store's beacon, read near enough, brings its notification from the
 * proximity API as a broadcast to the app; once per beacon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconServiceTest {

    /**
     * The lowercase form of the UUID in IBEACON; rangeForStoreBeacon registers the store beacon
     * under it.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /** An iBeacon advertisement of UUID, major 101, minor 1, 1 m power -59 dBm. */
    private static final byte[] IBEACON = {
            0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
            (byte) 0xf7, (byte) 0x82, 0x6d, (byte) 0xa6, 0x4f, (byte) 0xa2, 0x4e, (byte) 0x98,
            (byte) 0x80, 0x24, (byte) 0xbc, 0x5b, 0x71, (byte) 0xe0, (byte) 0x89, 0x3e,
            0x00, 0x65, 0x00, 0x01, (byte) 0xc5};

    private StubServer server;
    private Application app;

    @Before
    public void start() {
        server = StubServer.start(StubServer.PORT);
        app = RuntimeEnvironment.getApplication();
        // as the app's Application does: the app's NotificationReceiver reads it on each broadcast
        DataUtils.setAppContext(app);
        // Only beacon ranging is enabled here; the geo flag is not set.
        ConfigurationHolder.INSTANCE.setConfiguration(new Configuration.ConfigurationBuilder("1", "device-1",
                app.getPackageName(), app)
                .setProximityApiKey("local-proximity-key")
                .setServiceUrl(server.base() + "/proximity/1.0/")
                .setBeaconEnabled(true)
                .build());
    }

    @After
    public void stop() {
        server.stop();
        ConfigurationHolder.INSTANCE.setConfiguration(null);
    }

    @Test
    public void notifiesOnceWhenTheStoreBeaconIsNearEnough() throws Exception {
        // With a near limit of 2, a reading only triggers a request when its distance comes out at
        // 2 or less. BeaconTest reads -65 as distance 2.
        BeaconService service = rangeForStoreBeacon(2);

        // Far (about 26 m) is beyond the store beacon's "near": no notification.
        service.scannedBeacons.add(Beacon.fromScanRecord(IBEACON, -90, null));
        service.selectNearestBeacon();
        settle();
        assertEquals(0, proximityBroadcasts().size());
        // Clearing before the next add keeps the far reading out of the second window.
        service.scannedBeacons.clear();
        service.scannedBeacons.add(Beacon.fromScanRecord(IBEACON, -65, null));
        service.selectNearestBeacon();
        // The first broadcast is awaited before the repeat call, so the next selectNearestBeacon
        // runs with this beacon already notified.
        List<Intent> sent = awaitBroadcasts(1);
        // Still the nearest in the next window: no second request.
        service.selectNearestBeacon();
        // Uses settle rather than awaitBroadcasts, because the point is that no second broadcast
        // arrives.
        settle();

        assertEquals(1, proximityBroadcasts().size());
        Intent intent = sent.get(0);
        assertEquals(app.getPackageName(), intent.getPackage());
        assertEquals("101", intent.getStringExtra("currentStoreId"));
        assertTrue(intent.getBooleanExtra("Beacon", false));
        // The notification is filed under the app's package name as its extra key.
        Notification notification = intent.getParcelableExtra(app.getPackageName());
        assertEquals("n-101", notification.getNotificationId());
        assertEquals("circular", notification.getContent().getType());
    }

    @Test
    public void ofTwoStoreBeaconsTheStrongerIsTaken() throws Exception {
        // A near limit of 50 lets both readings count as near, so the choice rests on signal
        // strength alone.
        BeaconService service = rangeForStoreBeacon(50);
        // Cloning leaves IBEACON unchanged for the other tests; the copy differs in one byte and
        // stands for the second store beacon.
        byte[] major202 = IBEACON.clone();
        major202[23] = (byte) 0xca;

        // -66 is the stronger of the two signals and -90 the weaker.
        service.scannedBeacons.add(Beacon.fromScanRecord(IBEACON, -66, null));
        service.scannedBeacons.add(Beacon.fromScanRecord(major202, -90, null));
        service.selectNearestBeacon();

        // the stub knows beacon 101 alone: had 202 been taken, no notification would come
        Notification notification = awaitBroadcasts(1).get(0).getParcelableExtra(app.getPackageName());
        assertEquals("n-101", notification.getNotificationId());
    }

    @Test
    public void aStrongerBeaconOfAnotherUuidLeavesTheStoreBeaconNotifiedOnce() throws Exception {
        BeaconService service = rangeForStoreBeacon(50);
        byte[] otherUuid = IBEACON.clone();
        // A cloned advertisement whose UUID no longer matches the store beacon's.
        otherUuid[6] = 0x00;

        // The foreign beacon has the strongest signal, yet the store beacon must still be
        // notified, and only once over three windows.
        service.scannedBeacons.add(Beacon.fromScanRecord(otherUuid, -50, null));
        service.scannedBeacons.add(Beacon.fromScanRecord(IBEACON, -66, null));
        // No broadcasts are awaited here. Instead, requests are counted in the log under tag "TAG"
        // by the URL fragment notification?major=101.
        for (int cycle = 0; cycle < 3; cycle++) service.selectNearestBeacon();

        // the requests as the app sends them, one per notification
        assertEquals(1, ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.contains("notification?major=101")).count());
    }

    /** Starts ranging in store 101, whose beacon is UUID 101/1, near up to maxDistance metres. */
    private BeaconService rangeForStoreBeacon(int maxDistance) {
        // BeaconManager and ProximityNotificationManager are singletons, and both must be set
        // before the service is built so that ranging is tied to store 101.
        BeaconManager.INSTANCE.setStoreBeacon(new Beacon(UUID, 101, 1, maxDistance));
        ProximityNotificationManager.INSTANCE.setCurrentStore("101");
        // startCommand(0, 1) passes no flags and start id 1. get returns the live service, whose
        // scannedBeacons the tests fill.
        return Robolectric.buildService(BeaconService.class).create().startCommand(0, 1).get();
    }

    private List<Intent> proximityBroadcasts() {
        List<Intent> found = new java.util.ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only intents with the package-prefixed PROXIMITY_ACTION are counted; other
            // broadcasts are skipped.
            if ((app.getPackageName() + ".PROXIMITY_ACTION").equals(i.getAction())) found.add(i);
        }
        return found;
    }

    /** Gives a request that should not have been made the time to answer. */
    private void settle() throws InterruptedException {
        // 30 rounds of 10 ms, about 0.3 s, long enough for a stray request to answer.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private List<Intent> awaitBroadcasts(int count) throws InterruptedException {
        // Stops once count broadcasts exist or after about 10 s. It returns whatever is there, so
        // callers that index into it fail when too few arrived.
        for (int i = 0; i < 1000 && proximityBroadcasts().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return proximityBroadcasts();
    }
}
