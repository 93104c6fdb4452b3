/*
 * Tests the shopping-list screens against the stub server, with the seed user signed in by setUp.
 * Most tests add a free-text item through home's "+" screen and open the list from the nav bar.
 * They wait until the list's adapter has groups, then read the laid-out texts through shown. The
 * server's copy of the list is checked with plain HTTP GETs through serverList. serverList,
 * serverListHolds and shown are public static, so they can be called from outside this class.
 */
package com.altario.p2g.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.p2g.activities.AddTextItemActivity;
import com.altario.p2g.activities.ClippedCouponsActivity;
import com.altario.p2g.activities.EmailListActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.stubserver.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The shopping list of the signed-in seed user. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        // signIn runs after the server is started, so anything it sends reaches a bound port.
        CouponsListingFragmentTest.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the server holds for the user's list (as the list request answers it). */
    public static String serverList() throws Exception {
        String user = "/shoppinglists/user/6f1c2a3e-0000-4000-8000-000000000001";
        String lists = get(user);
        // (?s) lets the dot also match newlines; the lazy prefix stops at the first <Id>, and the
        // group captures up to the next '<'. For example "<Lists><Id>7</Id>..." gives "7". If the
        // response has no <Id>, replaceAll leaves it whole and the entire response is used as the
        // id.
        String id = lists.replaceAll("(?s).*?<Id>([^<]*)</Id>.*", "$1");
        return get(user + "/list/" + id + "/storeid/101");
    }

    /** Whether the server's list holds the text now; false while it can't be read. */
    public static boolean serverListHolds(String text) {
        try {
            // A failed or unreadable request counts as "not yet", so polling with AppDriver.until
            // keeps going instead of throwing.
            return serverList().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    private static String get(String path) throws Exception {
        // A 4xx or 5xx status makes getInputStream throw an IOException, which the callers pass on
        // or turn into false.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Home's nav-bar "+", a typed name and Add. */
    private Activity addTextItem(String name) throws Exception {
        // Each call starts a new home activity from the launcher intent.
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        home.findViewById(R.id.nav_bar_btn_add_to_list).performClick();
        Activity add = AppDriver.follow(home, AddTextItemActivity.class);
        ((EditText) add.findViewById(R.id.add_free_text_item_name_field)).setText(name);
        add.findViewById(R.id.add_free_text_item_addButton).performClick();
        AppDriver.follow(add, 500);
        // The add screen is returned so that callers can go on from its nav bar.
        return add;
    }

    /** The nav-bar list button; returns the list once loaded. */
    private ExpandableListView openList(Activity from) throws Exception {
        from.findViewById(R.id.nav_bar_btn_shopping_list).performClick();
        Activity list = AppDriver.follow(from, ShoppingListActivity.class);
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.expandable_list);
        // The adapter is checked for null before its groups are counted, because it may not be set
        // yet.
        AppDriver.until(() -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() > 0);
        AppDriver.follow(list, 500);
        return view;
    }

    public static List<String> shown(View v) {
        // The view is laid out before its texts are read, because list views create their row
        // views only during layout.
        CouponsListingFragmentTest.shadowLayout(v);
        return AppDriver.texts(v, true);
    }

    @Test
    public void aFreeTextItemIsAddedToTheList() throws Exception {
        addTextItem("Oat Milk");

        // The toast carries the list's item count after the add, here (1).
        assertEquals("Oat Milk added to list (1)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListSyncsItsItemsAndShowsTheClippedCouponsAndPoints() throws Exception {
        Activity add = addTextItem("Oat Milk");
        ExpandableListView list = openList(add);
        List<String> texts = shown(list);
        // The item's name is expected two entries after its group header; if "Other" is missing,
        // indexOf gives -1 and get(1) is checked instead. Printing the texts as the message shows
        // the whole list on failure.
        assertEquals(texts.toString(), "Oat Milk", texts.get(texts.indexOf("Other") + 2));
        assertTrue(texts.toString(), texts.contains("Save $2.00 on Sea Catch Salmon"));
        assertTrue(texts.toString(), texts.contains("240 points"));
        assertTrue(serverList().contains("<Name>Oat Milk</Name>"));
    }

    /** The clickable row that holds the text, in the list laid out. */
    private static View rowOf(ExpandableListView list, String text) {
        // shown is called only to lay the list out; its result is dropped.
        shown(list);
        return CouponsListingFragmentTest.row(list, text);
    }

    @Test
    public void aCheckedItemMovesToCheckedOff() throws Exception {
        ExpandableListView list = openList(addTextItem("Oat Milk"));

        rowOf(list, "Oat Milk").findViewById(R.id.shoppingList_checkItem_button).performClick();
        // The main looper is advanced 600 ms, so the work that the check button scheduled runs
        // before the list is read again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        List<String> texts = shown(list);
        // The same two-after-the-header rule applies under "Checked Off", and the "Other" group is
        // gone once its only item has moved.
        assertEquals(texts.toString(), "Oat Milk", texts.get(texts.indexOf("Checked Off") + 2));
        assertFalse(texts.toString(), texts.contains("Other"));
    }

    @Test
    public void theItemDetailsChangeTheQuantityOnTheServer() throws Exception {
        ExpandableListView list = openList(addTextItem("Oat Milk"));

        rowOf(list, "Oat Milk").performClick();
        // The list's context is the activity that hosts it, which is used here as the screen to
        // follow from.
        Activity details = AppDriver.follow((Activity) list.getContext(), ProductDetailsActivity.class);
        details.findViewById(R.id.product_details_plus_button).performClick();
        AppDriver.follow(details, 500);

        // The server is polled until the item's quantity reads 2 after one tap on plus.
        AppDriver.until(() -> serverListHolds("<Quantity>2</Quantity>"));
    }

    @Test
    public void clearAllEmptiesTheListHereAndOnTheServer() throws Exception {
        ExpandableListView list = openList(addTextItem("Oat Milk"));
        Activity screen = (Activity) list.getContext();

        screen.findViewById(R.id.sl_manage_list_button).performClick();
        AppDriver.follow(screen, 300);
        screen.findViewById(R.id.shoppingList_deleteAllItems_button).performClick();
        AppDriver.follow(screen, 1000);

        assertFalse(shown(list).contains("Oat Milk"));
        // The server is read once, with no polling, so it relies on the 1000 ms follow above.
        assertFalse(serverList().contains("Oat Milk"));
    }

    @Test
    public void theListIsEmailedFromTheManagePane() throws Exception {
        ExpandableListView list = openList(addTextItem("Oat Milk"));
        Activity screen = (Activity) list.getContext();

        screen.findViewById(R.id.sl_manage_list_button).performClick();
        AppDriver.follow(screen, 300);
        screen.findViewById(R.id.shoppingList_emailList_button).performClick();
        Activity email = AppDriver.follow(screen, EmailListActivity.class);
        ((EditText) email.findViewById(R.id.email_list_to)).setText("friend@example.com");
        email.findViewById(R.id.email_list_send_button).performClick();
        // This waits for any alert dialog, then compares its message with the app's emailSent
        // string.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(email.getString(R.string.message_emailSent), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theClippedCouponsLinkShowsOnlyTheCoupons() throws Exception {
        addTextItem("Oat Milk");
        // A site link carrying filter=couponsonly is opened straight into ClippedCouponsActivity.
        Activity clipped = AppDriver.start(AppDriver.linkIntent("https://www.acmemarkets.example/shoppinglist/list?filter=couponsonly"),
                ClippedCouponsActivity.class);
        ExpandableListView list = (ExpandableListView) clipped.findViewById(R.id.expandable_list);
        AppDriver.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        AppDriver.follow(clipped, 500);

        List<String> texts = shown(list);
        assertTrue(texts.toString(), texts.contains("Save $2.00 on Sea Catch Salmon"));
        assertFalse(texts.toString(), texts.contains("Oat Milk"));
    }

    @Test
    public void theRefineBarFiltersTheListToCoupons() throws Exception {
        ExpandableListView list = openList(addTextItem("Oat Milk"));
        Activity screen = (Activity) list.getContext();

        screen.findViewById(R.id.title_bar_refine_layout).performClick();
        AppDriver.follow(screen, 300);
        ListView facets = (ListView) screen.findViewById(R.id.refine_view_filter_list);
        shown(facets);
        // The facet rows exist only after shown has laid them out; only the box whose text is
        // "Coupons" is clicked. Each row is assumed to hold a CheckBox with the id checkBox.
        for (int i = 0; i < facets.getChildCount(); i++) {
            CheckBox box = (CheckBox) facets.getChildAt(i).findViewById(R.id.checkBox);
            if (box.getText().toString().equals("Coupons")) box.performClick();
        }
        screen.findViewById(R.id.refine_view_apply_btn).performClick();
        AppDriver.follow(screen, 500);

        List<String> texts = shown(list);
        assertTrue(texts.toString(), texts.contains("Save $2.00 on Sea Catch Salmon"));
        assertFalse(texts.toString(), texts.contains("Oat Milk"));
    }
}
