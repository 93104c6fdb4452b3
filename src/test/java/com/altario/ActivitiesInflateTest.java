package com.altario;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.common.activities.DeepLinker;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.ReceiptsDelegate;
import com.altario.s2g.activities.Shopper;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.business.UserManager;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;
import com.altario.util.deeplinking.DeepLinkHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every activity of the manifest is created with its layout inflated; a screen that reads
 * what an earlier screen left in a manager (the chosen receipt or payment, the placed order, the
 * shop's service links) is first given that state, as the app leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void everyActivityOfTheManifestIsCreatedWithItsLayout() throws Exception {
        // signed in and in the online shop (its service links loaded), with a product in the cart
        // and a pickup slot chosen, as the cart and the fulfilment screens leave the shop
        Shopper.enterShop();
        Shopper shopper = new Shopper(server);
        shopper.send("POST", "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":1}", 201);
        shopper.send("PUT", "/checkout", null, 200);
        String slot = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)) + "0";
        shopper.send("PUT", "/checkout/fulfillment", "{\"TimeslotId\":\"" + slot + "\",\"FulfillmentType\":\"pickup\"}", 200);
        CheckoutManager.getInstance().loadCheckout();
        AppDriver.until(() -> CheckoutManager.getInstance().getCheckout() != null);
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            leaveTheStateOfItsLaunchers(info.name);
            Intent intent = launchIntent(info.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create().get();
            if (activity instanceof DeepLinker || activity instanceof DeepLinkHandler) {
                // no layout once the app has started: it hands the link on and closes
                assertTrue(activity.isFinishing());
            } else {
                assertTrue(info.name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
            }
        }
    }

    /** What the screens that open it leave in the app's managers, through the managers against the server. */
    private static void leaveTheStateOfItsLaunchers(String name) throws Exception {
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "ReceiptDetailsActivity":
                // the receipts list, and the receipt tapped there
                ReceiptsManager.getInstance().fetchReceipts(new ReceiptsDelegate() {
                    @Override public void onReceiptsRetrieved(List<Receipt> receipts) { }
                    @Override public void onReceiptsFailed() { }
                }, "application/vnd.altario.receipts+json");
                AppDriver.until(() -> ReceiptsManager.getInstance().getReceipts() != null);
                ReceiptsManager.getInstance().setSelectedIndex(0);
                break;
            case "CheckoutPayment":
            case "Lists":
                inTheShop();
                break;
            case "PaymentVendor":
                // (CheckoutOrderReview, next in the walk, reads the same)
                inTheShop();
                checkoutUpToThePayment();
                break;
            case "CheckoutOrderConfirmation":
            case "OrderDetails":
                // the order review (OrderListing for the details): the loaded cart and the order placed from it
                inTheShop();
                CartManager.getInstance().submitCart(new Object[] {false});
                AppDriver.until(() -> CartManager.getInstance().getSortedItems() != null && !CartManager.getInstance().isLoading());
                OrderManager.getInstance().loadOrderSummary();
                AppDriver.until(() -> OrderManager.getInstance().getOrder() != null);
                break;
            default:
        }
    }

    /** The shop's service links, loaded as its menu loads them when they are missing (the walk's launcher screen clears them). */
    private static void inTheShop() throws Exception {
        if (DataUtils.getServiceUrl("checkout") != null) return;
        ServicesApiEntryManager.getInstance().loadServiceEntry(new Object[] {StoreManager.getInstance().getSelectedStore(), true});
        AppDriver.until(() -> DataUtils.getServiceUrl("checkout") != null);
    }

    /**
     * The checkout's steps before the card vendor: a pickup with its first day and time
     * (FulfillmentInformation), then the billing address chosen in the address book and the
     * card, which is paid at the vendor, sent to the checkout (CheckoutPayment).
     */
    private static void checkoutUpToThePayment() throws Exception {
        CheckoutManager checkout = CheckoutManager.getInstance();
        checkout.setSlotId("pickup");
        checkout.saveCheckout(DataUtils.getServiceUrl("fulfillments"));
        AppDriver.until(() -> checkout.getDetails() != null);
        checkout.loadFulfillment(new Object[] {checkout.getDetails().get("pickup").replace("{zip}", "10001")});
        AppDriver.until(() -> checkout.getFulfillment() != null);
        checkout.setDistrictOption(checkout.getFulfillment().getDistricts().get(0));
        checkout.loadFulfillmentDates();
        AppDriver.until(() -> checkout.getFulfillmentDates() != null);
        checkout.setFulfillmentDate(checkout.getFulfillmentDates().get(0));
        checkout.loadFulfillmentTimes();
        AppDriver.until(() -> checkout.getFulfillmentTimes() != null);
        checkout.setFulfillmentTime(checkout.getFulfillmentTimes().get(0));

        UserManager.getInstance().fetchAddresses();
        AppDriver.until(() -> UserManager.getInstance().getAddressBook() != null);
        UserManager.saveAddressToPreferences(UserManager.getInstance().getAddressBook().getAddresses().get(0), "AddressBillingID");
        PaymentManager payments = PaymentManager.getInstance();
        payments.fetchPayments();
        AppDriver.until(() -> payments.getPaymentMethods() != null);
        PaymentMethods chosen = new PaymentMethods();
        chosen.setPayments(new ArrayList<Payment>());
        for (Payment payment : payments.getPaymentMethods().getPayments()) {
            if (payment.isRequiresCallback()) chosen.getPayments().add(payment);
        }
        payments.setPayment(chosen.getPayments().get(0));
        payments.setSecondaryPaymentMethods(chosen);
        payments.fetchPaymentLinks();
        AppDriver.until(() -> payments.getPaymentLinks() != null);
    }

    /** The extras that the screen's launchers send. */
    private static Intent launchIntent(String name) {
        Intent intent = new Intent();
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            case "ProductDetailsActivity":
                return intent.putExtra("fromScreen", ProductDetailsEnum.SHOPPING_LIST).putExtra("Position", 0);
            case "AdLandingPageProductsActivity":
                return intent.putExtra("acid_key", "1");
            case "RecipesListActivity":
                return intent.putExtra("SCREEN_ID", 0);
            case "CategoriesBrowse":
                return intent.putExtra("ActivityContent", "Categories");
            case "ProductListing":
                return intent.putExtra("ActivityContent", "ProductsSearch").putExtra("Url", "http://127.0.0.1/products?q=milk");
            case "ProductDetailsFragmentActivity":
                return intent.putExtra("ActivityContent", "ProductDetailsFromSearch").putExtra("ProductListId", 0);
            case "DeepLinkHandler":
                return intent.setData(Uri.parse("https://www.acmemarkets.example/stores"));
            case "AddressBook":
            case "AddressActivity":
                return intent.putExtra("AddressType", "delivery");
            default:
                return intent;
        }
    }
}
