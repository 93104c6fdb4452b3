/*
 * Checks the rewards points screen for a signed-in user. setUp starts the app cold with a
 * StubServer and signs in through CouponsListingFragmentTest.signIn. The test opens the Your
 * Points row of the home drawer and reads the program name, the points total and the expiry line.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.p2g.fragments.CouponsListingFragmentTest;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user's points, for a retailer that offers them in the drawer and the list. */
@RunWith(RobolectricTestRunner.class)
public class RewardsPointsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        CouponsListingFragmentTest.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDrawerShowsThePointsWithTheirExpiry() throws Exception {
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        // row searches the drawer's nested groups for the clickable entry that holds the text.
        CouponsListingFragmentTest.row((ViewGroup) home.findViewById(R.id.menu_container), "Your Points").performClick();
        Activity points = AppDriver.follow(home, RewardsPointsActivity.class);
        // The total's view is the wait condition; the screen is then followed once more before any
        // text is read.
        AppDriver.until(() -> points.findViewById(R.id.rewards_screen_points_total_amount) != null);
        AppDriver.follow(points, 300);

        assertEquals("Acme Rewards", ((TextView) points.findViewById(R.id.rewards_screen_points_name)).getText().toString());
        assertEquals("240", ((TextView) points.findViewById(R.id.rewards_screen_points_total_amount)).getText().toString());
        // The expiry is compared with the date AppDriver.day builds for 15 in MM/dd/yy form,
        // prefixed with "Expires ".
        assertTrue(AppDriver.texts(points.findViewById(R.id.rewards_screen_points_expiration), true).contains("Expires " + AppDriver.day(15, "MM/dd/yy")));
    }
}
