/*
 * Tests the digital coupon screens under Robolectric with a StubServer. They cover the coupon list
 * opened from the home drawer, its detail pages and arrows, clipping for a signed-in user, a
 * coupon notification, and a refine sort that survives a reload. openCoupons opens the list, waits
 * for its three coupons and lays it out with shadowLayout so its rows exist as child views. row
 * then finds a clickable row by its text, and openRefine opens the sort panel. signIn and row are
 * public and are used by other test classes.
 */
package com.altario.p2g.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.beacon.network.proximity.NotificationIntentTest;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.CouponsDetailActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.stubserver.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Digital coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponsListingFragmentTest {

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

    /**
     * Creates the account with the seed credentials and waits for success; a failure never sets
     * the flag. The closing cold start makes the next launch a new run that finds the stored
     * sign-in. Unlike RecipeDetailsActivityTest.signIn, it fetches no shopping list.
     */
    public static void signIn() throws Exception {
        User credentials = new User();
        credentials.setEmail("ann@example.com");
        credentials.setPassword("secret1");
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().createAccount(credentials, new UserAuthenticationDelegate() {
            @Override public void onAuthenticationSucceeded() { signedIn[0] = true; }
            @Override public void onAuthenticationFailed(UserError state, ErrorMessage error) { }
        });
        AppDriver.until(() -> signedIn[0]);
        AppDriver.coldStart();
    }

    /** Home, then the drawer's Coupons row; returns the loaded coupon list. */
    static ListView openCoupons() throws Exception {
        // Each call starts Home afresh, so a second call after a cold start reads the list again
        // from the server.
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        row((ViewGroup) home.findViewById(R.id.menu_container), "Coupons").performClick();
        Activity coupons = AppDriver.follow(home, CouponListingActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.coupons_list_view);
        // The adapter check comes first because the adapter can still be missing. A count of three
        // is what the pages "2 of 3" and "3 of 3" below rely on.
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // A ListView creates row views only when it is laid out, so without this row would find
        // nothing.
        shadowLayout(list);
        return list;
    }

    @Test
    public void theMenuOpensTheCouponList() throws Exception {
        ListView list = openCoupons();
        assertTrue(AppDriver.texts(list, true).toString(),
                AppDriver.texts(list, true).contains("Save $1.00 on Olympus Greek Yogurt"));
    }

    @Test
    public void aTappedCouponOpensItsDetailsAndTheArrowsTurnThePages() throws Exception {
        ListView list = openCoupons();
        // The list's context is the CouponListingActivity, which follow needs as the screen being
        // left.
        Activity coupons = (Activity) list.getContext();
        row(list, "Save $0.75 on Casa Italia Pasta").performClick();

        Activity details = AppDriver.follow(coupons, CouponsDetailActivity.class);
        View page = details.findViewById(R.id.fragment_container);
        // The pasta coupon is the second of three, and the right arrow turns to the third.
        assertTrue(AppDriver.texts(page, true).toString(), AppDriver.texts(page, true).contains("2 of 3"));
        details.findViewById(R.id.couponsDetail_rightNavigation_imageButton).performClick();
        AppDriver.follow(details, 300);
        assertTrue(AppDriver.texts(page, true).toString(), AppDriver.texts(page, true).contains("3 of 3"));
    }

    @Test
    public void aSignedInUserClipsACouponToTheCard() throws Exception {
        // signIn ends with a cold start, so it has to run before openCoupons starts Home.
        signIn();
        ListView list = openCoupons();
        Activity coupons = (Activity) list.getContext();
        View row = row(list, "Save $0.75 on Casa Italia Pasta");
        Button clip = (Button) row.findViewById(R.id.coupons_clipCoupon_button);
        // The coupon starts out unclipped.
        assertEquals("Clip", clip.getText().toString());
        clip.performClick();
        AppDriver.follow(coupons, 300);

        // the card holds it: a new listing reads it back from the server as clipped
        AppDriver.coldStart();
        ListView list2 = openCoupons();
        assertEquals("Clipped", ((Button) row(list2, "Save $0.75 on Casa Italia Pasta")
                .findViewById(R.id.coupons_clipCoupon_button)).getText().toString());
    }

    @Test
    public void aProximityCouponNotificationOpensThatCoupon() throws Exception {
        // as the proximity API sends it (see NotificationIntentTest)
        Activity details = AppDriver.start(NotificationIntentTest.tapNotification("{\"type\":\"coupon\",\"targetId\":\"8003\"}"),
                CouponsDetailActivity.class);
        View page = details.findViewById(R.id.fragment_container);
        // Waits until the page counter reaches the third page, the coupon with target id 8003.
        AppDriver.until(() -> AppDriver.texts(page, true).contains("3 of 3"));
        assertTrue(AppDriver.texts(page, true).toString(), AppDriver.texts(page, true).contains("Save $2.00 on Sea Catch Salmon"));
    }

    /** The list sorted "Brand: Z to A" in the refine panel keeps that order, and the panel its seven sorts, when the list loads again. */
    @Test
    public void aChosenSortStaysWhenTheListLoadsAgain() throws Exception {
        ListView list = openCoupons();
        Activity coupons = (Activity) list.getContext();
        ListView sorts = openRefine(coupons);
        // Checks only the box labelled with the wanted sort and leaves the other boxes as they
        // are.
        for (int i = 0; i < sorts.getAdapter().getCount(); i++) {
            CheckBox box = Lists.view(sorts, i).findViewById(R.id.checkBox);
            if (box.getText().toString().equals("Brand: Z to A")) box.performClick();
        }
        coupons.findViewById(R.id.refine_view_apply_btn).performClick();
        // Descending brand order puts the salmon coupon first; waiting for it shows the sort was
        // applied.
        AppDriver.until(() -> Lists.rows(list).get(0).contains("Sea Catch"));

        // the list loads again, as its Retry does
        ((CouponsListingFragment) ((FragmentActivity) coupons).getSupportFragmentManager()
                .findFragmentByTag(CouponsListingFragment.class.getSimpleName())).updateRefineState();
        // The rows are read only after the latest dialog is no longer showing.
        AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        List<String> rows = Lists.rows(list);
        // Of the three rows, salmon must still be first and pasta last, so the reload kept the
        // descending brand order.
        assertTrue(rows.toString(), rows.get(0).contains("Sea Catch") && rows.get(2).contains("Casa Italia"));
        // The panel must still offer all seven sorts after the reload.
        assertEquals(7, openRefine(coupons).getAdapter().getCount());
    }

    /** Opens the refine panel from the title bar; returns its list of sorts. */
    private static ListView openRefine(Activity coupons) throws Exception {
        // The wait checks each step because the sort list may be missing, have no adapter or be
        // empty right after the click. The view is looked up again afterwards because the lambda's
        // local is out of scope.
        coupons.findViewById(R.id.title_bar_refine_layout).performClick();
        AppDriver.until(() -> {
            ListView sorts = coupons.findViewById(R.id.refine_view_sort_list);
            return sorts != null && sorts.getAdapter() != null && sorts.getAdapter().getCount() > 0;
        });
        return coupons.findViewById(R.id.refine_view_sort_list);
    }

    static void shadowLayout(View v) {
        // Gives the view fixed bounds of 480 by 2000 pixels, so the list has room to create its
        // rows as children.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    /** The clickable row that holds the text. */
    public static View row(ViewGroup group, String text) {
        // Depth-first: a clickable child that holds the text is returned before its own children
        // are searched, so the outermost clickable match wins. The method returns null when
        // nothing matches.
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
