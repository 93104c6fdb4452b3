/*
 * Checks that the home drawer lists its rows in one exact order, then taps Sign In / Register and
 * follows the app to the authentication screen. setUp cold-starts the app and binds the stub
 * server, and tearDown stops the server so the next test can bind the same port.
 */
package com.altario.p2g.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer menu of the p2g screens. */
@RunWith(RobolectricTestRunner.class)
public class PlanningMenuFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheConfiguredRowsAndOpensTheOneTapped() throws Exception {
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        View menu = home.findViewById(R.id.menu_container);

        // List equality checks the count, the text and the order of the rows, so adding, removing,
        // renaming or moving any row fails this assertion; "Shopping List (0)" carries a count of
        // zero.
        assertEquals(Arrays.asList("Welcome!", "Home", "MyMixx", "Shopping List (0)", "Clipped Coupons", "Coupons", "Weekly Ad",
                "Recipes", "Your Points", "Gas Rewards", "Scan to List", "QR Code Reader", "My Card", "Store Locator", "Receipts",
                "Shop Online", "Gift Cards", "Grocery Delivery", "Pharmacy", "Calendar of Events", "Foursquare", "Facebook", "Twitter",
                "Instagram", "Pinterest", "YouTube", "Blog", "Tell a Friend", "Write a Review", "Sign In / Register", "About"),
                AppDriver.texts(menu, false));

        // row returns null when no clickable view holds the text, and the click then throws
        // NullPointerException.
        row((ViewGroup) menu, "Sign In / Register").performClick();
        AppDriver.follow(home, AuthenticationActivity.class);
    }

    /** The clickable row that holds the text. */
    private static View row(ViewGroup group, String text) {
        // The search is depth-first with parents before children; the first view that has a click
        // listener and whose texts contain the text wins.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.hasOnClickListeners() && AppDriver.texts(child, false).contains(text)) return child;
            if (child instanceof ViewGroup) {
                View found = row((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
