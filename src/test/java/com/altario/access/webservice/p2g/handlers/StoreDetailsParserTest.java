/*
 * Checks StoreDetailsParser.parseStoreDetails, which takes the store fields from the section whose
 * TypeIdentifier is Store and skips the other sections. It reads services from MwgServices. A
 * Store section missing its coordinates makes it throw JSONException.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altario.CircularData.p2g.data.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailsParserTest {

    @Test
    public void takesTheStoreSectionOfTheDetails() throws Exception {
        Store store = StoreDetailsParser.parseStoreDetails(new JSONObject("{\"ChainId\":\"7\",\"StoreId\":\"1001\","
                + "\"PseudoStoreId\":\"501\",\"MwgServices\":[{\"ServiceName\":\"shop2gro\",\"Uri\":\"u\"}],"
                + "\"Sections\":[{\"TypeIdentifier\":\"Pharmacy\",\"Name\":\"Rx\"},"
                + "{\"TypeIdentifier\":\"Store\",\"Name\":\"Main St\",\"Schedule\":\"8-22\",\"Phone\":\"555-0100\","
                + "\"Address\":{\"City\":\"Springfield\"},\"Latitude\":39.8,\"Longitude\":-89.6}]}"));

        // StoreId comes from the top level, while the name, city and position come from the Store
        // section that follows the Pharmacy one.
        assertEquals("1001", store.getStoreId());
        assertEquals("Main St", store.getName());
        assertEquals("Springfield", store.getCity());
        assertEquals(39.8, store.getLatitude(), 0.0);
        // The service name here is lower-case shop2gro and still turns on supportsS2G, as Shop2Gro
        // does in StoreParserTest.
        assertTrue(store.supportsS2G());
    }

    @Test
    public void rejectsAStoreSectionWithoutItsPosition() throws Exception {
        try {
            // The Store section lacks Latitude and Longitude, so parsing must throw JSONException.
            StoreDetailsParser.parseStoreDetails(new JSONObject("{\"StoreId\":\"1001\",\"Sections\":[{\"TypeIdentifier\":\"Store\","
                    + "\"Name\":\"Main St\",\"Schedule\":\"8-22\",\"Phone\":\"555-0100\"}]}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
