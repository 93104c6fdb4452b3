/*
 * Runs BeaconManager, BeaconApi and LocationNotifier against a StubServer, with
 * ConfigurationHolder pointing the service URL at that server. Every call hands its answer to
 * complete, which records the payload and ApiResult and sets a flag. await then pumps the
 * Robolectric main looper until that flag is set. Setup and teardown restart the server and reset
 * the shared configuration around each test.
 */
package com.altario.beacon.network.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.managers.BeaconManager;
import com.altario.beacon.managers.LocationNotifier;
import com.altario.beacon.model.Beacon;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.ProximityStore;
import com.altario.beacon.network.ApiResult;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The proximity API through the kit's managers and API classes, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProximityApiTest {

    private StubServer server;
    /**
     * The last callback payload, ApiResult and completion flag, written by complete and read after
     * await. await resets done first, so each request must be followed by its own await.
     */
    private Object data;
    private ApiResult result;
    private boolean done;

    @Before
    public void startServer() {
        // The fixed port is also used by the other test classes, so each @After stops the server
        // before the next test starts one.
        server = StubServer.start(StubServer.PORT);
        Context context = RuntimeEnvironment.getApplication();
        // The service URL is built from server.base(), so requests go to whatever address the
        // running server reports.
        ConfigurationHolder.INSTANCE.setConfiguration(new Configuration.ConfigurationBuilder("1", "device-1",
                context.getPackageName(), context)
                .setProximityApiKey("local-proximity-key")
                .setServiceUrl(server.base() + "/proximity/1.0/")
                .setGeoEnabled(true)
                .setBeaconEnabled(true)
                .build());
    }

    @After
    public void stopServer() {
        server.stop();
        ConfigurationHolder.INSTANCE.setConfiguration(null);
    }

    @Test
    public void fetchesTheBeaconOfAStoreAndReportsAStoreWithoutOne() throws Exception {
        // The manager's callback supplies a beacon and a user flag; complete keeps only the beacon
        // and leaves result null.
        BeaconManager.INSTANCE.requestStoreBeacon(RuntimeEnvironment.getApplication(),
                (beacon, informedByUser) -> complete(beacon, null), "1", "101");
        await();
        Beacon beacon = (Beacon) data;
        // equalsIgnoreCase keeps the check independent of the letter case the server uses for the
        // UUID.
        assertTrue(beacon.getUuid().equalsIgnoreCase("f7826da6-4fa2-4e98-8024-bc5b71e0893e"));
        assertEquals(101, beacon.getMajor());
        assertEquals(1, beacon.getMinor());

        // Store 104 has no beacon on the server, so the callback gets null data and an ApiResult
        // with status 404.
        BeaconApi.INSTANCE.fetchBeacon(this::complete, "1", "104");
        await();
        assertNull(data);
        assertEquals(404, result.getStatusCode());
    }

    @Test
    public void findsTheChainsStoresWithinTheOuterRegion() throws Exception {
        Location midtown = new Location("test");
        midtown.setLatitude(40.7527);
        midtown.setLongitude(-73.993);
        // The outer region's 2 km (the default) holds Midtown only; Tribeca is 3.9 km away.
        LocationNotifier.INSTANCE.requestNearbyStores(RuntimeEnvironment.getApplication(),
                (store, informedByUser) -> complete(store, null), midtown);
        await();

        ProximityStore stores = (ProximityStore) data;
        // Exactly one store must come back; a second one would mean the outer-region filter let in
        // the store that lies beyond 2 km.
        assertEquals(1, stores.getStores().size());
        ProximityStore store = stores.getStores().get(0).getStore();
        assertEquals("101", store.getStoreId());
        assertEquals("1", store.getChainId());
        assertTrue(store.getBeaconEnabled());
        // A delta of 0 demands the exact float radius of 200.
        assertEquals(200f, store.getRadius(), 0f);
    }

    private void complete(Object data, ApiResult result) {
        this.data = data;
        this.result = result;
        done = true;
    }

    /** Runs the main looper, where Volley delivers, until the answer came (or 10 s passed). */
    private void await() throws InterruptedException {
        done = false;
        // 1000 rounds of 10 ms cap the wait at about 10 s. The sleep gives Volley's network thread
        // time to answer between looper idles.
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with "no answer" instead of asserting on stale fields from an earlier call.
        assertTrue("no answer", done);
    }
}
