/*
 * Checks that a built Configuration, once started, launches GeofencingService and saves its
 * settings so that Utils.loadConfiguration can restore them after the in-memory holder is emptied.
 * The test starts the configuration and reads the started service from the Robolectric application
 * shadow. It then clears ConfigurationHolder, as a fresh process would find it, and reloads. The
 * @After hook clears the shared singleton so that later tests in the same JVM do not inherit this
 * configuration.
 */
package com.altario.beacon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.altario.beacon.Utils;
import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.services.GeofencingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starting the proximity kit: the geofencing service starts, and finds the configuration
 * again when Android restarts it without the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {

    @After
    public void forget() {
        // ConfigurationHolder.INSTANCE is process-wide, so a configuration left here would be seen
        // by the next test class that reads it.
        ConfigurationHolder.INSTANCE.setConfiguration(null);
    }

    @Test
    public void startsGeofencingWithASavedConfiguration() {
        Application app = RuntimeEnvironment.getApplication();
        new Configuration.ConfigurationBuilder("1", "device-1", app.getPackageName(), app)
                .setProximityApiKey("local-proximity-key")
                .setServiceUrl("http://127.0.0.1:8089/proximity/1.0/")
                .setGeoEnabled(true)
                .setUserGuid("")
                .setOuterRegionRadius("5")
                .build()
                .start();

        assertEquals(GeofencingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A new process: the services load what start saved.
        ConfigurationHolder.INSTANCE.setConfiguration(null);
        // The holder is empty at this point, so every value asserted below must come from what
        // start stored, not from the builder object.
        Utils.loadConfiguration(app, false);
        Configuration loaded = ConfigurationHolder.INSTANCE.getConfiguration();
        assertEquals("1", loaded.getChainId());
        assertEquals("http://127.0.0.1:8089/proximity/1.0/", loaded.getServiceUrl());
        assertEquals("local-proximity-key", loaded.getAuthorization());
        // The outer radius goes in as the string "5" and comes back as the same string, not as a
        // parsed number.
        assertEquals("5", loaded.getOuterRadiusKm());
        assertTrue(loaded.isGeofenceEnabled());
        // Without a signed-in user, notifications are kept for the device.
        assertEquals("device-1", loaded.getUserId());
    }
}
