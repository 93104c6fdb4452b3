/*
 * Checks the home screen started from the launcher and the sign-in prompt dialog it raises, under
 * Robolectric against a StubServer. Before each test, the app is cold-started, a new server opens
 * on the fixed port and HomeActivity is started; the server stops after each test. One test reads
 * the quick menu and the ad area. The other two use the prompt that the setUp launch raised,
 * through its negative and positive buttons.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.p2g.business.SignInManager;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen that the start reaches, and its one-time sign-in pitch. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StubServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Runs first, so that the server and the activity both start from AppDriver's cold-start
        // state and nothing carries over from the previous test.
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        // The prompt dialog that the tests fetch with ShadowDialog.getLatestDialog comes from this
        // launch, so the tests must not open another dialog before they read it.
        home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheQuickMenuInItsConfiguredOrderAndThePlaceholderWithoutAds() {
        // The labels must match this exact sequence of fifteen, so a reordered or missing menu
        // entry fails here.
        assertEquals(Arrays.asList("Coupons", "Weekly Ad", "Recipes", "Shopping List", "Your Points", "Gas Rewards", "Scan to List",
                "Store Locator", "Gift Cards", "Grocery Delivery", "Pharmacy", "Calendar of Events", "Foursquare", "Facebook", "Shop Online"),
                AppDriver.texts(home.findViewById(R.id.quick_menu_container), true));
        // With no ads, the placeholder image shows and the pager is GONE rather than INVISIBLE, so
        // it takes no space.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_ads_image).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_view_pager).getVisibility());
    }

    @Test
    public void thePitchShowsOnceAndJustBrowsingKeepsTheUserHome() throws Exception {
        Dialog pitch = ShadowDialog.getLatestDialog();
        assertTrue(pitch.isShowing());
        pitch.findViewById(R.id.retailer_custom_modal_negative_button).performClick();
        // Gives the work that the click starts time to finish before the prompt and the settings
        // are checked.
        AppDriver.follow(home, 500);

        assertFalse(pitch.isShowing());
        // Choosing to keep browsing does not turn off notifications.
        assertTrue(DataUtils.isNotificationEnabled());
        // Builds and sets up a second HomeActivity. If it had raised a new prompt, the latest
        // dialog would be a different object, so assertSame proves the prompt appears only once.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertSame(pitch, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signingInFromThePitchComesBackHome() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.retailer_custom_modal_positive_button).performClick();

        // The positive button leads to AuthenticationActivity, and the sign-in manager records
        // HomeActivity as the screen to return to afterwards.
        AppDriver.follow(home, AuthenticationActivity.class);
        assertEquals(HomeActivity.class, SignInManager.getInstance().getTargetClass());
    }
}
