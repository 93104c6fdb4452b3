/*
 * Checks CircularItemsParser on two inputs. parseItems replaces each Group entry by its ChildItems
 * and keeps coupon entries. parsePageItemIndex reads a page's Id and its Items, including a
 * CDATA-wrapped description and timestamp dates.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularItemsParserTest {

    @Test
    public void replacesAGroupByItsChildrenAndTellsCouponsFromItems() throws Exception {
        List<CircularItem> items = CircularItemsParser.parseItems(new JSONArray("["
                + "{\"Id\":1,\"Title\":\"Soda\",\"ItemType\":\"Group\",\"ChildItems\":["
                + "{\"Id\":2,\"Title\":\"Cola\",\"ItemType\":\"Item\"},{\"Id\":3,\"Title\":\"Lemonade\",\"ItemType\":\"Item\"}]},"
                + "{\"Id\":4,\"Title\":\"$1 off\",\"ItemType\":\"DigitalCoupon\",\"ChildItems\":[]}]"));

        // Group 1 is replaced by Cola and Lemonade, and the coupon is added, giving three items
        // rather than four.
        assertEquals(3, items.size());
        // The first item's getQuantity equals 2, Cola's Id, and the third's equals 4, the coupon's
        // Id, so the group entry itself is absent.
        assertEquals(Integer.valueOf(2), items.get(0).getQuantity());
        assertEquals(Integer.valueOf(4), items.get(2).getQuantity());
    }

    @Test
    public void readsTheItemsOfAPage() throws Exception {
        CircularPageItemIndex index = CircularItemsParser.parsePageItemIndex(new JSONObject("{\"Id\":\"77\",\"Items\":["
                + "{\"Id\":5,\"Title\":\"Bread\",\"Description\":\"<![CDATA[<b>Fresh</b> bread]]>\","
                + "\"StartDate\":\"2026-12-14T00:00:00\",\"EndDate\":\"2026-12-20T23:59:59\"}]}"));

        // The page's string Id becomes the index label.
        assertEquals("77", index.getLabel());
        assertEquals(1, index.getItems().size());
        // Only checks that a start date was produced from the StartDate timestamp.
        assertNotNull(index.getItems().get(0).getStartDate());
    }
}
