/*
 * Sends a real POST through WebServiceManager to a local StubServer and checks that a WSHandler
 * wrapping ErrorEventHandler turns the server's 400 answer into an ACTION_ERROR_EVENT_ERROR
 * broadcast. The test prepares app state, resets the manager singleton, then polls the main looper
 * until the broadcast arrives.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The status-only handler that WSHandler knows by name: a refused request goes out as an error event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorEventHandlerTest {

    @Test
    public void refusedRequestIsBroadcastAsABadRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives DataUtils the Robolectric application as its context before the manager is
        // created.
        DataUtils.setAppContext(app);
        // Sets an empty signature array on the package info, so code that reads the app's
        // signatures finds an array rather than null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        // Clears the private static instance field by reflection, so getInstance builds a fresh
        // manager for this context instead of reusing one from an earlier test.
        Field instance = WebServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Starts the local server; base() supplies the request URL, and the finally block stops
        // the server even when an assertion fails.
        StubServer server = StubServer.start(0);
        try {
            // The body "not json" is sent as application/json, and the server is expected to
            // refuse it with a 400.
            WebServiceManager.getInstance().post(server.base() + "/auth/sessions", "local-auth-key", null, "application/json", "not json",
                    new WSHandler(new ErrorEventHandler()), false);
            // Waits up to 1500 rounds of 10 ms, about 15 seconds, for the error broadcast; each
            // round idles the main looper so that posted callbacks run.
            for (int i = 0; i < 1500 && !hasAction(shadowOf(app).getBroadcastIntents(), WSConstants.ACTION_ERROR_EVENT_ERROR); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Takes the last broadcast, which must be the error event.
            Intent error = sent.get(sent.size() - 1);
            assertEquals(WSConstants.ACTION_ERROR_EVENT_ERROR, error.getAction());
            // The extra is stored under the key "Error event handler", and its value joins the
            // status code and the reason text.
            assertEquals("400 Bad request", error.getStringExtra("Error event handler"));
        } finally {
            server.stop();
        }
    }

    /**
     * Scans for any intent with the given action; the wait loop uses it as its stop condition.
     */
    private static boolean hasAction(List<Intent> intents, String action) {
        for (Intent i : intents) if (action.equals(i.getAction())) return true;
        return false;
    }
}
