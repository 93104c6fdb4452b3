package com.altario.access.webservice.p2g.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSManagerStoreApiTest {

    private StubServer server;
    private Object result;
    private ErrorMessage error;
    private boolean done;

    @Before
    public void startServer() {
        DataUtils.setAppContext(RuntimeEnvironment.getApplication());
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void findsTheStoresAroundAPostalCodeNearestFirst() throws Exception {
        // complete is passed as the callback, so the answer is stored in the test's fields rather
        // than checked here.
        WSManagerStoreApi.getInstance().fetchStoresByPostalCode("10001", "5", "mi", 1, "Shop2Gro", this::complete);
        await();

        @SuppressWarnings("unchecked")
        List<Store> stores = (List<Store>) result;
        assertNull(error);
        assertEquals("Acme Midtown", stores.get(0).getName());
        assertEquals("101", stores.get(0).getStoreId());
        // Each distance is no smaller than the one before it, which means nearest first, and none
        // exceeds the 5 passed in the request.
        for (int i = 1; i < stores.size(); i++) assertTrue(stores.get(i - 1).getDistance() <= stores.get(i).getDistance());
        for (Store s : stores) assertTrue(s.getDistance() <= 5);
    }

    @Test
    public void reportsAnUnknownStoreAsNotFound() throws Exception {
        WSManagerStoreApi.getInstance().fetchStoreDetails("999", this::complete);
        await();

        assertNull(result);
        // For a store id the server doesn't have, the call yields no result and an error whose
        // code is the HTTP status 404.
        assertEquals(404, error.getCode());
    }

    private void complete(Object result, ErrorMessage error) {
        this.result = result;
        this.error = error;
        done = true;
    }

    /** Runs the main looper, where Volley delivers, until the answer came (or 10 s passed). */
    private void await() throws InterruptedException {
        // 1000 rounds of a 10 ms sleep give the 10 s limit. Each idle runs the messages posted to
        // the main looper so far, including the callback that Volley delivers.
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the stand-in server", done);
    }
}
