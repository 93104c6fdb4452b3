package com.altario;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.common.activities.DeepLinker;
import com.altario.p2g.activities.SplashActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 7: every activity of the manifest is created with its layout inflated. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesInflateTest {

    /**
     * Screens that read what an earlier screen left in a manager (the chosen receipt, payment or
     * order, the placed order's items, the online shop's service links), so they can't be opened
     * on their own.
     */
    private static final List<String> NEED_AN_EARLIER_SCREEN = Arrays.asList(
            "com.altario.p2g.activities.ReceiptDetailsActivity",
            "com.altario.s2g.activities.CheckoutPayment",
            "com.altario.s2g.activities.PaymentVendor",
            "com.altario.s2g.activities.CheckoutOrderConfirmation",
            "com.altario.s2g.activities.OrderDetails",
            "com.altario.s2g.activities.Lists");

    @Test
    public void everyActivityOfTheManifestIsCreatedWithItsLayout() throws Exception {
        AppDriver.coldStart();
        Application app = RuntimeEnvironment.getApplication();
        // the app starts at its launcher screen, which also ends the fresh start's redirect to it
        Robolectric.buildActivity(SplashActivity.class).create();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (NEED_AN_EARLIER_SCREEN.contains(info.name)) continue;
            Intent intent = launchIntent(info.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create().get();
            if (activity instanceof DeepLinker) {
                // no layout: it hands the link on and closes
                assertTrue(activity.isFinishing());
            } else {
                assertTrue(info.name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
            }
        }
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
            case "AddressBook":
            case "AddressActivity":
                return intent.putExtra("AddressType", "delivery");
            default:
                return intent;
        }
    }
}
