/*
 * Checks CouponsListParser on a coupons XML answer and on a card total. parseCoupons unescapes
 * names and strips their HTML tags, yields an expiration date, and keeps a coupon whose category
 * has no Id. getValueFormatted returns the ValueFormatted text.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.Coupon;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponsListParserTest {

    @Test
    public void readsTheCouponsAndKeepsOneWithoutACategoryId() {
        List<Coupon> coupons = CouponsListParser.parseCoupons("<CouponsResponse><Coupons>"
                + "<Coupon><Id>1</Id><Brand>Acme</Brand><Name>$1 off &lt;b&gt;cola&lt;/b&gt;</Name><State>Available</State>"
                + "<Value>1.00</Value><ExpirationDate>2026-12-31T23:59:59</ExpirationDate><Category><Name>Drinks</Name><Id>7</Id></Category></Coupon>"
                + "<Coupon><Id>2</Id><Name>Free bread</Name><State>Added</State><Category><Name>Bakery</Name></Category></Coupon>"
                + "</Coupons></CouponsResponse>");

        assertEquals(2, coupons.size());
        // The Name holds escaped b tags; the parser unescapes and strips them, leaving plain text.
        assertEquals("$1 off cola", coupons.get(0).getName());
        assertNotNull(coupons.get(0).getExpirationDate());
        assertEquals("Added", coupons.get(1).getState());
        // Coupon 2 has no Brand element, and getBrandName returns its category name, Bakery,
        // instead.
        assertEquals("Bakery", coupons.get(1).getBrandName());
    }

    @Test
    public void findsNoCouponsInAnAnswerWithoutCouponsAndReadsTheCardTotal() {
        // A response without a Coupons element yields an empty list, not null.
        assertTrue(CouponsListParser.parseCoupons("<CouponsResponse></CouponsResponse>").isEmpty());
        assertEquals("$3.00", CouponsListParser.getValueFormatted("<Root><ValueFormatted>$3.00</ValueFormatted></Root>"));
    }
}
