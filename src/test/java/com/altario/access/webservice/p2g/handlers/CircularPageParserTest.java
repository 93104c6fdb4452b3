/*
 * Checks that CircularPageParser.parsePages reads each entry of a Pages array into a CircularPage,
 * and that it returns null, not an empty list, when Pages is null.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altario.CircularData.p2g.data.CircularPage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularPageParserTest {

    @Test
    public void readsThePagesOfACircularAndNoneWithoutPages() throws Exception {
        List<CircularPage> pages = CircularPageParser.parsePages(new JSONObject("{\"Pages\":["
                + "{\"Id\":31,\"ImageFile\":\"http://127.0.0.1/p1.jpg\",\"ImageHeight\":1200,\"ImageWidth\":800,\"Number\":1,\"Title\":\"Front\"},"
                + "{\"Id\":32,\"ImageFile\":\"http://127.0.0.1/p2.jpg\",\"ImageHeight\":1200,\"ImageWidth\":800,\"Number\":2,\"Title\":\"Back\"}]}"));

        assertEquals(2, pages.size());
        // For the second page, Id 32 is read as a long and ImageFile is exposed through
        // getImageUrl.
        assertEquals(32L, pages.get(1).getPageId());
        assertEquals("http://127.0.0.1/p2.jpg", pages.get(1).getImageUrl());
        // A null Pages value yields null, so callers must null-check the result.
        assertNull(CircularPageParser.parsePages(new JSONObject("{\"Pages\":null}")));
    }
}
