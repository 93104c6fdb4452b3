/*
 * Calls WSManagerUserServiceApi's password-reset and address-book requests against the ShopServer
 * rule's server and checks the callback each one ends in. These URLs start at server.base() rather
 * than the shop path, and they send a fixed user key instead of the session token.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.access.webservice.s2g.apis.WSManagerUserServiceApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user service's part of the online shop: the forgotten-password mail (ResetPasswordParser,
 * 204 or the status of a refusal) and the address book with a new address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResetPasswordParserTest {

    @Rule
    public final ShopServer shop = new ShopServer();

    @Test
    public void resetMailGoesOnlyToAKnownAddress() throws Exception {
        // A known address gets 204 through onUserStatus, which carries only a status.
        WSManagerUserServiceApi.getInstance().resetPassword(shop.delegate, shop.server.base() + "/users/", "1", "ann@example.com", "local-user-key");
        ShopServer.Recorder sent = shop.await();
        assertEquals("onUserStatus", sent.method);
        assertEquals(204, sent.status);

        // An address the server does not know gets 404 on the same callback.
        WSManagerUserServiceApi.getInstance().resetPassword(shop.delegate, shop.server.base() + "/users/", "1", "nobody@example.com", "local-user-key");
        assertEquals(404, shop.await().status);
    }

    @Test
    public void newBillingAddressJoinsTheBookAsItsDefault() throws Exception {
        // The user URL is built from the fixed USER id with chainId 1; each address call adds its
        // own path and the shopper's email.
        String user = shop.server.base() + "/users/userid/" + ShopServer.USER + "/chainId/1";
        Address address = new Address();
        address.setFirstName("Ann");
        address.setLastName("Shopper");
        address.setAddress1("9 Elm St");
        address.setAddress2("");
        address.setZipCode("55401");
        // Saving as billing writes the server's new id into the Address passed in, which is why
        // the check below reads the id from address itself.
        WSManagerUserServiceApi.getInstance().addAddress(shop.delegate, user + "/address?email=ann@example.com", "local-user-key", address, "billing");
        ShopServer.Recorder saved = shop.await();
        assertEquals("onAddressSaved", saved.method);
        assertEquals(200, saved.status);
        assertTrue(address.getAddressId().startsWith("A-"));

        WSManagerUserServiceApi.getInstance().getAddressBook(shop.delegate, user + "/addresses?email=ann@example.com", "local-user-key");
        ShopServer.Recorder read = shop.await();
        assertEquals("onAddressBook", read.method);
        AddressBook book = read.payload();
        // The book held one address before, so the new one is second; the earlier one, A-1, stays
        // the shipping default, while the new id becomes the billing default.
        assertEquals(2, book.getAddresses().size());
        assertEquals("9 Elm St", book.getAddresses().get(1).getAddress1());
        assertEquals(address.getAddressId(), book.getDefaultBillingAddressId());
        assertEquals("A-1", book.getDefaultShippingAddressId());
        // With a null user key the server answers 401, still through onAddressBook, with no book.
        WSManagerUserServiceApi.getInstance().getAddressBook(shop.delegate, user + "/addresses?email=ann@example.com", null);
        ShopServer.Recorder noKey = shop.await();
        assertEquals("onAddressBook", noKey.method);
        assertEquals(401, noKey.status);
        assertNull(noKey.payload);

        // The same Address, which now has an id, is sent again with a blank first name; the server
        // refuses it with 400 and no address.
        address.setFirstName("");
        WSManagerUserServiceApi.getInstance().addAddress(shop.delegate, user + "/address?email=ann@example.com", "local-user-key", address, "billing");
        ShopServer.Recorder refused = shop.await();
        assertEquals(400, refused.status);
        assertNull(refused.payload);
    }
}
