package com.altario.s2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.p2g.activities.HomeActivity;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Entering the online shop from the p2g home, its session and cart summary, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class ShopEntryTest {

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

    /** Shop Online opens the shop home, which authorises a session, loads the entry points and shows the cart's subtotal. */
    @Test
    public void shopOnlineOpensTheShopWithTheCartSubtotal() throws Exception {
        new Shopper(server).send("POST", "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":2}", 201);
        Activity home = Shopper.signedInHome();
        // a signed-in shopper whose shop session is gone: the shop authorises one
        RuntimeEnvironment.getApplication().getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE).edit().clear().commit();

        Activity shop = Shopper.enterShop(home);

        assertTrue(DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false));
        assertEquals(new Shopper(server).shop + "/cart", DataUtils.getServiceUrl("cart"));
        AppDriver.until(() -> "$6.98".equals(((TextView) shop.findViewById(R.id.nav_bar_shopping_cart_text)).getText().toString()));
        assertTrue(AppDriver.texts(shop.findViewById(R.id.menu_container), true).contains("Cart  2"));
    }

    /** Back in the shop, answered Yes, returns to the p2g home and out of the shop. */
    @Test
    public void backLeavesTheShopForHome() throws Exception {
        Activity shop = Shopper.enterShop();

        shop.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.follow(shop, HomeActivity.class);
        assertFalse(DataUtils.getAppPreferences().getBoolean("OnShop2Grow", true));
    }
}
