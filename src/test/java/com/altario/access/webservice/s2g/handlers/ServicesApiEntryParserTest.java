/*
 * Checks the services entry request. With the shopper's session it returns a map from link names
 * to URLs inside the shop. Sessions the server won't serve come back as 401 on the entry callback,
 * or as 403 on the service-error callback.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.altario.access.webservice.s2g.apis.WSManagerServicesEntryApi;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The services entry gives the online shop's links; sessions it can't serve get the shop's errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServicesApiEntryParserTest {

    @Rule
    public final ShopServer shop = new ShopServer();

    @Test
    public void entryGivesEveryLinkTheShopNeeds() throws Exception {
        WSManagerServicesEntryApi.getInstance().getServicesEntry(shop.delegate, shop.shop, shop.token, "application/json");
        ShopServer.Recorder r = shop.await();

        assertEquals("onServicesEntryResult", r.method);
        assertEquals(200, r.status);
        HashMap<String, String> links = r.payload();
        // Each of these thirteen names must be present and must start with the shop base; the name
        // is the assertion message, so a failure shows which one broke, and a missing name throws
        // instead.
        for (String rel : new String[] {"products.search", "products.suggest", "product.sku", "categories", "categories.special", "cart",
                "cart.merge", "list.past-purchases", "list.lists", "orders", "payments", "checkout", "fulfillments"}) {
            assertEquals(rel, true, links.get(rel).startsWith(shop.shop));
        }
        // The cart link is exactly the shop base plus /cart.
        assertEquals(shop.shop + "/cart", links.get("cart"));
    }

    @Test
    public void expiredSessionAndAnonymousSessionAreRefused() throws Exception {
        // A token the server never issued gets 401 on the entry callback itself, with no map.
        WSManagerServicesEntryApi.getInstance().getServicesEntry(shop.delegate, shop.shop, "tok-unknown", "application/json");
        ShopServer.Recorder expired = shop.await();
        assertEquals("onServicesEntryResult", expired.method);
        assertEquals(401, expired.status);
        assertNull(expired.payload);

        // A 403 goes to the authentication delegate with the server's message.
        WSManagerServicesEntryApi.getInstance().getServicesEntry(shop.delegate, shop.shop, shop.server.newToken(""), "application/json");
        ShopServer.Recorder anonymous = shop.await();
        assertEquals("onServiceError", anonymous.method);
        assertEquals(403, anonymous.status);
        assertEquals("Sign in to shop online", anonymous.error.getMessage());
    }
}
