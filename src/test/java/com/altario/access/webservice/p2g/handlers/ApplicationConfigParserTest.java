/*
 * Checks that ApplicationConfigParser.parseAppConfig flattens a JSON config object into a map of
 * strings, with one entry per top-level key.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationConfigParserTest {

    @Test
    public void readsEveryPropertyAsText() throws Exception {
        JSONObject config = new JSONObject("{\"CircularServiceURL\":\"http://127.0.0.1:8080/circular/\","
                + "\"DisableS2G\":false,\"StoreLocatorRadius\":25}");

        Map<String, String> properties = ApplicationConfigParser.parseAppConfig(config);

        // Three keys go in and three entries come out, so no key is dropped or added.
        assertEquals(3, properties.size());
        assertEquals("http://127.0.0.1:8080/circular/", properties.get("CircularServiceURL"));
        // The boolean false and the number 25 come back as their JSON text, "false" and "25", so
        // readers must convert them again.
        assertEquals("false", properties.get("DisableS2G"));
        assertEquals("25", properties.get("StoreLocatorRadius"));
    }
}
