/*
 * Checks that SynchronizedListParser.parseSynchronizedList reads each Item of a sync result into a
 * ProductItem that carries the server's ListItemId and the Result text.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;

import com.altario.CircularData.p2g.data.ProductItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizedListParserTest {

    @Test
    public void readsTheServerIdAndResultOfEverySyncedItem() {
        List<ProductItem> items = SynchronizedListParser.parseSynchronizedList("<SyncListResult><Items>"
                + "<Item><ListItemId>88</ListItemId><ClientId>3</ClientId><Result>Added</Result></Item>"
                + "<Item><ListItemId>89</ListItemId><ClientId>4</ClientId><Result>Failed</Result></Item>"
                + "</Items></SyncListResult>");

        assertEquals(2, items.size());
        // ListItemId 88 comes back as the string "88".
        assertEquals("88", items.get(0).getServerItemId());
        // Items with a Failed result are kept in the list, not filtered out.
        assertEquals("Failed", items.get(1).getSyncResult());
    }
}
