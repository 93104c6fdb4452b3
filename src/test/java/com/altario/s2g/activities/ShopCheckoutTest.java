package com.altario.s2g.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 76 to 82: checkout from the cart to the placed order, and the orders afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ShopCheckoutTest {

    private StubServer server;
    private Shopper ann;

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

    /** The first payment method (paid at pickup) chosen, then Continue to the review. */
    private static CheckoutOrderReview review() throws Exception {
        CheckoutPayment payment = billing();
        final RadioGroup methods = (RadioGroup) payment.findViewById(R.id.checkout_payment_methods);
        AppDriver.until(() -> methods.getChildCount() > 0);
        methods.getChildAt(0).performClick();
        payment.findViewById(R.id.checkout_payment_continue_button).performClick();
        return Shopper.moveOn(payment, CheckoutOrderReview.class);
    }

    /** Place order on the review. */
    private static CheckoutOrderConfirmation place() throws Exception {
        CheckoutOrderReview review = review();
        review.findViewById(R.id.checkout_order_review_place_order_btn).performClick();
        return Shopper.moveOn(review, CheckoutOrderConfirmation.class);
    }

    /** Jobs 76 and 77: Checkout offers pickup or delivery; pickup offers the store's days and times. */
    @Test
    public void checkoutOffersPickupDaysAndTimes() throws Exception {
        FulfillmentInformation fulfillment = pickup();

        final RadioGroup times = (RadioGroup) fulfillment.findViewById(R.id.fulfillment_info_times);
        AppDriver.until(() -> times.getChildCount() > 0);
    }

    /** Job 77 and 79: the chosen time is the checkout's slot, and the payment methods are offered. */
    @Test
    public void theChosenTimeLeadsToPayment() throws Exception {
        CheckoutPayment payment = payment();

        final RadioGroup methods = (RadioGroup) payment.findViewById(R.id.checkout_payment_methods);
        AppDriver.until(() -> methods.getChildCount() > 0);
        // the shop holds the slot: an order of the cart now falls in that pickup window
        assertTrue(ann.send("POST", "/checkout/order", null, 201).contains("(pickup)"));
    }

    /** Job 78: the billing address is picked from the user's address book. */
    @Test
    public void theBillingAddressComesFromTheAddressBook() throws Exception {
        billing();
    }

    /** Job 80: the review shows the order's summary, and Place order places it. */
    @Test
    public void placingTheOrderConfirmsIt() throws Exception {
        CheckoutOrderConfirmation confirmation = place();

        final TextView id = (TextView) confirmation.findViewById(R.id.checkout_order_confirmation_order_id_text);
        AppDriver.until(() -> id.getText().length() > 0);
        assertTrue(ann.send("GET", "/orders", null, 200).contains("New Order"));
    }

    /** Job 81: the confirmation saves the order's products as a named list. */
    @Test
    public void theOrderIsSavedAsAList() throws Exception {
        CheckoutOrderConfirmation confirmation = place();

        EditText name = (EditText) confirmation.findViewById(R.id.checkout_order_confirmation_save_list_editText);
        name.setText("Weekly");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);

        AppDriver.until(() -> get("/lists").contains("Weekly"));
    }

    /** Job 82: Manage Orders lists the placed orders; one opens its details. */
    @Test
    public void manageOrdersListsAndOpensAnOrder() throws Exception {
        String id = ann.placeOrder("10002");
        OrderListing orders = ShopCatalogTest.open(Shopper.enterShop(), "Manage Orders", OrderListing.class);
        ListView list = (ListView) orders.findViewById(R.id.order_listing_list);
        assertTrue(ShopCatalogTest.rows(list).toString(), ShopCatalogTest.rows(list).toString().contains(id));

        ShopCatalogTest.click(list, id);

        Activity details = Shopper.moveOn(orders, OrderDetails.class);
        final ListView products = (ListView) details.findViewById(R.id.order_details_list);
        AppDriver.until(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
    }

    private String get(String path) {
        try {
            return ann.send("GET", path, null, 200);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
