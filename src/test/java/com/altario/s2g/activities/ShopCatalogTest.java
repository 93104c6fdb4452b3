package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.s2g.business.CartManager;
import com.altario.scan.BarCodeScannerFragment;
import com.altario.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

/** Finding products in the shop and putting them in the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopCatalogTest {

    private StubServer server;
    private Shopper ann;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        ann = new Shopper(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the shop's drawer row with the text and follows the app to the target screen, which covers the shop's home. */
    static <T extends Activity> T open(Activity shop, String row, Class<T> target) throws Exception {
        Shopper.row(shop.findViewById(R.id.menu_container), row).performClick();
        return target.cast(Shopper.moveOn(shop, target));
    }

    /** Waits for the list to have rows and returns the texts of all its rows. */
    static List<String> rows(final ListView list) throws Exception {
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list), true));
        return texts;
    }

    /** Browse Categories drills down to a leaf, whose products are listed in stock; refine filters and sorts them. */
    @Test
    public void browsingCategoriesListsTheProductsOfTheLeaf() throws Exception {
        CategoriesBrowse browse = open(Shopper.enterShop(), "Browse Categories", CategoriesBrowse.class);
        ListView categories = (ListView) browse.findViewById(R.id.browse_categories_category_list);
        assertTrue(rows(categories).toString(), rows(categories).containsAll(Arrays.asList("Dairy & Eggs", "Produce", "Bakery")));

        click(categories, "Dairy & Eggs");
        AppDriver.until(() -> AppDriver.texts(categories, true).contains("Milk"));
        click(categories, "Milk");

        ProductListing listing = (ProductListing) AppDriver.follow(browse, ProductListing.class);
        final ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        List<String> products = rows(list);
        assertTrue(products.toString(), products.containsAll(Arrays.asList("Acme Farms Whole Milk", "Valley Skim Milk")));
        assertFalse(products.toString(), products.contains(listing.getString(R.string.mcProductCell_quantityButton_outOfStock_text)));

        listing.findViewById(R.id.title_bar_refine_layout).performClick();
        ExpandableListView filters = (ExpandableListView) listing.findViewById(R.id.browse_products_refine_view_filter_list);
        filters.expandGroup(0);
        tap(filters, "Acme Farms");
        listing.findViewById(R.id.browse_products_refine_view_sort_btn).performClick();
        tap((ListView) listing.findViewById(R.id.browse_products_refine_view_sort_list), "Price: low to high");
        listing.findViewById(R.id.browse_products_refine_view_apply_btn).performClick();
        AppDriver.until(() -> list.getAdapter().getCount() == 1);
        assertFalse(rows(list).contains("Valley Skim Milk"));
    }

    /** A search with several hits lists them. */
    @Test
    public void aSearchListsItsHits() throws Exception {
        Activity shop = Shopper.enterShop();
        Shopper.row(shop.getWindow().getDecorView(), "Search Products").performClick();
        ProductSearch search = (ProductSearch) AppDriver.follow(shop, ProductSearch.class);
        EditText text = (EditText) search.findViewById(R.id.product_search_text);
        text.setText("milk");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ProductListing listing = (ProductListing) AppDriver.follow(search, ProductListing.class);
        List<String> products = rows((ListView) listing.findViewById(R.id.browse_products_list));
        assertTrue(products.toString(), products.containsAll(Arrays.asList("Acme Farms Whole Milk", "Valley Skim Milk")));
        assertEquals("milk (2)", ((TextView) listing.findViewById(R.id.title_bar_product_item_total)).getText().toString());
    }

    /** A product put in the cart from its listing shows its nutrition facts on its page, not its price. */
    @Test
    public void aProductsPageShowsItsNutrition() throws Exception {
        ProductListing listing = milk(Shopper.enterShop());
        View row = skimMilkRow(listing);
        row.findViewById(R.id.browse_product_row_add_to_cart_button).performClick();
        AppDriver.until(() -> CartManager.getInstance().getPendingRequests() == 0);

        row.performClick();
        ViewGroup pages = (ViewGroup) AppDriver.follow(listing, ProductDetailsFragmentActivity.class).findViewById(R.id.product_details_view_pager);
        AppDriver.until(() -> nutrition(pages) != null);
        assertEquals("<table><tr><td>Calories</td><td>80</td></tr></table>", nutrition(pages));
    }

    /** + on a product page opened from the cart shows the new line total; a size change then goes through. */
    @Test
    public void plusAndASizeChangeOnAPageOpenedFromTheCart() throws Exception {
        ann.send("POST", "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":1}", 201);
        Cart cart = ShopCartTest.openCart("$3.49");
        tap((ListView) cart.findViewById(R.id.cart_list), "Acme Farms Whole Milk");
        Activity details = Shopper.moveOn(cart, ProductDetailsFragmentActivity.class);

        // the cart's 30 s poll is stopped: one landing between + and its answer can reload the cart, and
        // the page is then rebuilt from the cart as it was
        CartManager.getInstance().cancelRefreshTimer();
        details.findViewById(R.id.product_details_plus_button).performClick();
        // looked up each time: the cart summary that follows the answer makes the pager build its page anew
        AppDriver.until(() -> {
            TextView total = (TextView) details.findViewById(R.id.product_details_line_total);
            return total.isShown() && total.getText().toString().equals("$6.98");
        });
        details.findViewById(R.id.product_details_size_button).performClick();
        ListView sizes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 1);
        AppDriver.until(() -> !CartManager.getInstance().isEditingItem());
        // one line, of two of the 1/2 gal
        assertTrue(cart(), cart().contains("\"ItemCount\":\"2\"") && cart().matches("(?s).*\"ItemKey\":\"10002\",\"ItemType\".*\"Quantity\":2,.*"));
    }

    /** With both sizes of a product in the cart, each cart line opens its own size's page, also after going back. */
    @Test
    public void eachSizeInTheCartOpensItsOwnPage() throws Exception {
        ann.send("POST", "/cart", "{\"ItemKey\":\"10002\",\"Quantity\":2}", 201);
        ann.send("POST", "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":1}", 201);
        Cart cart = ShopCartTest.openCart("$7.87");
        ListView lines = (ListView) cart.findViewById(R.id.cart_list);

        assertEquals("$4.38", lineTotalOnItsPage(cart, lines, "Item price: $2.19"));
        assertEquals("$3.49", lineTotalOnItsPage(cart, lines, "Item price: $3.49"));
        assertEquals("$4.38", lineTotalOnItsPage(cart, lines, "Item price: $2.19"));
    }

    /** A listed product family with only its other size in the cart shows that line's size and quantity. */
    @Test
    public void aListedProductShowsItsOtherSizesCartLine() throws Exception {
        ann.send("POST", "/cart", "{\"ItemKey\":\"10002\",\"Quantity\":2}", 201);
        ListView list = (ListView) milk(Shopper.enterShop()).findViewById(R.id.browse_products_list);
        rows(list);
        View whole = row(list, "Acme Farms Whole Milk");

        assertEquals("1/2 gal", ((TextView) whole.findViewById(R.id.browse_product_row_sizes_button)).getText().toString());
        assertEquals("2", ((TextView) whole.findViewById(R.id.browse_product_row_qty_button)).getText().toString());
    }

    /** Taps the cart's line that shows the text, reads the line total on the page it opens, and goes back to the cart. */
    private static String lineTotalOnItsPage(Cart cart, ListView lines, String line) throws Exception {
        tap(lines, line);
        ProductDetailsFragmentActivity details = Shopper.moveOn(cart, ProductDetailsFragmentActivity.class);
        TextView total = (TextView) shownPage(details).findViewById(R.id.product_details_line_total);
        AppDriver.until(() -> total.getText().length() > 0);
        String shown = total.getText().toString();
        details.finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(cart);
        return shown;
    }

    /** An add of a product that the server's cart already holds refreshes the cart, without an ad's alert. */
    @Test
    public void anAddToAStaleCartRefreshesItWithoutAnAlert() throws Exception {
        ProductListing listing = milk(Shopper.enterShop());
        // put in the cart elsewhere, after the app loaded it
        ann.send("POST", "/cart", "{\"ItemKey\":\"10003\",\"Quantity\":1}", 201);
        skimMilkRow(listing).findViewById(R.id.browse_product_row_add_to_cart_button).performClick();

        AppDriver.until(() -> CartManager.getInstance().getSortedItems() != null
                && CartManager.getInstance().getSortedItems().stream().anyMatch(p -> p.getConfirmedQuantity() == 2));
        assertNotEquals(listing.getString(R.string.message_getAdProductsFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** - on a listed product that the cart holds one of takes it out; the product's page opens after it. */
    @Test
    public void minusOnAListedProductTakesItOutAndItsPageOpens() throws Exception {
        ProductListing listing = milk(Shopper.enterShop());
        View row = skimMilkRow(listing);
        row.findViewById(R.id.browse_product_row_add_to_cart_button).performClick();
        AppDriver.until(() -> CartManager.getInstance().getPendingRequests() == 0);

        row.findViewById(R.id.browse_product_row_minus_button).performClick();
        final TextView quantity = (TextView) row.findViewById(R.id.browse_product_row_qty_button);
        // the row folds its buttons away before it sends the removal
        AppDriver.until(() -> quantity.getText().toString().equals("0") && CartManager.getInstance().getPendingRequests() == 0);
        assertFalse(cart(), cart().contains("Skim"));
        row.performClick();
        AppDriver.follow(listing, ProductDetailsFragmentActivity.class);
    }

    /** Minus on the page of a listed product that the cart holds one of takes it out of the cart. */
    @Test
    public void minusOnAListedProductsPageTakesItOut() throws Exception {
        ann.send("POST", "/cart", "{\"ItemKey\":\"10003\",\"Quantity\":1}", 201);
        shownPage(skimMilksPage()).findViewById(R.id.product_details_minus_button).performClick();

        AppDriver.until(() -> CartManager.getInstance().getPendingRequests() == 0);
        assertFalse(cart(), cart().contains("Skim"));
    }

    /** A listed product's row opens its details. */
    @Test
    public void aListedProductOpensItsDetails() throws Exception {
        ProductListing listing = milk(Shopper.enterShop());
        ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        rows(list);
        list.getChildAt(0).performClick();

        Activity details = AppDriver.follow(listing, ProductDetailsFragmentActivity.class);
        final TextView name = (TextView) details.findViewById(R.id.product_details_name);
        AppDriver.until(() -> name.getText().toString().contains("Whole Milk"));
        View page = ((Fragment) ((ProductDetailsFragmentActivity) details).pagerAdapter.instantiateItem(
                ((ProductDetailsFragmentActivity) details).viewPager, 0)).getView();
        assertEquals("$3.49", ((TextView) page.findViewById(R.id.product_details_current_price)).getText().toString());
        TextView regular = (TextView) page.findViewById(R.id.product_details_regular_price);
        assertEquals("$3.99", regular.getText().toString());
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Fresh whole milk.", ((TextView) page.findViewById(R.id.product_details_description)).getText().toString());
        assertEquals("1 gal", ((TextView) page.findViewById(R.id.product_details_size_button)).getText().toString());
    }

    /** A product of two sizes is listed once, with its price and size; its sizes button switches the row to the other size, whose + changes that size's line alone. */
    @Test
    public void aListedProductsSizesButtonSwitchesItsRowToTheOtherSize() throws Exception {
        ProductListing listing = milk(Shopper.enterShop());
        ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        List<String> products = rows(list);
        assertEquals(products.toString(), 1, Collections.frequency(products, "Acme Farms Whole Milk"));
        List<String> shown = AppDriver.texts(row(list, "Acme Farms Whole Milk"), true);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("$3.49", "1 gal")));
        row(list, "Acme Farms Whole Milk").findViewById(R.id.browse_product_row_add_to_cart_button).performClick();
        AppDriver.until(() -> CartManager.getInstance().getPendingRequests() == 0 && cart().contains("\"ItemKey\":\"10001\""));

        row(list, "Acme Farms Whole Milk").findViewById(R.id.browse_product_row_sizes_button).performClick();
        ListView sizes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 1);
        View half = row(list, "Acme Farms Whole Milk");
        assertEquals("1/2 gal", ((TextView) half.findViewById(R.id.browse_product_row_sizes_button)).getText().toString());
        half.findViewById(R.id.browse_product_row_add_to_cart_button).performClick();
        AppDriver.until(() -> CartManager.getInstance().getPendingRequests() == 0 && cart().contains("\"ItemKey\":\"10002\""));
        row(list, "Acme Farms Whole Milk").findViewById(R.id.browse_product_row_plus_button).performClick();
        AppDriver.until(() -> cart().matches("(?s).*\"ItemKey\":\"10002\",\"ItemType\"((?!\"Id\").)*\"Quantity\":2,.*"));
        assertTrue(cart(), cart().matches("(?s).*\"ItemKey\":\"10001\",\"ItemType\"((?!\"Id\").)*\"Quantity\":1,.*"));
    }

    /** Add to Cart on a listed product, then +, puts two of it in the cart; its page takes notes. */
    @Test
    public void addAndPlusOnAListedProductPutTwoInTheCart() throws Exception {
        ProductListing listing = milk(Shopper.enterShop());
        View row = skimMilkRow(listing);
        View add = row.findViewById(R.id.browse_product_row_add_to_cart_button);
        assertTrue(add.isEnabled());

        add.performClick();
        AppDriver.until(() -> cart().contains("\"Quantity\":1"));
        row.findViewById(R.id.browse_product_row_plus_button).performClick();
        AppDriver.until(() -> cart().contains("\"Quantity\":2"));

        row.performClick();
        Activity details = AppDriver.follow(listing, ProductDetailsFragmentActivity.class);
        assertEquals(View.GONE, details.findViewById(R.id.product_details_sale_tag).getVisibility());
        details.findViewById(R.id.product_details_add_notes).performClick();
        details.findViewById(R.id.product_add_notes_ok_btn).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.product_add_notes_toolbar).getVisibility());
    }

    /** The page of a listed product in the cart shows its note, and a note typed there goes to the cart. */
    @Test
    public void aListedProductsPageShowsAndSavesItsNote() throws Exception {
        ann.send("POST", "/cart", "{\"ItemKey\":\"10003\",\"Quantity\":1,\"Notes\":\"Not dented\"}", 201);
        ProductDetailsFragmentActivity details = skimMilksPage();
        EditText notes = (EditText) shownPage(details).findViewById(R.id.product_details_add_notes);
        assertEquals("Not dented", notes.getText().toString());

        notes.performClick();
        notes.setText("Cold please");
        details.findViewById(R.id.product_add_notes_ok_btn).performClick();
        AppDriver.until(() -> cart().contains("\"Note\":\"Cold please\""));
    }

    /** Scrolling to the end of a listing of more than a page loads its next page. */
    @Test
    public void aLongListingLoadsItsNextPageOnScrolling() throws Exception {
        CategoriesBrowse browse = open(Shopper.enterShop(), "Browse Categories", CategoriesBrowse.class);
        ListView categories = (ListView) browse.findViewById(R.id.browse_categories_category_list);
        rows(categories);
        click(categories, "Bakery");
        ListView list = (ListView) Shopper.moveOn(browse, ProductListing.class).findViewById(R.id.browse_products_list);
        assertFalse(rows(list).contains("Valley Pita Bread"));

        // a finger dragging the list up, less than a row at a time
        AppDriver.until(() -> {
            list.scrollListBy(100);
            return list.getAdapter().getCount() >= 12;
        });
        assertTrue(rows(list).contains("Valley Pita Bread"));
    }

    /** Can't Find It? puts a described item of the shopper's own in the cart; product pages open after it. */
    @Test
    public void aDescribedItemGoesIntoTheCart() throws Exception {
        S2GFeaturedActivity shop = Shopper.enterShop();
        UserDefined form = open(shop, "Can't Find It?", UserDefined.class);
        ((EditText) form.findViewById(R.id.user_defined_description_editText)).setText("Birthday \"30\" candles");
        ((EditText) form.findViewById(R.id.user_defined_size_editText)).setText("1 box");

        form.findViewById(R.id.user_defined_add_to_cart_btn).performClick();

        AppDriver.until(() -> cart().contains("candles"));
        // as typed
        assertTrue(cart(), cart().contains("\"Name\":\"Birthday \\\"30\\\" candles\",\"Size\":\"1 box\""));

        ProductListing listing = milk(shop);
        ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        rows(list);
        list.getChildAt(0).performClick();
        AppDriver.follow(listing, ProductDetailsFragmentActivity.class);
    }

    /** A quantity typed in words is refused with the quantity alert, and nothing goes into the cart. */
    @Test
    public void aDescribedItemsQuantityInWordsIsRefused() throws Exception {
        UserDefined form = open(Shopper.enterShop(), "Can't Find It?", UserDefined.class);
        ((EditText) form.findViewById(R.id.user_defined_description_editText)).setText("Birthday candles");
        ((EditText) form.findViewById(R.id.user_defined_size_editText)).setText("1 box");
        ((EditText) form.findViewById(R.id.user_defined_qty_editText)).setText("two");

        form.findViewById(R.id.user_defined_add_to_cart_btn).performClick();

        assertEquals(form.getString(R.string.cantFindIt_quantityMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(cart(), cart().contains("candles"));
    }

    /** Past Purchases lists what earlier orders held. */
    @Test
    public void pastPurchasesListWhatWasOrdered() throws Exception {
        ann.placeOrder("10003");

        ProductListing listing = open(Shopper.enterShop(), "Past Purchases", ProductListing.class);

        assertEquals("PastPurchases", listing.getIntent().getStringExtra("ActivityContent"));
        assertTrue(rows((ListView) listing.findViewById(R.id.browse_products_list)).contains("Valley Skim Milk"));
    }

    /** An ad's app event with keywords lists the products that match them. */
    @Test
    public void anAdsKeywordsListTheirProducts() throws Exception {
        S2GFeaturedActivity shop = Shopper.enterShop();

        shop.onAppEvent("app", "k_key=milk&ad_origin_key=home");

        ProductListing listing = (ProductListing) AppDriver.follow(shop, ProductListing.class);
        assertEquals("ProductsFromAdLanding", listing.getIntent().getStringExtra("ActivityContent"));
        assertTrue(rows((ListView) listing.findViewById(R.id.browse_products_list)).contains("Valley Skim Milk"));
    }

    /** My Lists shows the saved lists; one opens with its products. */
    @Test
    public void aSavedListOpensWithItsProducts() throws Exception {
        String id = ann.send("POST", "/lists", "{\"Name\":\"Weekly\"}", 201).replaceAll("(?s).*?\"Id\":\"([^\"]+)\".*", "$1");
        ann.send("POST", "/cart", "{\"ItemKey\":\"10003\",\"Quantity\":1}", 201);
        ann.send("POST", "/lists/" + id, "{\"Items\":\"cart\"}", 204);
        Lists lists = open(Shopper.enterShop(), "My Lists", Lists.class);
        ListView saved = (ListView) lists.findViewById(R.id.my_lists_list);
        assertEquals(Arrays.asList("Weekly"), rows(saved));

        click(saved, "Weekly");

        ProductListing listing = (ProductListing) AppDriver.follow(lists, ProductListing.class);
        assertTrue(rows((ListView) listing.findViewById(R.id.browse_products_list)).contains("Valley Skim Milk"));
    }

    /** A scanned barcode opens that product's details. */
    @Test
    public void aScannedBarcodeOpensItsProduct() throws Exception {
        S2GFeaturedActivity shop = Shopper.enterShop();
        // a phone with a camera
        shadowOf(shop.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shop.findViewById(R.id.nav_bar_btn_scan).performClick();
        // taken off the started activities, as the test plays the scanner itself: else AppDriver (which launches the
        // last started first) can launch it again after the product's page that the scan opens, and wait for the page on top
        Intent scan;
        do {
            scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!scan.getComponent().getClassName().equals(ScanActivity.class.getName()));
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();

        // what the camera hands the scanner when it reads Skim Milk's barcode
        ((BarCodeScannerFragment) scanner.getSupportFragmentManager().getFragments().get(0)).onCodeRead("041000000013");
        shadowOf(shop).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Activity details = AppDriver.follow(shop, ProductDetailsFragmentActivity.class);
        final TextView name = (TextView) details.findViewById(R.id.product_details_name);
        AppDriver.until(() -> name.getText().toString().contains("Skim Milk"));
    }

    /** Opens Valley Skim Milk's page from the Milk listing. */
    private static ProductDetailsFragmentActivity skimMilksPage() throws Exception {
        ProductListing listing = milk(Shopper.enterShop());
        ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        rows(list);
        tap(list, "Valley Skim Milk");
        return Shopper.moveOn(listing, ProductDetailsFragmentActivity.class);
    }

    /** The view of the page that the details screen shows. */
    private static View shownPage(ProductDetailsFragmentActivity details) {
        return ((Fragment) details.pagerAdapter.instantiateItem(details.viewPager, details.viewPager.getCurrentItem())).getView();
    }

    /** Browses to the Milk category's products. */
    private static ProductListing milk(Activity shop) throws Exception {
        CategoriesBrowse browse = open(shop, "Browse Categories", CategoriesBrowse.class);
        final ListView categories = (ListView) browse.findViewById(R.id.browse_categories_category_list);
        rows(categories);
        click(categories, "Dairy & Eggs");
        AppDriver.until(() -> AppDriver.texts(categories, true).contains("Milk"));
        click(categories, "Milk");
        return Shopper.moveOn(browse, ProductListing.class);
    }

    /** The listing's row of Valley Skim Milk (in stock, not on sale), once the list has loaded. */
    private static View skimMilkRow(ProductListing listing) throws Exception {
        ListView list = (ListView) listing.findViewById(R.id.browse_products_list);
        rows(list);
        return row(list, "Valley Skim Milk");
    }

    /** What the product pages' nutrition views were given to show, if any. */
    private static String nutrition(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) pages.getChildAt(i).findViewById(R.id.product_details_nutritional_web_view)).getLastLoadDataWithBaseURL();
            if (shown != null) return shown.data;
        }
        return null;
    }

    private String cart() {
        try {
            return ann.send("GET", "/cart", null, 200);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The position of the list's row that shows the text. */
    static int position(ListView list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (AppDriver.texts(list.getAdapter().getView(position, null, list), true).contains(text)) return position;
        }
        throw new AssertionError("no row " + text);
    }

    /** The list's row that shows the text, as the adapter builds it now. */
    static View row(ListView list, String text) {
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** Taps the row of the list that shows the text, where the row itself takes the tap. */
    static void tap(ListView list, String text) {
        row(list, text).performClick();
    }

    /** Taps the row of the list that shows a text holding the given one. */
    static void click(ListView list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            for (String shown : AppDriver.texts(row, true)) {
                if (shown.contains(text)) {
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }
}
