/*
 * Tests SpecialsActivity, which shows the specials of one weekly-ad category, reached two ways:
 * from the category list of the circular landing, and from a tapped category notification. The
 * server, the store selection and the closing of landings come from CircularPageViewActivityTest,
 * and its names and rows helpers read the texts of the special rows. The first test also moves to
 * the next category through the title bar and checks that the same list refills.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.beacon.network.proximity.NotificationIntentTest;
import com.altario.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The specials of one category of the weekly ad, with inline ads, also opened from a notification. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        // The server comes from CircularPageViewActivityTest.startServer rather than
        // StubServer.start, and store "101" is selected before any circular screen opens.
        server = CircularPageViewActivityTest.startServer();
        CircularPageViewActivityTest.selectStore("101");
    }

    @After
    public void tearDown() throws Exception {
        // late answers (images, requests) reach this test's screens, not the next test's
        AppDriver.follow(null, 500);
        // Landings a test left open are closed before the server stops.
        CircularPageViewActivityTest.closeLandings();
        server.stop();
    }

    @Test
    public void aCategoryListsItsSpecialsAndTheTitleBarMovesToTheNextCategory() throws Exception {
        Activity landing = CircularPageViewActivityTest.openLanding();
        ListView categories = (ListView) landing.findViewById(R.id.circular_page_view_category_list);
        // Clicks the third category (position and id 2), passing the adapter's own view for that
        // row.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        Activity specials = AppDriver.follow(landing, SpecialsActivity.class);
        ListView list = (ListView) specials.findViewById(R.id.specials_list);
        // The wait ends once the list has its first row.
        AppDriver.until(() -> list.getAdapter().getCount() > 0);

        // Position 2 here and target id "3" in the notification test reach the same Dairy
        // category.
        assertEquals("Dairy", ((TextView) specials.findViewById(R.id.title_bar_title_text)).getText().toString());
        // the shipped settings put an inline ad (a row without texts) after the first item
        assertEquals(Arrays.asList("Cheddar Cheese", "", "Greek Yogurt"), CircularPageViewActivityTest.names(list));
        // an offer of the running circular shows its price, not that it has expired
        assertTrue(CircularPageViewActivityTest.rows(list).get(0), CircularPageViewActivityTest.rows(list).get(0).contains("$2.99"));

        // The navigation control moves to the next category; waiting until it is enabled again
        // marks the move as done.
        specials.findViewById(R.id.title_bar_navigation_layout).performClick();
        AppDriver.until(() -> specials.findViewById(R.id.title_bar_navigation_layout).isEnabled());

        // The next category's specials replace the old ones in the same ListView, again with an ad
        // row after the first item.
        assertEquals("Meat & Seafood", ((TextView) specials.findViewById(R.id.title_bar_title_text)).getText().toString());
        assertEquals(Arrays.asList("Atlantic Salmon Fillet", "", "Chicken Breasts"), CircularPageViewActivityTest.names(list));
    }

    @Test
    public void aCategoryNotificationOpensThatCategorysSpecials() throws Exception {
        // tapNotification builds the intent that a tapped notification sends, here for a category
        // with target id 3.
        Activity specials = AppDriver.start(NotificationIntentTest.tapNotification(
                "{\"type\":\"category\",\"targetId\":\"3\"}"), SpecialsActivity.class);
        ListView list = (ListView) specials.findViewById(R.id.specials_list);
        AppDriver.until(() -> list.getAdapter().getCount() > 0);

        assertEquals("Dairy", ((TextView) specials.findViewById(R.id.title_bar_title_text)).getText().toString());
        assertEquals(Arrays.asList("Cheddar Cheese", "", "Greek Yogurt"), CircularPageViewActivityTest.names(list));
    }
}
