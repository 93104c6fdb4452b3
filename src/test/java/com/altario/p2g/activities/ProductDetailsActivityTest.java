/*
 * Checks the product details screen reached in three ways: from a row of a category's specials
 * list, from a deep link, and from the list-add buttons on a specials row. The server comes from
 * CircularPageViewActivityTest.startServer, and the circular landing is opened and closed through
 * the same class. openSpecials goes landing, then category row, then SpecialsActivity, and waits
 * until the list has rows. listOnServer asks the shopping list service for store 101's list and
 * waits on a one-element flag until the callback has filled the result. Tests on the list poll
 * that service until the expected entry appears.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A circular item's details, an item opened by a link, and adding a special to the list. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = CircularPageViewActivityTest.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // late answers (images, requests) reach this test's screens, not the next test's
        AppDriver.follow(null, 500);
        // The landing screens are closed while the server is still up, and the server stops last.
        CircularPageViewActivityTest.closeLandings();
        server.stop();
    }

    /** The specials of the category in that row of the landing. */
    private static Activity openSpecials(int row) throws Exception {
        // The category row's view is built straight from the adapter, because the list is never
        // laid out. performItemClick then gets that view, with the row number as both position and
        // id.
        Activity landing = CircularPageViewActivityTest.openLanding();
        ListView categories = (ListView) landing.findViewById(R.id.circular_page_view_category_list);
        categories.performItemClick(categories.getAdapter().getView(row, null, categories), row, row);
        Activity specials = AppDriver.follow(landing, SpecialsActivity.class);
        ListView list = (ListView) specials.findViewById(R.id.specials_list);
        // Rows arrive after an answer from the server, so this waits for a non-empty adapter.
        // Otherwise a test could click a row that does not yet exist.
        AppDriver.until(() -> list.getAdapter().getCount() > 0);
        return specials;
    }

    private static List<String> shown(Activity activity) {
        return AppDriver.texts(activity.findViewById(R.id.fragment_container), true);
    }

    private static String slide(Activity details) {
        // The slide counter reads as "n of m", that is, this item's place in the category and the
        // category's size.
        return ((TextView) details.findViewById(R.id.product_slide_count)).getText().toString();
    }

    @Test
    public void aSpecialsRowOpensItsDetailsAndTheArrowsPageThroughTheCategory() throws Exception {
        // The store must be chosen before the landing opens, so that the specials and later list
        // calls are store 101's.
        CircularPageViewActivityTest.selectStore("101");
        Activity specials = openSpecials(2);
        ListView list = (ListView) specials.findViewById(R.id.specials_list);
        // row 1 is the inline ad that the shipped settings put after the first item
        list.getAdapter().getView(2, null, list).performClick();
        Activity details = AppDriver.follow(specials, ProductDetailsActivity.class);

        // Adapter row 2 is the second item, because of the ad at row 1, so the counter reads 2 of
        // 2 in this two-item category.
        assertEquals("2 of 2", slide(details));
        assertTrue(shown(details).containsAll(Arrays.asList("Greek Yogurt", "32 oz tub, selected varieties", "Cheddar Cheese")));
        // The date three days ahead, in "EEE M/d" form, must not appear anywhere in the details.
        // The message says what a failure would mean.
        assertFalse("the end date shows as the price", shown(details).contains(AppDriver.day(3, "EEE M/d")));
        // The left arrow pages back to the first item of the same category.
        details.findViewById(R.id.product_left_slide).performClick();
        assertEquals("1 of 2", slide(details));
    }

    @Test
    public void aLinkToAnItemShowsItsDetails() throws Exception {
        CircularPageViewActivityTest.selectStore("101");
        // The link's path carries the product id, the circular id and the store id, and
        // ProductDetailsActivity is started from it directly without the landing.
        Activity details = AppDriver.start(AppDriver.linkIntent("acmecircular://app/product/7003/circular/5501/store/101"),
                ProductDetailsActivity.class);
        // Details load after the activity starts, so the test waits until the product name
        // appears.
        AppDriver.until(() -> shown(details).contains("Atlantic Salmon Fillet"));

        // An item opened by a link is shown on its own, with no category to page through.
        assertEquals("1 of 1", slide(details));
        assertTrue(shown(details).contains("Fresh, never frozen, per lb."));
    }

    @Test
    public void aSignedInShopperAddsASpecialToTheListAndRaisesItsQuantity() throws Exception {
        // Adding to the list needs a signed-in user, and RecipeDetailsActivityTest supplies the
        // sign-in.
        RecipeDetailsActivityTest.signIn();
        CircularPageViewActivityTest.selectStore("101");
        Activity specials = openSpecials(2);
        ListView list = (ListView) specials.findViewById(R.id.specials_list);
        // Adapter row 0 is the first item, before the ad. Its view is built once and kept, so the
        // clicks and the quantity read back all act on the same detached row.
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.productRow_add_to_list_button).performClick();
        // Each step is confirmed on the server list, not just on screen. The plus button raises
        // the quantity of the item already on the list to 2 rather than adding a second entry.
        AppDriver.until(() -> listOnServerHas("Cheddar Cheese x 1"));
        row.findViewById(R.id.productRow_plus_button).performClick();
        AppDriver.until(() -> listOnServerHas("Cheddar Cheese x 2"));

        assertEquals("2", ((TextView) row.findViewById(R.id.productRow_qty_button)).getText().toString());
    }

    /**
     * Turns any failure of the server read into an AssertionError, so that it can serve as a plain
     * boolean condition for AppDriver.until.
     */
    private static boolean listOnServerHas(String entry) {
        try {
            return listOnServer().contains(entry);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The circular items of the user's list as the shopping list service now holds it: "name x quantity". */
    private static List<String> listOnServer() throws Exception {
        List<String> out = new ArrayList<>();
        // A one-element array holds the flag, because the callback lambda can only capture
        // effectively final variables and must still be able to set it.
        boolean[] done = new boolean[1];
        // The error argument is not read. The result is cast to ShoppingList and only its items
        // are used.
        WSManagerShoppingListApi.getInstance().getShoppingListByStore("101", (result, error) -> {
            for (ShoppingListItem item : ((ShoppingList) result).getItems()) {
                // Only CircularItem entries are kept, formatted like "Cheddar Cheese x 2". Other
                // kinds of list item are skipped.
                if (item instanceof CircularItem) out.add(item.getName() + " x " + ((CircularItem) item).getAmount());
            }
            // The flag is set only after every item has been copied into out, so the wait below
            // returns a complete list.
            done[0] = true;
        });
        AppDriver.until(() -> done[0]);
        return out;
    }
}
