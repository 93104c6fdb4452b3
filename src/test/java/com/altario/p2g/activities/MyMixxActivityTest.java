/*
 * Checks the personalised screen of a signed-in user, opened from a profile web link. setUp
 * cold-starts the app, starts the StubServer and signs in through CouponsListingFragmentTest.
 * open() starts MyMixxActivity from the link and waits for it to load. shown() lays a view out at
 * a fixed size before collecting its texts, so list and grid rows exist to be read. The tests
 * check recommended coupons, the tile values and the tile click, the rewards figures, and the two
 * rewards links that leave the app.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.Lists;
import com.altario.p2g.fragments.CouponsListingFragmentTest;
import com.altario.stubserver.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MyMixx personalised home of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MyMixxActivityTest {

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

    /**
     * Under Robolectric nothing draws the window, and an adapter view creates its child rows only
     * when it is measured and laid out. This step forces that at 480 by 4000 pixels, tall enough
     * for every row to be created.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    private Activity open() throws Exception {
        Activity myMixx = AppDriver.start(AppDriver.linkIntent("https://www.acmemarkets.example/profile"), MyMixxActivity.class);
        // Waits 2000 through AppDriver.follow so the screen's data requests can answer before any
        // view is read.
        AppDriver.follow(myMixx, 2000);
        return myMixx;
    }

    private static List<String> shown(View view) {
        layout(view);
        return AppDriver.texts(view, true);
    }

    @Test
    public void theProfileLinkShowsRecommendedCouponsAndTheClippedTotal() throws Exception {
        Activity myMixx = open();
        List<String> texts = shown(myMixx.findViewById(R.id.coupons_list_view));
        assertTrue(texts.toString(), texts.contains("Save $1.00 on Olympus Greek Yogurt"));
        texts = shown(myMixx.findViewById(R.id.gridView));
        // Each tile's value is the text right after its label. If the label is missing, indexOf
        // gives -1 and get(0) reads the first text, so the assertion fails with the whole list in
        // its message.
        assertEquals(texts.toString(), "$2.00", texts.get(texts.indexOf("Clipped Coupons") + 1));
    }

    @Test
    public void theTilesSumUpAndOpenTheirScreens() throws Exception {
        Activity myMixx = open();
        GridView grid = (GridView) myMixx.findViewById(R.id.gridView);
        List<String> texts = shown(grid);
        // Savings comes out as $6.00 and List Items as 0, because nothing is on the list after a
        // fresh sign-in.
        assertEquals(texts.toString(), "$6.00", texts.get(texts.indexOf("Savings") + 1));
        assertEquals(texts.toString(), "0", texts.get(texts.indexOf("List Items") + 1));
        assertTrue(texts.toString(), texts.contains("Specials"));

        // Clicks the third tile. Child 2 matches position 2 only because the grid was laid out
        // from its top, so the first visible position is 0.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        AppDriver.follow(myMixx, ShoppingListActivity.class);
    }

    @Test
    public void theFuelRewardsPanelShowsThePoints() throws Exception {
        Activity myMixx = open();
        // The rewards panel fills its text views directly, with no layout step needed, and shows
        // the points total, the per-gallon discount and the points expiring this month.
        assertEquals("1250", ((TextView) myMixx.findViewById(R.id.rewards_total_points_textView)).getText().toString());
        assertEquals("$0.20/gal", ((TextView) myMixx.findViewById(R.id.rewards_available_textView)).getText().toString());
        assertEquals("150", ((TextView) myMixx.findViewById(R.id.rewards_expiring_this_month_textView)).getText().toString());
    }

    @Test
    public void theProgramDetailsAndGasStationLinksOpenTheirPages() throws Exception {
        Activity myMixx = open();
        // The expected URLs come from the app configuration rather than literals, so the test
        // follows whatever the config holds. They are passed to AppDriver.installBrowser before
        // the clicks.
        String details = ConfigurationManager.getInstance().getAppProperty("SummaryRewardsInfoUrl");
        String gas = ConfigurationManager.getInstance().getAppProperty("SummaryRewardsGasUrl");
        AppDriver.installBrowser(details, gas);

        // each link shows its words, and opens its page in the browser
        Lists.clickable(myMixx.getWindow().getDecorView(), "View program details").performClick();
        // AppDriver.startedOutside returns the last intent that left the app, and its data must be
        // the configured details URL.
        assertEquals(details, AppDriver.startedOutside().getDataString());
        Lists.clickable(myMixx.getWindow().getDecorView(), "Find a gas station").performClick();
        assertEquals(gas, AppDriver.startedOutside().getDataString());
    }
}
