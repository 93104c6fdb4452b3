/*
 * Checks that RecipesCategoriesParser.parseRecipeCategories reads the top-level Category elements,
 * and their Subcategories as nested lists.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;

import com.altario.CircularData.p2g.data.RecipeCategory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipesCategoriesParserTest {

    @Test
    public void readsNestedCategories() {
        List<RecipeCategory> categories = RecipesCategoriesParser.parseRecipeCategories("<Categories>"
                + "<Category><Id>1</Id><Name>Desserts</Name><Subcategories>"
                + "<Category><Id>11</Id><Name>Pies</Name><RecipeCount>4</RecipeCount></Category></Subcategories></Category>"
                + "<Category><Id>2</Id><Name>Dinner</Name></Category></Categories>");

        // Only the two top-level categories are counted; Pies sits inside Desserts, not beside it.
        assertEquals(2, categories.size());
        assertEquals("Pies", categories.get(0).getSubCategories().get(0).getName());
        // RecipeCount is exposed through getCount, and Id is read as a long.
        assertEquals(4, categories.get(0).getSubCategories().get(0).getCount());
        assertEquals(2L, categories.get(1).getCategoryId());
    }
}
