/*
 * Drives the app from a cold start through the home screen's Store Locator, a zip-code search and
 * one store's details into the directions screen. It then feeds the directions fragment a fixed
 * device location and checks the view intent that the directions button starts. A stub HTTP server
 * runs for each test: it is started before the test and stopped after it, and it answers the app's
 * requests, including the store search. The steps must run in this order, because each tap needs
 * the screen that the previous step brought up.
 */
package com.altario.p2g.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.misc.GoogleLocationModule;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Directions from the device's position to a store, handed to the maps app. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The server binds the fixed StubServer.PORT, so every test has to stop it in tearDown
        // before the next test can bind that port again.
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDirectionsButtonAsksTheMapsAppForTheWayToTheStore() throws Exception {
        AppDriver.coldStart();
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        Lists.clickable(home.findViewById(R.id.quick_menu_container), "Store Locator").performClick();
        FragmentActivity locator = (FragmentActivity) AppDriver.follow(home, StoreLocatorActivity.class);
        EditText field = locator.findViewById(R.id.storeLocator_enterZip_editText);
        field.setText("10013");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        ListView stores = locator.findViewById(R.id.store_locator_list);
        // The isEmpty check comes first so that get(0) is never called on an empty row list, which
        // would throw IndexOutOfBoundsException while the search results are still loading.
        AppDriver.until(() -> !Lists.rows(stores).isEmpty() && Lists.rows(stores).get(0).startsWith("Acme Tribeca"));
        Lists.tap(stores, "Acme Tribeca");
        AppDriver.follow(locator, 300);
        locator.findViewById(R.id.storeLocator_details_address_relativeLayout).performClick();
        AppDriver.follow(locator, 300);

        // The fragment is found by its tag and cast, so a wrong tag gives null and fails on the
        // next use of it.
        DirectionsFragment directions = (DirectionsFragment) locator.getSupportFragmentManager().findFragmentByTag("DirectionsFragment");
        // A hand-made fix at latitude 40.7, longitude -74.0 is pushed straight into the fragment's
        // location module; these two numbers become the saddr of the expected URL.
        Location here = new Location("gps");
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        ((GoogleLocationModule) directions.locationModule).onLocationChanged(here);
        AppDriver.follow(locator, 300);
        locator.findViewById(R.id.storeLocator_direction_button).performClick();
        // Idling the main looper runs the work that the click posted, so the started activity has
        // been recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the next intent recorded on the application; if the button started nothing this
        // gives null and the getAction call throws.
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr is the injected location in latitude,longitude order, and daddr is the destination
        // for the chosen store.
        assertEquals("http://maps.google.com/maps?saddr=40.7,-74.0&daddr=40.719,-74.009", maps.getDataString());
    }
}
