/*
 * Checks that CircularCategoryParser.parseList turns a JSON array of categories into Category
 * objects and keeps the array order.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;

import com.altario.CircularData.p2g.data.Category;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircularCategoryParserTest {

    @Test
    public void readsTheCategoriesInOrder() throws Exception {
        List<Category> categories = CircularCategoryParser.parseList(new JSONArray(
                "[{\"Id\":40,\"ItemCount\":12,\"Name\":\"Produce\"},{\"Id\":41,\"ItemCount\":3,\"Name\":\"Bakery\"}]"));

        assertEquals(2, categories.size());
        // Id 40 is read as a long, hence the 40L literal; the second element is checked by name
        // and item count, which proves the order is kept.
        assertEquals(40L, categories.get(0).getCategoryId());
        assertEquals("Bakery", categories.get(1).getName());
        assertEquals(3, categories.get(1).getItemCount());
    }
}
