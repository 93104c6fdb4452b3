/*
 * Walks a checkout against the local ShopServer through several API singletons: filling the cart,
 * reading and preparing the checkout, setting a fulfillment slot, placing the order, reading and
 * cancelling it, choosing a payment, and saving the cart as a named list. Most requests report to
 * shop.delegate and are read with shop.await(). The getOrders calls hand their result to a
 * completion handler, which records it the same way. Links from one step, such as the checkout's
 * fulfillment and order options or an order's self link, feed the next step, so the steps in each
 * test must run in the order written.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.s2g.apis.WSManagerCartApi;
import com.altario.access.webservice.s2g.apis.WSManagerCheckoutApi;
import com.altario.access.webservice.s2g.apis.WSManagerMyListsApi;
import com.altario.access.webservice.s2g.apis.WSManagerOrderApi;
import com.altario.access.webservice.s2g.apis.WSManagerPaymentApi;
import com.altario.access.webservice.s2g.apis.WSManagerProductApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Checkout of the cart, payment, placing the order, the order history and
 * saving the cart as a list (CheckoutParser, PutCheckoutParser, PaymentParser, PutPaymentParser,
 * PutOrderParser, CancelOrderParser, OrderDetailsParser, OrdersParser, PopulateListParser,
 * MyListsParser).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckoutParserTest {

    private static final String ITEM = "application/vnd.examplevendor.grocery-item+json";

    @Rule
    public final ShopServer shop = new ShopServer();

    /**
     * Unlike the helpers in the other cart tests, this one asserts the 201 itself and returns
     * nothing, so callers use it only for lines they expect to be added.
     */
    private void add(String itemKey, int quantity) throws Exception {
        Product product = new Product();
        product.setItemType("product");
        product.setProductId(itemKey);
        WSManagerCartApi.getInstance().addProduct(shop.delegate, new Object[] {shop.shop + "/cart", product, quantity}, shop.token, ITEM, ITEM);
        assertEquals(201, shop.await().status);
    }

    private Checkout checkout() throws Exception {
        WSManagerCheckoutApi.getInstance().getCheckout(shop.delegate, shop.shop + "/checkout", shop.token, "application/vnd.samplestore.checkout+json");
        ShopServer.Recorder r = shop.await();
        assertEquals("onCheckout", r.method);
        return r.payload();
    }

    @Test
    public void placedOrderIsInTheHistoryAndCanBeCancelledOnce() throws Exception {
        add("10001", 3);
        Checkout checkout = checkout();
        // Three units of 10001 at $3.49 make $10.47 on the first invoice; the second invoice is
        // $0.00 here and reads $4.95 on the order placed after a delivery slot is set.
        assertEquals("$10.47", checkout.getInvoices().get(0).getTotal());
        assertEquals("$0.00", checkout.getInvoices().get(1).getTotal());
        // With null in place of changes, the $10.47 cart prepares with 200 and no error, unlike
        // the small order in the test below that gets a warning.
        WSManagerCheckoutApi.getInstance().putCheckout(shop.delegate, shop.shop + "/checkout", shop.token, null,
                "application/vnd.samplestore.checkout+json");
        ShopServer.Recorder prepared = shop.await();
        assertEquals("onCheckoutUpdated", prepared.method);
        assertEquals(200, prepared.status);
        assertNull(prepared.error);

        // Builds the slot id as tomorrow's date in yyyyMMdd form followed by the digit 1: 86400000
        // ms is one day, and Locale.US keeps the digits ASCII. Eight date digits plus one give a
        // nine-digit number, well within a long.
        long slot = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)) + "1");
        WSManagerCheckoutApi.getInstance().putFulfillmentTime(shop.delegate, checkout.getOptions().get("fulfillment"), shop.token,
                "application/vnd.samplestore.fulfillment-slot+json", slot, "delivery");
        assertEquals(200, shop.await().status);

        // The order link comes from the checkout's options, so this call needs the checkout read
        // above.
        WSManagerOrderApi.getInstance().putOrder(shop.delegate, checkout.getOptions().get("order"), shop.token,
                "application/vnd.samplestore.order-summary+json");
        ShopServer.Recorder summary = shop.await();
        assertEquals("onOrder", summary.method);
        assertEquals(201, summary.status);
        Order order = summary.payload();
        // $10.47 and the $4.95 delivery fee
        assertEquals("$15.42", order.getTotal());
        assertEquals("$4.95", order.getInvoices().get(1).getTotal());
        // The order's self link is what the cancel and detail calls below use.
        String self = order.getAttributes().get("self");

        WSManagerOrderApi.getInstance().cancelOrder(shop.delegate, self, shop.token, "application/json");
        ShopServer.Recorder placed = shop.await();
        assertEquals("onOrderId", placed.method);
        assertEquals(204, placed.status);

        WSManagerOrderApi.getInstance().getOrderDetails(shop.delegate, self, shop.token, "application/vnd.samplestore.order-detail+json");
        ShopServer.Recorder details = shop.await();
        assertEquals("onOrderPlaced", details.method);
        Order placedOrder = details.payload();
        assertEquals("New Order", placedOrder.getStatus());
        // The detail still shows the quantity of three added at the start.
        assertEquals(3, placedOrder.getProducts().get(0).getRequestedQuantity());
        // "/orders/1" is an order this shop never created, so it gets 404; this call passes a null
        // media type.
        WSManagerOrderApi.getInstance().getOrderDetails(shop.delegate, shop.shop + "/orders/1", shop.token, null);
        assertEquals(404, shop.await().status);

        // A one-element array lets the anonymous handler store the result, since a local used
        // inside an inner class must be effectively final.
        final HashMap<String, ArrayList<Order>>[] history = new HashMap[1];
        // getOrders takes its completion handler last; the handler keeps the map and records the
        // call with a fixed 200 so that shop.await() can pick it up.
        WSManagerOrderApi.getInstance().getOrders(shop.shop + "/orders", shop.token, "application/vnd.samplestore.orders+json",
                new WSCompletionHandler() {
                    @Override
                    public void onComplete(Object result, ErrorMessage error) {
                        history[0] = (HashMap<String, ArrayList<Order>>) result;
                        shop.delegate.record("onComplete", result, error, 200);
                    }
                });
        shop.await();
        // The history map is keyed by order status, and the order just placed is listed under "New
        // Order" with its date set.
        assertEquals(order.getOrderId(), history[0].get("New Order").get(0).getOrderId());
        assertTrue(history[0].get("New Order").get(0).getOrderDate() != null);

        WSManagerOrderApi.getInstance().cancelOrder(shop.delegate, self, shop.token, "application/json");
        assertEquals(204, shop.await().status);
        // Another cancel on the same order is refused with 400 and a message that the order can no
        // longer change.
        WSManagerOrderApi.getInstance().cancelOrder(shop.delegate, self, shop.token, "application/json");
        ShopServer.Recorder refused = shop.await();
        assertEquals(400, refused.status);
        assertEquals("This order can no longer be changed", refused.error.getMessage());
    }

    /** An order history answer that is no list ends the orders request with an error, so the screen stops waiting. */
    @Test
    public void orderHistoryThatIsNoListEndsInAnError() throws Exception {
        // The shop root is passed in place of the orders link, so the answer is not an order list;
        // the lambda records it with a fixed 200.
        WSManagerOrderApi.getInstance().getOrders(shop.shop, shop.token, "application/vnd.samplestore.orders+json",
                (result, error) -> shop.delegate.record("onComplete", result, error, 200));
        ShopServer.Recorder history = shop.await();
        assertNull(history.payload);
        // An answer that cannot be read as a list is reported as an error with code -1 and no
        // result.
        assertEquals(-1, history.error.getCode());
    }

    @Test
    public void emptyCartCannotCheckOutAndSmallOrderIsWarned() throws Exception {
        // No line is added in this test, so the cart is empty and the checkout is refused with
        // 400.
        WSManagerCheckoutApi.getInstance().getCheckout(shop.delegate, shop.shop + "/checkout", shop.token, "application/vnd.samplestore.checkout+json");
        ShopServer.Recorder empty = shop.await();
        assertEquals(400, empty.status);
        assertNull(empty.payload);
        assertEquals("Your cart is empty", empty.error.getMessage());
        // Placing an order and preparing the checkout are refused in the same way while the cart
        // is empty.
        WSManagerOrderApi.getInstance().putOrder(shop.delegate, shop.shop + "/checkout/order", shop.token, null);
        ShopServer.Recorder noOrder = shop.await();
        assertEquals("onOrder", noOrder.method);
        assertEquals(400, noOrder.status);
        WSManagerCheckoutApi.getInstance().putCheckout(shop.delegate, shop.shop + "/checkout", shop.token, null,
                "application/vnd.samplestore.checkout+json");
        ShopServer.Recorder notPrepared = shop.await();
        assertEquals("onCheckoutUpdated", notPrepared.method);
        assertEquals(400, notPrepared.status);

        // One unit of 20001 keeps the cart under the $10.00 limit, so preparing succeeds with 200
        // but still carries an error holding the fee warning.
        add("20001", 1);
        WSManagerCheckoutApi.getInstance().putCheckout(shop.delegate, shop.shop + "/checkout", shop.token, null,
                "application/vnd.samplestore.checkout+json");
        ShopServer.Recorder warned = shop.await();
        assertEquals(200, warned.status);
        assertEquals("Orders under $10.00 carry a $2.95 fee", warned.error.getMessage());
    }

    @Test
    public void cardPaymentOpensTheVendorsPageOtherPaymentsDoNot() throws Exception {
        // The delivery payments link offers three methods, and the second one, a card, is marked
        // as needing a callback.
        WSManagerPaymentApi.getInstance().getPayment(shop.delegate, shop.shop + "/payments/delivery", shop.token,
                "application/vnd.samplestore.payments+json");
        ShopServer.Recorder offered = shop.await();
        assertEquals("onPaymentMethods", offered.method);
        List<Payment> payments = ((PaymentMethods) offered.payload()).getPayments();
        assertEquals(3, payments.size());
        Payment card = payments.get(1);
        assertTrue(card.isRequiresCallback());
        // "drone" is not a fulfillment kind the server offers payments for, so it gets 404 with no
        // methods.
        WSManagerPaymentApi.getInstance().getPayment(shop.delegate, shop.shop + "/payments/drone", shop.token, null);
        ShopServer.Recorder noMethods = shop.await();
        assertEquals("onPaymentMethods", noMethods.method);
        assertEquals(404, noMethods.status);
        // The success and cancel URIs are set before paying, and the success URI shows up in the
        // vendor page link that comes back.
        card.setSuccessCallbackUri("app://payment/done");
        card.setCancelCallbackUri("app://payment/cancel");

        ShopServer.Recorder vendor = pay(card);
        assertEquals("onPaymentLinks", vendor.method);
        assertTrue(((PaymentLinks) vendor.payload()).getUrl().startsWith(shop.server.base() + "/shop/vendor?success=app://payment/done"));
        // The first method pays without a vendor page and reports through onPaymentStatus instead
        // of onPaymentLinks.
        ShopServer.Recorder cash = pay(payments.get(0));
        assertEquals("onPaymentStatus", cash.method);
        assertEquals(200, cash.status);
        // Payment id 99 is not one the server offers, so paying with it is refused with 400.
        payments.get(2).setPaymentId("99");
        assertEquals(400, pay(payments.get(2)).status);
    }

    /**
     * Wraps one Payment in a new PaymentMethods list and puts it to the checkout payment link,
     * then returns the recorded answer.
     */
    private ShopServer.Recorder pay(Payment payment) throws Exception {
        PaymentMethods chosen = new PaymentMethods();
        chosen.setPayments(new ArrayList<Payment>(Arrays.asList(payment)));
        WSManagerPaymentApi.getInstance().putPaymentMethods(shop.delegate, shop.shop + "/checkout/payment", shop.token,
                "application/vnd.samplestore.payments+json", chosen);
        return shop.await();
    }

    @Test
    public void cartIsSavedAsANamedList() throws Exception {
        add("10001", 1);
        String type = "application/vnd.samplestore.shopping-list+json";
        // The media type is sent both as content type and as accept type; "Weekly" is the list
        // name.
        WSManagerCheckoutApi.getInstance().createList(shop.delegate, shop.shop + "/lists", shop.token, type, type, "Weekly");
        MyList list = shop.await().payload();
        // The new list's self link comes from its items map and is used both to fill the list and
        // to read it later.
        String self = list.getItems().get("self");
        // "weekly" is refused with 400 as a clash with the "Weekly" created just above, so list
        // names are compared without regard to case.
        WSManagerCheckoutApi.getInstance().createList(shop.delegate, shop.shop + "/lists", shop.token, type, type, "weekly");
        ShopServer.Recorder twice = shop.await();
        assertEquals("onListCreated", twice.method);
        assertEquals(400, twice.status);
        assertEquals("A list named weekly already exists", twice.error.getMessage());
        // The list is filled from the cart link passed last; that cart holds the one unit of 10001
        // added at the start.
        WSManagerCheckoutApi.getInstance().populateList(shop.delegate, self, shop.token, "application/vnd.samplestore.grocery-list+json", shop.shop + "/cart");
        ShopServer.Recorder populated = shop.await();
        assertEquals("onListPopulated", populated.method);
        assertEquals(204, populated.status);

        WSManagerMyListsApi.getInstance().getMyLists(shop.delegate, shop.shop + "/lists", shop.token, "application/vnd.samplestore.shopping-lists+json");
        ShopServer.Recorder lists = shop.await();
        assertEquals("onLists", lists.method);
        assertEquals("Weekly", ((ArrayList<MyList>) lists.payload()).get(0).getListName());
        WSManagerMyListsApi.getInstance().getMyLists(shop.delegate, shop.shop + "/lists", "tok-expired", null);
        assertEquals(401, shop.await().status);

        // Reading the list's products with take=10 finds 10001, so the populate copied the cart
        // line into the list.
        WSManagerProductApi.getInstance().getProducts(shop.delegate, self + "?take=10", shop.token, "application/vnd.altario.grocery-list+json");
        assertEquals("10001", ((List<Product>) shop.await().payload()).get(0).getProductId());

        // SL0 is a list id that was never created, so filling it gets 404.
        WSManagerCheckoutApi.getInstance().populateList(shop.delegate, shop.shop + "/lists/SL0", shop.token, null, shop.shop + "/cart");
        ShopServer.Recorder unknown = shop.await();
        assertEquals(404, unknown.status);
        assertEquals("No such list", unknown.error.getMessage());
    }
}
