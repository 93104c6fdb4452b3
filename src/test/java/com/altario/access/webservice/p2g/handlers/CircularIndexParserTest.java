/*
 * Checks CircularIndexParser.parseList on the circular index JSON. Each entry becomes a Circular
 * with its string Id, run dates and cover fields. A RunDate that is not an object makes parsing
 * fail with JSONException.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.altario.CircularData.p2g.data.Circular;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularIndexParserTest {

    @Test
    public void readsTheCircularsWithTheIdThatTheirPagesAreFetchedBy() throws Exception {
        List<Circular> circulars = CircularIndexParser.parseList(new JSONArray("[{\"Id\":\"c-2026-50\",\"ImageFile\":\"cover.jpg\","
                + "\"RunDate\":{\"DisplayEndDateShort\":\"Dec 20\",\"InternationalStartDate\":\"2026-12-14 00:00:00 -0500\"},"
                + "\"Thumbnail\":\"thumb.jpg\",\"Title\":\"Weekly Ad\"}]"));

        assertEquals(1, circulars.size());
        // The Id is kept as the string given, letters and dashes included, and is not converted to
        // a number.
        assertEquals("c-2026-50", circulars.get(0).getId());
        // DisplayEndDateShort comes back through getDisplayEndDate; for InternationalStartDate the
        // test only asserts that a start date was produced.
        assertEquals("Dec 20", circulars.get(0).getRunDate().getDisplayEndDate());
        assertNotNull(circulars.get(0).getRunDate().getStartDate());
    }

    @Test
    public void rejectsARunDateThatIsNoObject() throws Exception {
        try {
            // A RunDate given as a plain string must throw JSONException; reaching fail() means
            // the parser accepted it.
            CircularIndexParser.parseList(new JSONArray("[{\"Id\":\"c-1\",\"RunDate\":\"2026-12-14\"}]"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
