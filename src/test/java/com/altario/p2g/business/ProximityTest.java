/*
 * Tests the proximity features at app start. The first test checks that launching Home starts
 * GeofencingService and fills ConfigurationHolder from the app settings. The second checks that a
 * recipe notification broadcast in the beacon kit's form is posted, and that its tap intent opens
 * RecipeDetailsActivity on that recipe.
 */
package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.beacon.Utils;
import com.altario.beacon.core.ConfigurationHolder;
import com.altario.beacon.model.Configuration;
import com.altario.beacon.model.Notification;
import com.altario.beacon.services.GeofencingService;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start starts the proximity kit; a proximity notification opens its content's screen. */
@RunWith(RobolectricTestRunner.class)
public class ProximityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
        // ConfigurationHolder.INSTANCE outlives the test; clearing it keeps a later test from
        // reading this one's configuration.
        ConfigurationHolder.INSTANCE.setConfiguration(null);
    }

    @Test
    public void theStartStartsGeofencingWithTheAppSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launch, so the started configuration's outer radius can only come from
        // this property: "5" goes in and "5" must come out.
        ConfigurationManager.getInstance().setAppProperty("OuterRegionRadius", "5");

        AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        // peek leaves the service intent in place for getNextStartedService below, which takes it.
        AppDriver.until(() -> shadowOf(app).peekNextStartedService() != null);

        assertEquals(GeofencingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Configuration started = ConfigurationHolder.INSTANCE.getConfiguration();
        // as shipped in res/raw/app_config
        assertTrue(started.isGeofenceEnabled());
        assertTrue(started.isBeaconEnabled());
        assertEquals("http://127.0.0.1:8089/proximity/1.0/", started.getServiceUrl());
        assertEquals("5", started.getOuterRadiusKm());
    }

    @Test
    public void aRecipeNotificationOpensThatRecipe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        // "Just browse" turns notifications on
        ShadowDialog.getLatestDialog().findViewById(R.id.retailer_custom_modal_negative_button).performClick();
        AppDriver.follow(home, 100);
        // Gson builds the Notification from JSON: recipe content with target id 301.
        Notification notification = new Gson().fromJson("{\"notificationId\":\"n-9\",\"message\":\"Tonight: lemon chicken\","
                + "\"content\":{\"type\":\"recipe\",\"targetId\":\"301\"}}", Notification.class);

        // what the beacon kit broadcasts, delivered to the receiver that the manifest names
        app.sendBroadcast(Utils.buildNotificationIntent(notification, "101", "Beacon", app.getPackageName()));
        AppDriver.follow(home, 100);

        android.app.Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The content PendingIntent keeps a list of intents. The last one opens the recipe screen
        // and must carry fromNotification set to true.
        Intent[] sent = shadowOf(shown.contentIntent).getSavedIntents();
        assertTrue(sent[sent.length - 1].getBooleanExtra("fromNotification", false));
        Activity recipe = AppDriver.start(sent[sent.length - 1], RecipeDetailsActivity.class);
        // Reads every text on the screen and waits for the recipe's name, which shows that target
        // 301 was loaded.
        AppDriver.until(() -> AppDriver.texts(recipe.getWindow().getDecorView(), true).contains("Lemon Garlic Chicken"));
    }
}
