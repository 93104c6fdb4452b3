/*
 * Checks the receipts flow for a signed-in user. setUp cold-starts the app, starts the StubServer,
 * signs in, opens the receipts list through the drawer's "Receipts" row and waits for its two
 * rows. open(date) clicks the row whose text holds a date and waits for the details screen to fill
 * in. The tests check the receipt list, a receipt's lines grouped by category, adding all lines to
 * the server list, and e-mailing a receipt.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The receipts list, a receipt's lines, adding them to the list, and e-mailing the receipt (signed in). */
@RunWith(RobolectricTestRunner.class)
public class ReceiptDetailsActivityTest {

    private StubServer server;
    private Activity receipts;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        RecipeDetailsActivityTest.signIn();
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        Lists.clickable(home.findViewById(R.id.menu_container), "Receipts").performClick();
        receipts = AppDriver.follow(home, ReceiptListingActivity.class);
        // The wait ends only when exactly two rows show, so any other count from the server keeps
        // it waiting.
        AppDriver.until(() -> Lists.rows(list()).size() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theReceiptsMenuListsTheUsersReceipts() {
        List<String> rows = Lists.rows(list());
        // The receipt for day offset -8 comes first and the one for -15 second, both checked in
        // "MMM dd" form.
        assertTrue(rows.toString(), rows.get(0).contains(AppDriver.day(-8, "MMM dd")) && rows.get(1).contains(AppDriver.day(-15, "MMM dd")));
    }

    @Test
    public void aReceiptShowsItsLinesByCategory() throws Exception {
        Activity details = open(AppDriver.day(-15, "MMM dd"));

        List<String> lines = Lists.rows((ExpandableListView) details.findViewById(R.id.receipt_details_expandableListView));
        // Joining all the rows with "|" lets one substring check cover every group and child row.
        assertTrue(lines.toString(), String.join("|", lines).contains("Honeycrisp Apples"));
        assertTrue(lines.toString(), String.join("|", lines).contains("Produce"));
    }

    @Test
    public void addAllPutsTheReceiptsLinesOnTheListOnTheServer() throws Exception {
        Activity details = open(AppDriver.day(-8, "MMM dd"));
        details.findViewById(R.id.receipt_details_add_all_button).performClick();
        // The success toast shows right after the click, before the server has confirmed anything,
        // so the server list is checked separately below.
        assertEquals(details.getString(R.string.receiptDetails_item_addToList_all_success), ShadowToast.getTextOfLatestToast());

        List<String> names = new ArrayList<>();
        // Each check fetches the list again, clearing the names first so earlier fetches do not
        // pile up. It stops once the last line is present, and the other check below reads the
        // same final fetch.
        AppDriver.until(() -> {
            names.clear();
            final ShoppingList[] onServer = new ShoppingList[1];
            // The store id comes from the StoreId preference, with an empty default.
            WSManagerShoppingListApi.getInstance().getShoppingListByStore(DataUtils.getAppPreferences().getString("StoreId", ""),
                    (result, error) -> onServer[0] = (ShoppingList) result);
            try {
                // This inner wait is wrapped in an AssertionError so the outer condition stays a
                // plain boolean.
                AppDriver.until(() -> onServer[0] != null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            for (ShoppingListItem item : onServer[0].getItems()) names.add(item.getName());
            return names.contains("Penne Pasta");
        });
        assertTrue(names.toString(), names.contains("Cheddar Cheese"));
    }

    @Test
    public void theReceiptIsEmailedToTheAddressGiven() throws Exception {
        Activity details = open(AppDriver.day(-15, "MMM dd"));
        // sl_manage_list_button opens the e-mail screen for this receipt.
        details.findViewById(R.id.sl_manage_list_button).performClick();
        Activity email = AppDriver.follow(details, EmailListActivity.class);
        ((EditText) email.findViewById(R.id.email_list_to)).setText("friend@example.com");
        email.findViewById(R.id.email_list_send_button).performClick();

        // The confirmation dialog appears only after sending finishes, so the test waits for it
        // before reading its message.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(email.getString(R.string.message_emailSent),
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
    }

    private ListView list() {
        return receipts.findViewById(R.id.receipts_list_view);
    }

    private Activity open(String date) throws Exception {
        // Clicks every row whose text holds the date, using the adapter's item id. follow then
        // takes the details screen that opens.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (Lists.rows(list()).get(i).contains(date)) {
                list().performItemClick(Lists.view(list(), i), i, list().getAdapter().getItemId(i));
            }
        }
        Activity details = AppDriver.follow(receipts, ReceiptDetailsActivity.class);
        // Details fill in after loading, and a non-empty date text marks that the receipt has
        // arrived.
        AppDriver.until(() -> ((TextView) details.findViewById(R.id.receipt_details_date)).getText().length() > 0);
        return details;
    }
}
