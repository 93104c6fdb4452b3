/*
 * Checks StoreParser.parseStores, which turns each entry of Stores into a Store with its ids,
 * address, distance and position. Its MwgServices decide whether the store supports the online
 * shop or only points to a sister store. A null or missing Stores gives an empty list.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.Store;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreParserTest {

    @Test
    public void readsStoresWithTheirOnlineShopServices() throws Exception {
        List<Store> stores = StoreParser.parseStores(new JSONObject("{\"Stores\":["
                + "{\"ChainId\":\"7\",\"StoreId\":\"1001\",\"PseudoStoreId\":\"501\",\"Name\":\"Main St\","
                + "\"MwgServices\":[{\"ServiceName\":\"Shop2Gro\",\"Uri\":\"http://127.0.0.1:8080/shop/\"}],"
                + "\"Address\":{\"Address1\":\"1 Main St\",\"City\":\"Springfield\",\"State\":\"IL\",\"PostalCode\":\"62701\"},"
                + "\"Distance\":1.5,\"Latitude\":39.8,\"Longitude\":-89.6},"
                + "{\"StoreId\":\"1002\",\"PseudoStoreId\":\"502\",\"Name\":\"Elm St\",\"Distance\":null,"
                + "\"MwgServices\":[{\"ServiceName\":\"S2GSisterStore\",\"Uri\":\"http://127.0.0.1:8080/s?strid=1001\"}],"
                + "\"Latitude\":39.7,\"Longitude\":-89.5}]}"));

        assertEquals(2, stores.size());
        // StoreId and PseudoStoreId are kept as two separate strings.
        assertEquals("1001", stores.get(0).getStoreId());
        assertEquals("501", stores.get(0).getPseudoStoreId());
        assertEquals("Springfield", stores.get(0).getCity());
        // Distance 1.5 is read as a double, and the second store's null Distance does not break
        // parsing.
        assertEquals(1.5, stores.get(0).getDistance(), 0.0);
        assertTrue(stores.get(0).supportsS2G());
        // Elm St lists only S2GSisterStore; that does not count as Shop2Gro support, but it does
        // set hasS2GSisterStore.
        assertFalse(stores.get(1).supportsS2G());
        assertTrue(stores.get(1).hasS2GSisterStore());
    }

    @Test
    public void findsNoStoresInAnAnswerWithoutStores() throws Exception {
        assertTrue(StoreParser.parseStores(new JSONObject("{\"Stores\":null}")).isEmpty());
        // Both an explicit null and an absent key yield an empty list.
        assertTrue(StoreParser.parseStores(new JSONObject("{}")).isEmpty());
    }
}
