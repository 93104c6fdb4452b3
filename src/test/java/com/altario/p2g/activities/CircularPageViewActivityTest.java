package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularData.p2g.data.Store;
import com.altario.beacon.network.proximity.NotificationIntentTest;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The weekly ad, its pages, and a circular page opened by a link or a notification. */
@RunWith(RobolectricTestRunner.class)
public class CircularPageViewActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = startServer();
        selectStore("101");
    }

    @After
    public void tearDown() throws Exception {
        // late answers (images, requests) reach this test's screens, not the next test's
        AppDriver.follow(null, 500);
        closeLandings();
        server.stop();
    }

    /** The stand-in server, once another build's tests have let go of its port. */
    static StubServer startServer() throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return StubServer.start(StubServer.PORT);
            } catch (IllegalStateException e) {
                if (tries == 20) throw e;
            }
        }
    }

    /** The store the user picked before (the store locator's job), kept over a new start of the app. */
    static void selectStore(String storeId) throws Exception {
        final boolean[] done = new boolean[1];
        StoreManager.getInstance().loadStoreDetails(storeId, new StoreDetailsDelegate() {
            @Override public void onStoreDetailsRetrieved(Store store) { done[0] = true; }
            @Override public void onStoreDetailsError() { }
        });
        AppDriver.until(() -> done[0]);
        AppDriver.coldStart();
    }

    @Test
    public void theWeeklyAdTileOpensTheLandingWithTheCircularAndItsCategories() throws Exception {
        Activity landing = openLanding();

        // the week's ad runs over today: from three days ago to three days ahead
        String run = "Valid " + AppDriver.day(-3, "MM/dd/yy") + " - " + AppDriver.day(3, "EEE M/d");
        assertEquals(Arrays.asList("Weekly Ad|" + run, "Bakery", "Dairy", "Meat & Seafood", "Pantry", "Produce"),
                rows((ListView) landing.findViewById(R.id.circular_page_view_category_list)));
        // the circular runs until after today: its cover carries the current circular's label
        assertEquals(View.VISIBLE, landing.findViewById(R.id.circular_preview_label).getVisibility());
    }

    private static final List<Activity> landings = new ArrayList<>();

    /**
     * Takes the landings of this test off the screen: the next test starts the app anew, and a
     * landing still drawn then would count the circulars of the new app's manager.
     */
    static void closeLandings() {
        for (Activity landing : landings) landing.getWindowManager().removeViewImmediate(landing.getWindow().getDecorView());
        landings.clear();
    }

    /** The landing of the store's weekly ad, reached from the home screen's tile. */
    static Activity openLanding() throws Exception {
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        row((ViewGroup) home.findViewById(R.id.quick_menu_container), "Weekly Ad").performClick();
        Activity landing = AppDriver.follow(home, CircularPageViewActivity.class);
        landings.add(landing);
        ListView list = (ListView) landing.findViewById(R.id.circular_page_view_category_list);
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return landing;
    }

    /** The landing's cover tapped, which shows the circular's pages and the first page's items. */
    private static Activity openPages() throws Exception {
        Activity activity = openLanding();
        tap(activity.findViewById(R.id.circulars_circularPage_imageView));
        AppDriver.until(() -> items(activity) != null && items(activity).getAdapter() != null);
        return activity;
    }

    @Test
    public void tappingTheCoverShowsItsPagesAndFlippingAPageListsThatPagesItems() throws Exception {
        Activity activity = openPages();
        assertEquals(Arrays.asList("Page 1 of 3 2 items on this page"), AppDriver.texts(activity.findViewById(R.id.handle_pull_page_number), true));
        assertEquals("Baby Spinach", rows(items(activity)).get(0).split("\\|")[0]);

        ((ViewPager) activity.findViewById(R.id.circular_full_page_pager)).setCurrentItem(1);
        AppDriver.until(() -> items(activity).getVisibility() == View.VISIBLE);

        assertEquals(Arrays.asList("Page 2 of 3 3 items on this page"), AppDriver.texts(activity.findViewById(R.id.handle_pull_page_number), true));
        assertEquals(Arrays.asList("Atlantic Salmon Fillet", "Chicken Breasts", "Greek Yogurt"), names(items(activity)));

        // a page's list has no inline ads: its third row opens the third item
        items(activity).getAdapter().getView(2, null, items(activity)).performClick();
        Activity details = AppDriver.follow(activity, ProductDetailsActivity.class);
        landings.add(details);
        assertEquals("3 of 3", ((TextView) details.findViewById(R.id.product_slide_count)).getText().toString());
    }

    /** Shown pages survive the system recreating the screen, as it does on a rotation. */
    @Test
    public void shownPagesSurviveTheScreenBeingRecreated() throws Exception {
        Activity activity = openPages();
        Bundle state = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, state);

        Activity again = Robolectric.buildActivity(CircularPageViewActivity.class, activity.getIntent()).setup(state).get();
        landings.add(again);
        // the restored pages load their items from the server again
        AppDriver.until(() -> AppDriver.texts(again.getWindow().getDecorView(), true).contains("Page 1 of 3 2 items on this page"));
    }

    @Test
    public void aCircularNotificationOpensItsPage() throws Exception {
        Activity activity = AppDriver.start(NotificationIntentTest.tapNotification(
                "{\"type\":\"circular\",\"targetId\":\"5501\",\"circularInfo\":{\"circularId\":\"5501\",\"pageNumber\":\"2\"}}"),
                CircularPageViewActivity.class);
        landings.add(activity);
        AppDriver.until(() -> items(activity) != null && items(activity).getAdapter() != null);

        assertEquals(Arrays.asList("Page 2 of 3 3 items on this page"), AppDriver.texts(activity.findViewById(R.id.handle_pull_page_number), true));
    }

    @Test
    public void aLinkToACircularPageOpensThatPageOfThatCircular() throws Exception {
        Activity activity = AppDriver.start(AppDriver.linkIntent("https://www.acmemarkets.example/circular?cir=5501&pagenumber=3"),
                CircularPageViewActivity.class);
        landings.add(activity);
        AppDriver.until(() -> items(activity) != null && items(activity).getAdapter() != null);

        assertEquals(Arrays.asList("Page 3 of 3 3 items on this page"), AppDriver.texts(activity.findViewById(R.id.handle_pull_page_number), true));
        assertEquals(Arrays.asList("Cheddar Cheese", "Penne Pasta", "Sourdough Loaf"), names(items(activity)));
    }

    /**
     * A tap on a view that ButterKnife binds: its listener lets one click through until the main
     * looper re-enables it, and a click at the end of an earlier test leaves that on a looper which
     * that test's end discarded.
     */
    private static void tap(View view) throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        view.performClick();
    }

    private static ListView items(Activity activity) {
        return (ListView) activity.findViewById(R.id.circular_page_view_item_list);
    }

    /** The first text of each row: the item's name. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (String row : rows(list)) out.add(row.split("\\|")[0]);
        return out;
    }

    /** The texts of each row of the list, headers included, as the list would show them scrolled. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join("|", AppDriver.texts(list.getAdapter().getView(i, null, list), true)));
        }
        return out;
    }

    /** The clickable row that holds the text. */
    static View row(ViewGroup group, String text) {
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
