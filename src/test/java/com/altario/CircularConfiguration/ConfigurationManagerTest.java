/*
 * Checks that the configuration singleton loads the bundled settings and carries saved app
 * settings over to a fresh instance. Before each test, DataUtils gets the Robolectric application
 * and the singleton's static field is cleared by reflection, so getInstance builds it again from
 * its files. The second test clears it once more partway through, standing for a new start of the
 * app, and then reads what the first instance saved.
 */
package com.altario.CircularConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationManagerTest {

    @Before
    public void startFresh() throws Exception {
        DataUtils.setAppContext(RuntimeEnvironment.getApplication());
        // Clearing here means getInstance reads the files again, instead of handing back an
        // instance that an earlier test has already changed.
        forgetInstance();
    }

    @Test
    public void loadsTheBundledSettingsPointingAtTheStandInServer() {
        ConfigurationManager config = ConfigurationManager.getInstance();

        // The expected URL is built from StubServer.PORT, so the bundled settings must point the
        // store locator at that port on the loopback address.
        assertEquals("http://127.0.0.1:" + StubServer.PORT + "/stores/", config.getAppProperty("StoreLocatorServiceURL"));
        assertEquals("1", config.getRetailerProperty("ChainID"));
        assertEquals("local-store-key", config.getWsProperty("StoreApiKey"));
        assertFalse(config.isFeatureEnabled("EnableSDKTune"));
    }

    @Test
    public void keepsKnownRemoteValuesForTheNextStart() throws Exception {
        ConfigurationManager first = ConfigurationManager.getInstance();
        first.setAppProperty("StoreLocatorRadius", "35");
        // A key the app settings don't know. The test expects saving and reloading to drop it,
        // while the known StoreLocatorRadius survives.
        first.setAppProperty("NotAnAppSetting", "x");
        first.saveAppConfig();
        forgetInstance();

        ConfigurationManager next = ConfigurationManager.getInstance();

        assertEquals("35", next.getAppProperty("StoreLocatorRadius"));
        assertNull(next.getAppProperty("NotAnAppSetting"));
    }

    /** A new start of the app builds the singleton again from its files. */
    private static void forgetInstance() throws Exception {
        Field instance = ConfigurationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes no receiver object, so the first null is ignored and the second
        // null clears the field.
        instance.set(null, null);
    }
}
