/*
 * Checks ReceiptDetailsParser.parseDetails, which takes a receipt details JSON object and a
 * Receipt and reads the totals, purchase date, tenders and items. An item with a CategoryName but
 * no CategoryId makes it throw JSONException.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.altario.CircularData.p2g.data.Receipt;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptDetailsParserTest {

    @Test
    public void fillsTheSelectedReceiptWithItsDetails() throws Exception {
        Receipt receipt = new Receipt();

        // The Bag item has no prices and no category, yet parsing succeeds, so those fields are
        // optional; CategoryId becomes required only once CategoryName appears.
        Receipt details = new ReceiptDetailsParser().parseDetails(new JSONObject("{\"Id\":\"r1\",\"ItemCount\":\"2\","
                + "\"TotalAmountFormatted\":\"$5.00\",\"PurchaseDate\":\"2026-12-01T10:11:12\","
                + "\"Tenders\":[{\"Method\":\"Visa\",\"PaidAmountFormatted\":\"$5.00\"}],"
                + "\"Items\":[{\"Name\":\"Milk\",\"Quantity\":\"1\",\"RegularPrice\":3.0,\"PurchasedPrice\":2.5,"
                + "\"CategoryName\":\"Dairy\",\"CategoryId\":4},{\"Name\":\"Bag\",\"Quantity\":\"1\"}]}"), receipt);

        // TotalAmountFormatted is exposed through getTotal.
        assertEquals("$5.00", details.getTotal());
        assertNotNull(details.getPurchaseDate());
    }

    @Test
    public void rejectsAnItemWithACategoryNameButNoCategoryId() throws Exception {
        try {
            // Milk has a CategoryName but no CategoryId, which must throw JSONException.
            new ReceiptDetailsParser().parseDetails(new JSONObject("{\"Id\":\"r1\",\"Items\":[{\"Name\":\"Milk\",\"CategoryName\":\"Dairy\"}]}"),
                    new Receipt());
            fail();
        } catch (JSONException expected) {
        }
    }
}
