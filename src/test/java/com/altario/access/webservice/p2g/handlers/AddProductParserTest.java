/*
 * Checks how AddProductParser.parseItemId reads the new item's id from an Item XML answer.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddProductParserTest {

    @Test
    public void readsTheNewItemIdAndNothingFromABodyThatIsNoDocument() {
        assertEquals("4711", AddProductParser.parseItemId(
                "<Item><Id>4711</Id><ListItemId>4711</ListItemId><Name>Milk</Name></Item>"));
        // A body that is not XML yields null instead of an exception, so callers must check the
        // result for null.
        assertNull(AddProductParser.parseItemId("Conflict"));
    }
}
