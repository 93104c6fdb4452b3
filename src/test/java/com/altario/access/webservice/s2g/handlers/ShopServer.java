/*
 * JUnit rule that gives each test a StubServer on a free port, a session token for one fixed
 * shopper, that shopper's shop URL, and a Recorder implementing every s2g delegate interface.
 * before() also prepares Robolectric's application for the app's DataUtils and WebServiceManager,
 * and after() stops the server. A test passes delegate with each request and then calls await(),
 * which drives the main looper until a callback has been recorded, returns a copy and clears the
 * slot. Because there is only one slot, each request must be awaited before the next one is made.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CartDelegate;
import com.altario.access.webservice.s2g.callback.CategoryDelegate;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.access.webservice.s2g.callback.MyListsDelegate;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;
import com.altario.access.webservice.s2g.callback.ProductDelegate;
import com.altario.access.webservice.s2g.callback.ServicesApiEntryDelegate;
import com.altario.access.webservice.s2g.callback.UserDelegate;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rule: the stand-in server on a free port with a signed-in shopper's session, and a delegate
 * that records the one callback each request ends in. The app's WebServiceManager runs each request
 * on a thread and moves its queue on through a broadcast, so waiting idles the main looper.
 */
public class ShopServer extends ExternalResource {

    /**
     * Fixed shopper id: the token is minted for it and the shop URL embeds it, so tests that build
     * user URLs by hand use this constant.
     */
    static final String USER = "6f1c2a3e-0000-4000-8000-000000000001";

