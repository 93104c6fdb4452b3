/*
 * Tests the product scanner, opened from the drawer's scan rows, by typing codes into its entry
 * field and confirming them instead of reading them with a camera. signIn creates an account
 * through UserManager, waits for success and then cold-starts again. row() finds a drawer entry by
 * its text. The tests check a product added to the device list and synced, a second scan sent to a
 * list whose id is known, the rating prompt earned by list adds, and a QR link opening
 * BrowserActivity. Each test gets a cold start and a fresh StubServer on the fixed port.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.p2g.fragments.CouponsListingFragmentTest;
import com.altario.p2g.fragments.ShoppingListFragmentTest;
import com.altario.p2g.fragments.dialogs.AppRatingDialogFragment;
import com.altario.stubserver.StubServer;
import com.altario.util.AppRatingConstants;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Scanning a product to the list and reading a QR code, from the drawer's scan rows,
 * and the rating prompt that list adds earn.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductScanActivityTest {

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
     * Creates a new account with fixed credentials, which signs the user in. The failure callback
     * records nothing, so only success sets the flag that the wait checks. The app is then
     * cold-started again, and the later assertions on signed-in behaviour show that the sign-in
     * survives it.
     */
    static void signIn() throws Exception {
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

    /** Opens the scanner from the drawer row of that title. */
    private static Activity openScanner(String row) throws Exception {
        // Starts from home, because the scan rows live in the drawer's menu_container.
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        row((ViewGroup) home.findViewById(R.id.menu_container), row).performClick();
        return AppDriver.follow(home, ProductScanActivity.class);
    }

    /** Types the code into the scanner's entry and confirms it, as the camera would read it. */
    private static void read(Activity scanner, String code) {
        // Relies on the entry being the first child of cameraLayout, holding an EditText at index
        // 0 and the confirm button at index 1. A change to that order breaks the casts here.
        ViewGroup camera = scanner.findViewById(R.id.cameraLayout);
        ViewGroup entry = (ViewGroup) camera.getChildAt(0);
        ((EditText) entry.getChildAt(0)).setText(code);
        ((Button) entry.getChildAt(1)).performClick();
    }

    @Test
    public void aScannedBarcodeShowsItsProductAndAddsItToTheList() throws Exception {
        signIn();
        Activity scanner = openScanner("Scan to List");

        read(scanner, "041000000011");
        View contentLayout = scanner.findViewById(R.id.contentLayout);
        // The product row appears only after the lookup for the code answers, so the test waits
        // for the name view to exist.
        AppDriver.until(() -> scanner.findViewById(R.id.productRow_productName) != null);

        assertTrue(AppDriver.texts(contentLayout, true).contains("Acme Farms Whole Milk"));
        assertEquals("1", ((Button) scanner.findViewById(R.id.productRow_qty_button)).getText().toString());
        // The toast is the signed-in text, confirming that signIn took effect.
        assertEquals(scanner.getString(R.string.scanned_product_signedIn_toast), ShadowToast.getTextOfLatestToast());
        // on the list kept on the device, which the list's next sync sends
        assertEquals(1, ApplicationDatabaseAdapter.getInstance().getProductByMwgId(10001).getAmount());

        // a second product, then the list, which syncs: each stays itself
        read(scanner, "041000020002");
        // The second product is stored locally under id 20002 before the test moves on to the
        // list.
        AppDriver.until(() -> ApplicationDatabaseAdapter.getInstance().getProductByMwgId(20002) != null);
        scanner.findViewById(R.id.nav_bar_btn_shopping_list).performClick();
        Activity list = AppDriver.follow(scanner, ShoppingListActivity.class);
        ExpandableListView items = list.findViewById(R.id.expandable_list);
        // A group count above zero means the list has loaded. The further 500 wait gives its sync
        // time to finish.
        AppDriver.until(() -> items.getExpandableListAdapter() != null && items.getExpandableListAdapter().getGroupCount() > 0);
        AppDriver.follow(list, 500);
        // The stored name is the short product name, which differs from the heading shown on the
        // scanner screen.
        assertEquals("Whole Milk", nameOf(10001));
        assertEquals("Gala Apples", nameOf(20002));
    }

    @Test
    public void aProductScannedTwiceToAKnownListIsListedWithItsSize() throws Exception {
        signIn();
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        // with the list opened once (its id known), a scan adds its product straight to the server's list
        home.findViewById(R.id.nav_bar_btn_shopping_list).performClick();
        Activity list = AppDriver.follow(home, ShoppingListActivity.class);
        // A non-empty ShoppingListId preference shows that the list id is now known.
        AppDriver.until(() -> !DataUtils.getAppPreferences().getString("ShoppingListId", "").isEmpty());
        row((ViewGroup) list.findViewById(R.id.menu_container), "Scan to List").performClick();
        Activity scanner = AppDriver.follow(list, ProductScanActivity.class);
        read(scanner, "041000000011");
        // Waits until the product is stored locally and its sync status reads 0 before scanning
        // again.
        AppDriver.until(() -> ApplicationDatabaseAdapter.getInstance().getProductByMwgId(10001) != null
                && ApplicationDatabaseAdapter.getInstance().getProductByMwgId(10001).getSyncStatus() == 0);
        // scanned again: a quantity update, which keeps the size
        read(scanner, "041000000011");
        // The second scan shows on the server list as quantity 2, still under the same name.
        AppDriver.until(() -> ShoppingListFragmentTest.serverListHolds("<Quantity>2</Quantity><Comments></Comments><Name>Whole Milk</Name>"));

        scanner.findViewById(R.id.nav_bar_btn_shopping_list).performClick();
        ExpandableListView items = AppDriver.follow(scanner, ShoppingListActivity.class).findViewById(R.id.expandable_list);
        AppDriver.until(() -> ShoppingListFragmentTest.shown(items).contains("Whole Milk"));
        List<String> texts = ShoppingListFragmentTest.shown(items);
        // In a list row, the size is the second text after the product's name.
        assertEquals(texts.toString(), "1 gal", texts.get(texts.indexOf("Whole Milk") + 2));
        // and its page too
        CouponsListingFragmentTest.row(items, "Whole Milk").performClick();
        // The list view's context is the ShoppingListActivity that follow returned, so it is used
        // as the screen the details open from.
        Activity details = AppDriver.follow((Activity) items.getContext(), ProductDetailsActivity.class);
        assertEquals("1 gal", ((TextView) details.findViewById(R.id.productDetails_size)).getText().toString());
    }

    private static String nameOf(long productId) {
        ProductItem product = ApplicationDatabaseAdapter.getInstance().getProductByMwgId(productId);
        // Gives null when no product is stored under that id, so callers compare names without
        // checking first.
        return product == null ? null : product.getName();
    }

    @Test
    public void afterEnoughAddsTheRatingDialogOpensTheStorePage() throws Exception {
        // with the app config's threshold at one, one list add earns the rating prompt, on any screen
        signIn();
        // RateAppRequiredActions is set to "1", so the single scan below reaches the threshold.
        ConfigurationManager.getInstance().setAppProperty("RateAppRequiredActions", "1");
        Activity scanner = openScanner("Scan to List");
        read(scanner, "041000000011");
        // Waits until the rating counter, bumped by the list add, allows a prompt on the default
        // screen.
        AppDriver.until(() -> AppRatingUtils.canRateOnScreen(scanner, AppRatingConstants.AppRatingEnumScreens.RATING_DEFAULT_CLASS));

        // Opens AboutActivity, a screen with no scan of its own, and finds the prompt there by the
        // dialog fragment's simple class name as its tag.
        Activity about = AppDriver.launch(new Intent(scanner, AboutActivity.class));
        DialogFragment rating = (DialogFragment) ((FragmentActivity) about).getSupportFragmentManager()
                .findFragmentByTag(AppRatingDialogFragment.class.getSimpleName());
        rating.getDialog().findViewById(R.id.rate).performClick();

        // The rate button starts an ACTION_VIEW intent for the store page, built from the app's
        // own package name.
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + about.getPackageName(), store.getDataString());
        // After rating once, the prompt is no longer allowed.
        assertFalse(AppRatingUtils.canRateOnScreen(about, AppRatingConstants.AppRatingEnumScreens.RATING_DEFAULT_CLASS));
    }

    @Test
    public void aQrCodeWithALinkOpensItInTheBrowser() throws Exception {
        // No sign-in is needed to read a QR code.
        Activity scanner = openScanner("QR Code Reader");

        read(scanner, "https://www.acmemarkets.example/weekly");

        // A link in a QR code opens BrowserActivity with the URL under "browser.URL" and
        // BrowserEnum.QR_CODE under "browser.Page".
        Intent browser = shadowOf(scanner).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.acmemarkets.example/weekly", browser.getStringExtra("browser.URL"));
        assertEquals(BrowserEnum.QR_CODE, browser.getSerializableExtra("browser.Page"));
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
