/*
 * Follows the fulfillment calls of the checkout API singleton against the local ShopServer. The
 * options map gives one link for each kind; the delivery link, once it has a zip code, leads to
 * districts, a district leads to its dates, a date leads to its time slots, and a slot is then set
 * on the checkout. Each link comes from the answer before it, so these calls must run in that
 * order. The other tests cover an answer with no links, an expired token, an unserved zip code, an
 * unoffered slot, and addresses that lack a required field.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.access.webservice.s2g.apis.WSManagerCheckoutApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Choosing how and when the order comes, and where to (FulfillmentOptionsParser,
 * FulfillmentParser, FulfillmentDatesParser, FulfillmentTimesParser, FulfillmentPutTimeParser,
 * BillingAddressParser, DeliveryAddressParser).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FulfillmentParserTest {

    @Rule
    public final ShopServer shop = new ShopServer();

    private final WSManagerCheckoutApi api = WSManagerCheckoutApi.getInstance();

    @Test
    public void deliveryLeadsFromTheOptionsToADaysTimeSlot() throws Exception {
        // The options link is passed as the only element of an Object array, with a null media
        // type.
        api.getFulfillmentOptions(shop.delegate, new Object[] {shop.shop + "/fulfillments"}, shop.token, null);
        ShopServer.Recorder options = shop.await();
        assertEquals("onFulfillmentOptionsLoaded", options.method);
        // The options payload maps each fulfillment kind to a link, and the delivery link holds a
        // {zip} placeholder for the postal code.
        String delivery = ((HashMap<String, String>) options.payload()).get("delivery");

        // Putting 10001 in place of {zip} picks a served zip code, and the answer lists its
        // districts with a message.
        api.getFulfillment(shop.delegate, new Object[] {delivery.replace("{zip}", "10001")}, shop.token, null);
        ShopServer.Recorder districts = shop.await();
        assertEquals("onFulfillmentLoaded", districts.method);
        Fulfillment fulfillment = districts.payload();
        assertEquals("We deliver to your door.", fulfillment.getMessage());
        assertEquals("Uptown", fulfillment.getDistricts().get(1).getName());

        // The first district's dates link gives seven dates, earliest first.
        api.getFulfillmentDates(shop.delegate, fulfillment.getDistricts().get(0).getDatesUri(), shop.token, null);
        ShopServer.Recorder dates = shop.await();
        assertEquals("onFulfillmentDatesLoaded", dates.method);
        ArrayList<FulfillmentDate> days = dates.payload();
        assertEquals(7, days.size());
        assertTrue(days.get(0).getDate().before(days.get(1).getDate()));

        api.getFulfillmentTimes(shop.delegate, days.get(0).getTimesUri(), shop.token, null);
        ShopServer.Recorder times = shop.await();
        assertEquals("onFulfillmentTimesLoaded", times.method);
        // The second slot, at index 1, runs two hours from start to end: 2 × 3600000 ms.
        FulfillmentTime afternoon = ((ArrayList<FulfillmentTime>) times.payload()).get(1);
        assertEquals("delivery", afternoon.getFulfillmentType());
        assertEquals(2 * 3600000L, afternoon.getEndTime().getTime() - afternoon.getStartTime().getTime());

        // The chosen slot's id and fulfillment type are put to the checkout's fulfillment link.
        api.putFulfillmentTime(shop.delegate, shop.shop + "/checkout/fulfillment", shop.token, null, afternoon.getSlotId(), afternoon.getFulfillmentType());
        ShopServer.Recorder set = shop.await();
        assertEquals("onFulfillmentTimeSet", set.method);
        assertEquals(200, set.status);
        assertNull(set.error);
    }

    /** An options answer that carries no links offers no way to get the order: an empty choice, not silence. */
    @Test
    public void optionsWithoutLinksOfferNothing() throws Exception {
        // The pickup link for zip 10001 answers 200 with no links, so the options map comes back
        // empty rather than absent.
        api.getFulfillmentOptions(shop.delegate, new Object[] {shop.shop + "/fulfillments/pickup/10001"}, shop.token, null);
        ShopServer.Recorder none = shop.await();
        assertEquals("onFulfillmentOptionsLoaded", none.method);
        assertEquals(200, none.status);
        assertTrue(((HashMap<String, String>) none.payload()).isEmpty());
    }

    @Test
    public void unservedPostalCodeAndUnofferedSlotAreRefused() throws Exception {
        // The expired token is refused at the first step with 401 and no options.
        api.getFulfillmentOptions(shop.delegate, new Object[] {shop.shop + "/fulfillments"}, "tok-expired", null);
        ShopServer.Recorder expired = shop.await();
        assertEquals("onFulfillmentOptionsLoaded", expired.method);
        assertEquals(401, expired.status);
        assertNull(expired.payload);

        // 90210 is a zip code the store does not serve; no answer gives its dates or times links,
        // so the test builds them by hand.
        String delivery = shop.shop + "/fulfillments/delivery/90210";
        api.getFulfillment(shop.delegate, new Object[] {delivery}, shop.token, null);
        ShopServer.Recorder notServed = shop.await();
        assertEquals("onFulfillmentLoaded", notServed.method);
        // no content: the store does not deliver there
        assertEquals(204, notServed.status);
        assertNull(notServed.payload);
        // With no district, the dates request reports an error rather than an empty list.
        api.getFulfillmentDates(shop.delegate, delivery + "/dates", shop.token, null);
        ShopServer.Recorder noDates = shop.await();
        assertEquals("onFulfillmentDatesLoaded", noDates.method);
        assertEquals("No dates for this fulfillment", noDates.error.getMessage());
        api.getFulfillmentTimes(shop.delegate, delivery + "/dates/2030-01-02/times", shop.token, null);
        ShopServer.Recorder noTimes = shop.await();
        assertEquals("onFulfillmentTimesLoaded", noTimes.method);
        assertEquals(404, noTimes.status);

        // 7 is a slot id that was never offered, so setting it is refused with 400.
        api.putFulfillmentTime(shop.delegate, shop.shop + "/checkout/fulfillment", shop.token, null, 7L, "delivery");
        ShopServer.Recorder slot = shop.await();
        assertEquals("onFulfillmentTimeSet", slot.method);
        assertEquals(400, slot.status);
        assertEquals("This time slot is not offered", slot.error.getMessage());
    }

    @Test
    public void addressesNeedANameAStreetAndAPostalCode() throws Exception {
        Address address = new Address();
        address.setFirstName("Ann");
        address.setLastName("Shopper");
        address.setAddress1("1 Main St");
        // An empty second address line is allowed; the test name says only the name, street and
        // postal code are required.
        address.setAddress2("");
        address.setCity("New York");
        address.setZipCode("10001");
        address.setPhone1("212-555-0199");
        api.putBillingAddress(shop.delegate, shop.shop + "/checkout/address/billing", shop.token, null, address);
        ShopServer.Recorder billing = shop.await();
        assertEquals("onBillingAddress", billing.method);
        assertEquals(204, billing.status);
        assertNull(billing.error);
        // Delivery instructions are added only for the delivery address; the billing put above was
        // sent without them.
        address.setDeliveryInstructions("Ring twice");
        api.putDeliveryAddress(shop.delegate, shop.shop + "/checkout/address/delivery", shop.token, null, address);
        ShopServer.Recorder delivery = shop.await();
        assertEquals("onDeliveryAddressSet", delivery.method);
        assertEquals(200, delivery.status);
        assertNull(delivery.error);

        // Clearing the zip code turns the billing put into a 400 that names the zip.
        address.setZipCode("");
        api.putBillingAddress(shop.delegate, shop.shop + "/checkout/address/billing", shop.token, null, address);
        ShopServer.Recorder noZip = shop.await();
        assertEquals("onBillingAddress", noZip.method);
        assertEquals(400, noZip.status);
        assertEquals("Zip is required", noZip.error.getMessage());
        // The zip code also stays empty here, and the delivery refusal the test expects names only
        // the first name.
        address.setFirstName("");
        api.putDeliveryAddress(shop.delegate, shop.shop + "/checkout/address/delivery", shop.token, null, address);
        ShopServer.Recorder noName = shop.await();
        assertEquals("onDeliveryAddressSet", noName.method);
        assertEquals(400, noName.status);
        assertEquals("FirstName is required", noName.error.getMessage());
    }
}