    /**
     * Started in before and stopped in after, so each test gets its own server.
     */
    StubServer server;
    /**
     * Session token minted for USER in before; tests pass it with each shop request.
     */
    String token;
    /** The shop's links for the shopper at store 1101. */
    String shop;
    /**
     * One Recorder per rule instance, passed as the delegate of every request the test makes.
     */
    final Recorder delegate = new Recorder();

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DataUtils gets the Robolectric application as its context before any request is made.
        DataUtils.setAppContext(app);
        // Robolectric's package has no signatures, which DataUtils.isSignedWithDebugCert reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        // A WebServiceManager of an earlier test listens on that test's application.
        Field instance = WebServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops the earlier test's manager from it.
        instance.set(null, null);
        // Port 0 lets the system choose a free port, and base() supplies the URL that the tests
        // build on.
        server = StubServer.start(0);
        token = server.newToken(USER);
        // Every shop link the tests call or check starts with this path.
        shop = server.base() + "/shop/users/" + USER + "/stores/1101";
    }

    @Override
    protected void after() {
        // ExternalResource calls after() even when the test fails, so the server is stopped either
        // way.
        server.stop();
    }

    /** Waits until the request made since the last call has reached the delegate. */
    Recorder await() throws InterruptedException {
        // Deadline of 15 seconds; once it passes, the assertion below fails with "no callback".
        long end = System.currentTimeMillis() + 15000;
        // Each pass idles the main looper so the broadcasts and posts the manager relies on run on
        // the test thread, then sleeps 10 ms to give the request thread time to work.
        while (delegate.method == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the callback lets main-thread work it queued run before the test
        // makes its next request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no callback", delegate.method != null);
        // The copy is what the test reads; clearing method afterwards makes the next await wait
        // for a new callback instead of returning this one again.
        Recorder done = delegate.copy();
        delegate.method = null;
        return done;
    }

    /** Records the last callback's name, payload, error and status. */
    static class Recorder implements CartDelegate, ProductDelegate, CheckoutDelegate, OrderDelegate, PaymentDelegate,
            CategoryDelegate, MyListsDelegate, ServicesApiEntryDelegate, UserDelegate {
        /**
         * Volatile because the callback may write it on another thread while await polls it;
         * record writes it last, so once await sees a name, the fields written before it are
         * visible too.
         */
        volatile String method;
        Object payload;
        ErrorMessage error;
        /**
         * The int each callback passes, which the tests read as the HTTP status.
         */
        int status;
        /**
         * Callback arguments beyond payload, error and status, in the callback's order; empty for
         * most callbacks.
         */
        Object[] extra;

        void record(String name, Object payload, ErrorMessage error, int status, Object... extra) {
            this.payload = payload;
            this.error = error;
            this.status = status;
            this.extra = extra;
            this.method = name;
        }

        /**
         * Shallow copy: the payload, error and extra objects are shared with this Recorder, and
         * only the fields are new.
         */
        Recorder copy() {
            Recorder r = new Recorder();
            r.method = method;
            r.payload = payload;
            r.error = error;
            r.status = status;
            r.extra = extra;
            return r;
        }

        @SuppressWarnings("unchecked")
        <T> T payload() {
            return (T) payload;
        }

        /**
         * Each callback records its own name, its payload or null, its error or null, and its int;
         * callbacks that have no error argument record null there.
         */
        @Override public void onServiceError(ErrorMessage e, int p) { record("onServiceError", null, e, p); }
        /**
         * The Boolean argument goes into extra[0], here and in onCartSummary.
         */
        @Override public void onCartLoaded(ShoppingCart c, ErrorMessage e, int p, Boolean b) { record("onCartLoaded", c, e, p, b); }
        @Override public void onCartError(ErrorMessage e, int p) { record("onCartError", null, e, p); }
        @Override public void onCartWarning(ErrorMessage e, int p) { record("onCartWarning", null, e, p); }
        @Override public void onCartMessage(String m, ErrorMessage e, int p) { record("onCartMessage", m, e, p); }
        @Override public void onProductAdded(Product pr, ErrorMessage e, int p) { record("onProductAdded", pr, e, p); }
        @Override public void onProductUpdated(Product pr, ErrorMessage e, int p) { record("onProductUpdated", pr, e, p); }
        @Override public void onProductFailed(Product pr, ErrorMessage e, int p) { record("onProductFailed", pr, e, p); }
        @Override public void onCartSummary(CartSummary s, ErrorMessage e, int p, Boolean b) { record("onCartSummary", s, e, p, b); }
        @Override public void onCartCancelled(ErrorMessage e, int p) { record("onCartCancelled", null, e, p); }
        @Override public void onSubstitutions(CartSubstitutions s, ErrorMessage e, int p) { record("onSubstitutions", s, e, p); }
        @Override public void onProduct(Product pr, int p) { record("onProduct", pr, null, p); }
        @Override public void onProductError(Product pr, ErrorMessage e, int p) { record("onProductError", pr, e, p); }
        @Override public void onProductCodes(List<String> l, ErrorMessage e, int p) { record("onProductCodes", l, e, p); }
        /**
         * Facets, sort links and page go into extra at indexes 0, 1 and 2, and the total count is
         * dropped.
         */
        @Override public void onProductSearch(List<Product> l, List<Facet> f, List<SortLink> s, String page, int total, ErrorMessage e, int p) { record("onProductSearch", l, e, p, f, s, page); }
        @Override public void onCheckout(Checkout c, ErrorMessage e, int p) { record("onCheckout", c, e, p); }
        @Override public void onCheckoutUpdated(ErrorMessage e, int p) { record("onCheckoutUpdated", null, e, p); }
        @Override public void onFulfillmentOptionsLoaded(HashMap<String, String> o, ErrorMessage e, int p) { record("onFulfillmentOptionsLoaded", o, e, p); }
        @Override public void onFulfillmentLoaded(Fulfillment f, ErrorMessage e, int p) { record("onFulfillmentLoaded", f, e, p); }
        @Override public void onFulfillmentDatesLoaded(ArrayList<FulfillmentDate> d, ErrorMessage e, int p) { record("onFulfillmentDatesLoaded", d, e, p); }
        @Override public void onFulfillmentTimesLoaded(ArrayList<FulfillmentTime> t, ErrorMessage e, int p) { record("onFulfillmentTimesLoaded", t, e, p); }
        @Override public void onFulfillmentTimeSet(ErrorMessage e, int p) { record("onFulfillmentTimeSet", null, e, p); }
        @Override public void onBillingAddress(ErrorMessage e, int p) { record("onBillingAddress", null, e, p); }
        @Override public void onDeliveryAddressSet(ErrorMessage e, int p) { record("onDeliveryAddressSet", null, e, p); }
        @Override public void onListCreated(MyList l, ErrorMessage e, int p) { record("onListCreated", l, e, p); }
        @Override public void onListPopulated(ErrorMessage e, int p) { record("onListPopulated", null, e, p); }
        @Override public void onOrderId(String id, ErrorMessage e, int p) { record("onOrderId", id, e, p); }
        @Override public void onOrder(Order o, ErrorMessage e, int p) { record("onOrder", o, e, p); }
        @Override public void onOrderPlaced(Order o, ErrorMessage e, int p) { record("onOrderPlaced", o, e, p); }
        @Override public void onPaymentLinks(PaymentLinks l, ErrorMessage e, int p) { record("onPaymentLinks", l, e, p); }
        @Override public void onPaymentMethods(PaymentMethods m, ErrorMessage e, int p) { record("onPaymentMethods", m, e, p); }
        /**
         * Status-only callbacks such as this one and onUserStatus leave payload and error null.
         */
        @Override public void onPaymentStatus(int p) { record("onPaymentStatus", null, null, p); }
        @Override public void onCategories(ArrayList<Category> c, ErrorMessage e, int p) { record("onCategories", c, e, p); }
        @Override public void onLists(ArrayList<MyList> l, ErrorMessage e, int p) { record("onLists", l, e, p); }
        @Override public void onServicesEntryResult(HashMap<String, String> m, ErrorMessage e, int p) { record("onServicesEntryResult", m, e, p); }
        @Override public void onUserStatus(int p) { record("onUserStatus", null, null, p); }
        @Override public void onAddressSaved(Address a, int p) { record("onAddressSaved", a, null, p); }
        @Override public void onAddressBook(AddressBook b, int p) { record("onAddressBook", b, null, p); }
    }
}
