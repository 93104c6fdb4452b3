/*
 * Checks what the home drawer's rows start: a mail share, Play Store pages, and the app's own
 * browser on the retailer's site. Each test cold-starts the app, binds the stub server and opens
 * home in setUp. The tap helper finds a clickable row by its text, clicks it and takes the next
 * intent recorded for home. The recursive row helper searches the view tree depth-first.
 */
package com.altario.p2g.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's rows that share the app, open the retailer's pages and other apps. */
@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {

    private StubServer server;
    /**
     * This is the home activity that setUp opens; tap reads its started intents from here.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the oldest recorded intent not yet read, so tap calls pair up with taps only while
     * each click starts exactly one activity; with no intent it returns null.
     */
    private Intent tap(String row) {
        // If no clickable row holds the text, row returns null and this line throws
        // NullPointerException.
        row((ViewGroup) home.findViewById(R.id.menu_container), row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tellAFriendMailsTheAppAndWriteAReviewOpensItsStorePage() {
        // This registers a fake mail compose activity, so an ACTION_SEND intent of type
        // message/rfc822 resolves to an activity on the shadow package manager.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);

        Intent share = tap("Tell a Friend");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("message/rfc822", share.getType());
        assertEquals("Check out the Acme app", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is read as a CharSequence extra, and only its opening words are checked.
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("I use the Acme app"));

        Intent review = tap("Write a Review");
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The store page's id is the app's own package name, read from home.
        assertEquals("http://play.google.com/store/apps/details?id=" + home.getPackageName(), review.getDataString());
    }

    @Test
    public void socialAndWebRowsOpenTheirOwnPagesInTheAppsBrowser() throws Exception {
        // Each pair holds a row's text and its path under the site root; Gift Cards also carries a
        // query string.
        String[][] pages = {{"Facebook", "facebook"}, {"Twitter", "twitter"}, {"Instagram", "instagram"}, {"Pinterest", "pinterest"},
                {"YouTube", "youtube"}, {"Blog", "blog"}, {"Calendar of Events", "events"}, {"Gift Cards", "giftcards?source=app"},
                {"Grocery Delivery", "delivery"}};
        for (String[] page : pages) {
            // The intent each tap returns is launched as a browser activity, and its WebView's
            // last loaded URL is read through the shadow.
            Activity browser = AppDriver.launch(tap(page[0]));
            // The row text is the assertion message, so a failure names the row that opened the
            // wrong page.
            assertEquals(page[0], "https://www.acmemarkets.example/" + page[1],
                    shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        }
        // the BI log of the choice names the page it opened
        AppDriver.until(() -> server.logs().stream().anyMatch(l -> l.contains("acmemarkets.example/delivery")));
    }

    @Test
    public void thePharmacyRowOpensTheStorePageOfAnAppThatIsNotInstalled() {
        // No resolve info is registered for this package in this test, and the row ends on the
        // package's Play Store page.
        Intent store = tap("Pharmacy");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.acme.pharmacy", store.getDataString());
    }

    /** The clickable row that holds the text. */
    private static View row(ViewGroup group, String text) {
        // Parents are checked before their children, so a clickable container that holds the text
        // is returned ahead of the row inside it; null means no match anywhere below group.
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
