package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.s2g.business.OrderManager;
import com.altario.stubserver.StubServer;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Checkout from the cart to the placed order, and the orders afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ShopCheckoutTest {

    private StubServer server;
    private Shopper ann;
    /** The text of the time chosen in the time list. */
    private static String chosenTime;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        ann = new Shopper(server);
        ann.send("POST", "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":2}", 201);
        ann.send("POST", "/cart", "{\"ItemKey\":\"10003\",\"Quantity\":1}", 201);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the cart, Checkout, then Pickup on the fulfilment options. */
    private static FulfillmentInformation pickup() throws Exception {
        Cart cart = ShopCartTest.openCart();
        cart.findViewById(R.id.cart_proceed_checkout_btn).performClick();
        CheckoutFulfillmentOptions options = Shopper.moveOn(cart, CheckoutFulfillmentOptions.class);
        options.findViewById(R.id.fulfillment_options_pickup_btn).performClick();
        return Shopper.moveOn(options, FulfillmentInformation.class);
    }

    /** The pickup's first time chosen, then Continue to payment. */
    private static CheckoutPayment payment() throws Exception {
        FulfillmentInformation fulfillment = pickup();
        final RadioGroup times = (RadioGroup) fulfillment.findViewById(R.id.fulfillment_info_times);
        AppDriver.until(() -> times.getChildCount() > 0);
        times.getChildAt(0).performClick();
        chosenTime = ((TextView) times.getChildAt(0)).getText().toString();
        fulfillment.findViewById(R.id.fulfillment_info_continue_button).performClick();
        return Shopper.moveOn(fulfillment, CheckoutPayment.class);
    }

    /** On payment, the billing address picked from the address book. */
    private static CheckoutPayment billing() throws Exception {
        CheckoutPayment payment = payment();
        payment.findViewById(R.id.checkout_payment_billing_layout).performClick();
        AddressBook book = Shopper.moveOn(payment, AddressBook.class);
        ((ViewGroup) book.findViewById(R.id.multi_address_list)).getChildAt(0).performClick();
        CheckoutPayment again = Shopper.moveOn(book, CheckoutPayment.class);
        final TextView address = (TextView) again.findViewById(R.id.checkout_payment_billing_address);
        AppDriver.until(() -> address.getText().toString().contains("1 Main St"));
        return again;
    }

    /**
     * The payment method of that row chosen (0 paid at pickup, 1 by card), then Continue to the
     * review; a card is paid first on the vendor's page, with its Pay link.
     */
    private static CheckoutOrderReview review(int method) throws Exception {
        CheckoutPayment payment = chosen(method);
        payment.findViewById(R.id.checkout_payment_continue_button).performClick();
        if (method == 0) return Shopper.moveOn(payment, CheckoutOrderReview.class);
        PaymentVendor vendor = Shopper.moveOn(payment, PaymentVendor.class);
        WebView page = (WebView) vendor.findViewById(R.id.payment_webview);
        String html;
        try (Scanner in = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, html.replaceAll("(?s).*id=\"pay\" href=\"([^\"]*)\".*", "$1"));
        return Shopper.moveOn(vendor, CheckoutOrderReview.class);
    }

    /** On payment with its billing address, the payment method of that row chosen. */
    private static CheckoutPayment chosen(int method) throws Exception {
        CheckoutPayment payment = billing();
        final RadioGroup methods = (RadioGroup) payment.findViewById(R.id.checkout_payment_methods);
        AppDriver.until(() -> methods.getChildCount() > 0);
        methods.getChildAt(method).performClick();
        return payment;
    }

    /** Place order on the review, paid with the method of that row. */
    private static CheckoutOrderConfirmation place(int method) throws Exception {
        CheckoutOrderReview review = review(method);
        review.findViewById(R.id.checkout_order_review_place_order_btn).performClick();
        return Shopper.moveOn(review, CheckoutOrderConfirmation.class);
    }

    /** Checkout offers pickup or delivery; delivery to an address of the address book offers its days and times, then payment. */
    @Test
    public void checkoutOffersDeliveryDaysAndTimes() throws Exception {
        Cart cart = ShopCartTest.openCart();
        cart.findViewById(R.id.cart_proceed_checkout_btn).performClick();
        CheckoutFulfillmentOptions options = Shopper.moveOn(cart, CheckoutFulfillmentOptions.class);
        options.findViewById(R.id.fulfillment_options_delivery_btn).performClick();
        FulfillmentInformation fulfillment = Shopper.moveOn(options, FulfillmentInformation.class);
        final TextView address = (TextView) fulfillment.findViewById(R.id.fulfillment_info_address);
        AppDriver.until(() -> address.getText().length() > 0);
        fulfillment.findViewById(R.id.fulfillment_info_address_layout).performClick();
        AddressBook book = Shopper.moveOn(fulfillment, AddressBook.class);
        // ann's 1 Main St, New York, NY 10001, where the store delivers
        ((ViewGroup) book.findViewById(R.id.multi_address_list)).getChildAt(0).performClick();
        FulfillmentInformation delivery = Shopper.moveOn(book, FulfillmentInformation.class);

        final RadioGroup times = (RadioGroup) delivery.findViewById(R.id.fulfillment_info_times);
        AppDriver.until(() -> times.getChildCount() > 0);
        times.getChildAt(0).performClick();
        delivery.findViewById(R.id.fulfillment_info_continue_button).performClick();
        Shopper.moveOn(delivery, CheckoutPayment.class);
    }

    /** The chosen time is the checkout's slot, and the payment methods are offered. */
    @Test
    public void theChosenTimeLeadsToPayment() throws Exception {
        CheckoutPayment payment = payment();

        final RadioGroup methods = (RadioGroup) payment.findViewById(R.id.checkout_payment_methods);
        AppDriver.until(() -> methods.getChildCount() > 0);
        // the shop holds the slot: an order of the cart now falls in that pickup window
        assertTrue(ann.send("POST", "/checkout/order", null, 201).contains("(pickup)"));
    }

    /** The billing address is picked from the user's address book; a new address is added to it and picked. */
    @Test
    public void theBillingAddressComesFromTheAddressBook() throws Exception {
        CheckoutPayment payment = billing();
        payment.findViewById(R.id.checkout_payment_billing_layout).performClick();
        AddressBook book = Shopper.moveOn(payment, AddressBook.class);
        book.findViewById(R.id.multi_address_add_new_address_layout).performClick();
        AddressActivity form = Shopper.moveOn(book, AddressActivity.class);
        type(form, R.id.add_new_address_first_name_et, "Ann");
        type(form, R.id.add_new_address_last_name_et, "Shopper");
        type(form, R.id.add_new_address_street1_et, "5 River Rd");
        type(form, R.id.add_new_address_city_et, "Hoboken");
        type(form, R.id.add_new_address_zipcode_et, "07030");
        type(form, R.id.add_new_address_phone1_et, "201-555-0100");
        form.findViewById(R.id.add_new_address_state_et).performClick();
        ListView states = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int nj = 0;
        while (!states.getAdapter().getItem(nj).toString().startsWith("NJ")) nj++;
        states.performItemClick(states, nj, nj);
        form.findViewById(R.id.add_new_address_save_btn).performClick();

        CheckoutPayment again = Shopper.moveOn(form, CheckoutPayment.class);
        final TextView address = (TextView) again.findViewById(R.id.checkout_payment_billing_address);
        AppDriver.until(() -> address.getText().toString().contains("5 River Rd\nHoboken, NJ, 07030\n201-555-0100"));
    }

    /** Paid by card, the review shows the order's summary with the chosen time, and Place order places it. */
    @Test
    public void placingTheOrderConfirmsIt() throws Exception {
        CheckoutOrderReview review = review(1);
        String day = ((TextView) review.findViewById(R.id.checkout_order_review_day_tv)).getText().toString();
        assertTrue(day, day.endsWith(", " + chosenTime));
        review.findViewById(R.id.checkout_order_review_place_order_btn).performClick();
        CheckoutOrderConfirmation confirmation = Shopper.moveOn(review, CheckoutOrderConfirmation.class);

        final TextView id = (TextView) confirmation.findViewById(R.id.checkout_order_confirmation_order_id_text);
        AppDriver.until(() -> id.getText().length() > 0);
        assertTrue(ann.send("GET", "/orders", null, 200).contains("New Order"));
    }

    /** An order that can no longer be placed is refused with one alert. */
    @Test
    public void aRefusedOrderShowsOneAlert() throws Exception {
        CheckoutOrderReview review = review(0);
        AppDriver.until(() -> OrderManager.getInstance().getOrder() != null);
        String order = (String) OrderManager.getInstance().getOrder().getAttributes().get("self");
        // placed and cancelled elsewhere meanwhile
        ann.send("DELETE", order, null, 204);
        ann.send("DELETE", order, null, 204);

        review.findViewById(R.id.checkout_order_review_place_order_btn).performClick();

        AppDriver.until(() -> refusals() > 0);
        assertEquals(1, refusals());
    }

    private static long refusals() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && "This order can no longer be changed".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    /** A summary that could not be loaded is loaded again by Retry, and no order is placed. */
    @Test
    public void retryLoadsAFailedSummaryAgain() throws Exception {
        CheckoutPayment payment = chosen(0);
        // the cart emptied elsewhere meanwhile
        ann.send("DELETE", "/cart", null, 204);
        payment.findViewById(R.id.checkout_payment_continue_button).performClick();
        CheckoutOrderReview review = Shopper.moveOn(payment, CheckoutOrderReview.class);
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your cart is empty".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        ann.send("POST", "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":2}", 201);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TextView total = (TextView) review.findViewById(R.id.checkout_order_review_place_order_estimated_total);
        AppDriver.until(() -> total.getText().toString().contains("$"));
        assertFalse(ann.send("GET", "/orders", null, 200).contains("New Order"));
    }

    /** The confirmation saves the order's products as a named list; a list without a name is refused first. */
    @Test
    public void theOrderIsSavedAsAList() throws Exception {
        CheckoutOrderConfirmation confirmation = place(0);

        EditText name = (EditText) confirmation.findViewById(R.id.checkout_order_confirmation_save_list_editText);
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        final AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name the list", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> !refused.isShowing());
        name.setText("Weekly");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);

        AppDriver.until(() -> get("/lists").contains("Weekly"));
        final TextView saved = (TextView) confirmation.findViewById(R.id.checkout_order_confirmation_save_list_success_text);
        AppDriver.until(() -> saved.isShown());
        assertTrue(saved.getText().toString(), saved.getText().toString().contains("Weekly"));
    }

    /** Manage Orders lists the placed orders; one opens its details, where it is cancelled, and the list shows it so. */
    @Test
    public void manageOrdersListsOpensAndCancelsAnOrder() throws Exception {
        String id = ann.placeOrder("10002");
        OrderListing orders = ShopCatalogTest.open(Shopper.enterShop(), "Manage Orders", OrderListing.class);
        ListView list = (ListView) orders.findViewById(R.id.order_listing_list);
        assertTrue(ShopCatalogTest.rows(list).toString(), ShopCatalogTest.rows(list).toString().contains(id));

        ShopCatalogTest.click(list, id);

        Activity details = Shopper.moveOn(orders, OrderDetails.class);
        final ListView products = (ListView) details.findViewById(R.id.order_details_list);
        AppDriver.until(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
        assertTrue(ShopCatalogTest.rows(products).contains("Valley Skim Milk"));

        details.findViewById(R.id.order_details_cancel_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> details.isFinishing());
        // Android resumes the listing under the finished details
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(orders);
        AppDriver.until(() -> AppDriver.texts(list.getAdapter().getView(0, null, list), true).contains("Cancelled"));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String get(String path) {
        try {
            return ann.send("GET", path, null, 200);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
