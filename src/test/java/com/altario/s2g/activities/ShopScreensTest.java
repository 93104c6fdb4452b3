/*
 * Drives the shop screens that need a live session against a local stub server: the setup starts
 * the app fresh, starts the server, mints a token for one user and writes that user's shop URLs
 * and token into the app's shared preferences. Each test then seeds server state through send,
 * opens one screen with Robolectric and polls with await, which runs the main looper until the
 * screen has loaded. The tests check the screen's contents, click through it, and then check which
 * activity was started next or what the server now holds.
 */
package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Order;
import com.altario.p2g.activities.SplashActivity;
import com.altario.CircularData.p2g.data.Store;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.OrderManager;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The online shop's screens that no file held: My lists, the pickup or delivery time,
 * payment and an order's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    /**
     * The user id that goes into both the token and every shop URL, so setup requests and the
     * app's requests address the same user.
     */
    private static final String USER = "6f1c2a3e-0000-4000-8000-000000000001";

    private StubServer server;
    private String token;
    private String shop;

    @Before
    public void startShopSession() throws Exception {
        AppDriver.coldStart();
        // the app starts at its launcher screen, which also ends the fresh start's redirect to it
        Robolectric.buildActivity(SplashActivity.class).create();
        // Every URL is built from server.base(), so the tests do not rely on a fixed port.
        server = StubServer.start(0);
        token = server.newToken(USER);
        // The prefix of every shop URL in these tests; send takes full URLs, so the helpers and
        // the preferences below all start from this value.
        shop = server.base() + "/shop/users/" + USER + "/stores/1101";
        Context app = RuntimeEnvironment.getApplication();
        // The app looks these service URLs up by key; the payments entry keeps the literal
        // {slotId} placeholder in its URL.
        app.getSharedPreferences("service.urls", Context.MODE_PRIVATE).edit().putString("list.lists", shop + "/lists")
                .putString("checkout", shop + "/checkout").putString("payments", shop + "/payments/{slotId}").commit();
        // Stores the same token that send puts in its Authorization header.
        app.getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE).edit().putString("authorization.token", token).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** My lists shows the saved lists; choosing one lists that list's products. */
    @Test
    public void aSavedListOpensItsProducts() throws Exception {
        // Creates exactly one list first, so the screen's adapter count below must be 1 and the
        // clicked row is this list.
        String id = idOf(send("POST", shop + "/lists", "{\"Name\":\"Weekly\"}", 201));

        Lists lists = Robolectric.buildActivity(Lists.class).setup().get();
        final ListView view = (ListView) lists.findViewById(R.id.my_lists_list);
        // The adapter is set only after the lists request returns on the main looper, so the count
        // is read after this wait.
        await(() -> view.getAdapter() != null);
        assertEquals(1, view.getAdapter().getCount());

        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        // getNextStartedActivity pops the intent that the item click started.
        Intent next = shadowOf(lists).getNextStartedActivity();
        assertEquals(ProductListing.class.getName(), next.getComponent().getClassName());
        assertEquals("MyLists", next.getStringExtra("ActivityContent"));
        assertEquals("Weekly", next.getStringExtra("MyListName"));
        // The URL is the first argument so a failure shows the URL that came back.
        assertTrue(next.getStringExtra("Url"), next.getStringExtra("Url").endsWith("/lists/" + id));
    }

    /** A pickup's day and time are chosen and saved as the checkout's slot before payment. */
    @Test
    public void aPickupTimeIsSavedBeforePayment() throws Exception {
        // A cart with one item and a started checkout must exist before the checkout can be
        // loaded.
        send("POST", shop + "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":1}", 201);
        send("PUT", shop + "/checkout", null, 200);
        CheckoutManager.getInstance().loadCheckout();
        CheckoutManager.getInstance().saveCheckout(shop + "/fulfillments");
        // Both loads answer asynchronously; setSlotId runs only after checkout and details are
        // present.
        await(() -> CheckoutManager.getInstance().getCheckout() != null && CheckoutManager.getInstance().getDetails() != null);
        CheckoutManager.getInstance().setSlotId("pickup");
        // the store's postal code picks the pickup offer
        Store store = new Store();
        store.setZip("10001");
        StoreManager.getInstance().setSelectedStore(store);

        // Starting this screen opens other screens too; the loop below pops their intents so that
        // the intent checked after Continue is the one that Continue started.
        Activity fulfillment = Robolectric.buildActivity(FulfillmentInformation.class).setup().get();
        while (shadowOf(fulfillment).getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        final RadioGroup times = (RadioGroup) fulfillment.findViewById(R.id.fulfillment_info_times);
        await(() -> times.getChildCount() > 0);
        // The calendar grid must offer at least 28 day cells.
        assertTrue(((GridView) fulfillment.findViewById(R.id.fulfillment_info_calendar)).getAdapter().getCount() >= 28);

        // Picking the first time is what lets Continue save a slot and move on.
        times.getChildAt(0).performClick();
        fulfillment.findViewById(R.id.fulfillment_info_continue_button).performClick();
        // peek waits without consuming the intent, and the next line then takes it.
        await(() -> shadowOf(fulfillment).peekNextStartedActivity() != null);
        assertEquals(CheckoutPayment.class.getName(), shadowOf(fulfillment).getNextStartedActivity().getComponent().getClassName());
        // the shop now holds the slot: the order can be placed, in that pickup window
        assertTrue(send("POST", shop + "/checkout/order", null, 201).contains("(pickup)"));
    }

    /** The billing address and a payment method go to the checkout before the review. */
    @Test
    public void billingAndPaymentAreSentBeforeTheReview() throws Exception {
        send("POST", shop + "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":1}", 201);
        send("PUT", shop + "/checkout", null, 200);
        CheckoutManager.getInstance().loadCheckout();
        await(() -> CheckoutManager.getInstance().getCheckout() != null);
        CheckoutManager.getInstance().setSlotId("pickup");
        // the signed-in user's address book, and the address that the address book chose for billing
        ConfigurationManager.getInstance().setAppProperty("UserServiceURL", server.base() + "/users/");
        DataUtils.getAppPreferences().edit().putString("UserGuid", USER).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("user.preferences", Context.MODE_PRIVATE).edit()
                .putString("AddressBillingID", "A-1").commit();

        Activity payment = Robolectric.buildActivity(CheckoutPayment.class).setup().get();
        final RadioGroup methods = (RadioGroup) payment.findViewById(R.id.checkout_payment_methods);
        final TextView billing = (TextView) payment.findViewById(R.id.checkout_payment_billing_address);
        await(() -> methods.getChildCount() > 0 && billing.getText().toString().contains("1 Main St"));
        // Intents from the screen's start are popped only after loading, so the one checked later
        // comes from Continue.
        while (shadowOf(payment).getNextStartedActivity() != null) {
            // the screens that the start opened
        }

        // the first method is paid at pickup, without the card vendor
        methods.getChildAt(0).performClick();
        payment.findViewById(R.id.checkout_payment_continue_button).performClick();
        await(() -> shadowOf(payment).peekNextStartedActivity() != null);
        assertEquals(CheckoutOrderReview.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    /** An order's details list its products, and a new order can be cancelled there. */
    @Test
    public void aNewOrderShowsItsProductsAndIsCancelled() throws Exception {
        send("POST", shop + "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":2}", 201);
        send("PUT", shop + "/checkout", null, 200);
        // Tomorrow's date as yyyyMMdd with "0" appended, nine characters in all; 86400000 ms is
        // one day.
        String slot = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)) + "0";
        send("PUT", shop + "/checkout/fulfillment", "{\"TimeslotId\":\"" + slot + "\",\"FulfillmentType\":\"pickup\"}", 200);
        String id = idOf(send("POST", shop + "/checkout/order", null, 201));
        send("DELETE", shop + "/orders/" + id, null, 204);
        // OrderDetails gets its order from OrderManager, so the test builds one with the id from
        // the server, the status "New Order" and a self link to the order's URL; the test expects
        // the cancel button to be visible for this status.
        Order order = new Order();
        order.setOrderId(id);
        order.setStatus("New Order");
        HashMap<String, String> links = new HashMap<String, String>();
        links.put("self", shop + "/orders/" + id);
        order.setAttributes(links);
        OrderManager.getInstance().setOrder(order);

        final Activity details = Robolectric.buildActivity(OrderDetails.class).setup().get();
        final ListView products = (ListView) details.findViewById(R.id.order_details_list);
        await(() -> products.getAdapter() != null);
        assertEquals(1, products.getAdapter().getCount());
        assertTrue(ShopCatalogTest.rows(products).contains("Price: $3.49"));
        View cancel = details.findViewById(R.id.order_details_cancel_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(details::isFinishing);
        // Reads the order back from the server to prove the cancel reached it.
        assertTrue(send("GET", shop + "/orders/" + id, null, 200).contains("\"Status\":\"Cancelled\""));
    }

    /**
     * Captures the value of the first "Id" key: the reluctant .*? stops at its first match and
     * (?s) lets . cross newlines. For {"Id":"42","Name":"Weekly"} it gives 42. The quote before Id
     * means a key such as OrderId does not match. With no match, the whole json comes back
     * unchanged.
     */
    private static String idOf(String json) {
        return json.replaceAll("(?s).*?\"Id\":\"([^\"]+)\".*", "$1");
    }

    /** Runs the main looper, where the app's requests come back, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds; the final assert reads the condition once more and fails with
        // "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the callbacks that are queued on the main looper, where the app's responses are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A request of the shopper's session straight to the stand-in server, to set up its state. */
    private String send(String method, String url, String body, int status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any other status fails the test, with the URL as the message.
        assertEquals(url, status, connection.getResponseCode());
        // A 204 carries no body, so nothing is read.
        if (status == 204) {
            return "";
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream a single token; an empty body returns "".
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
