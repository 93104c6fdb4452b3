/*
 * Checks that RecipesListParser.parseRecipes gives each recipe the last Category in its Categories
 * as its own category, and that category's Parent name as its top category.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;

import com.altario.CircularData.p2g.data.Recipe;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipesListParserTest {

    @Test
    public void takesTheLastCategoryAsTheRecipesOwnAndItsParentAsTheTopOne() {
        List<Recipe> recipes = RecipesListParser.parseRecipes("<Recipes>"
                + "<Recipe><Id>12</Id><Name>Apple pie</Name><ThumbnailImage>pie.png</ThumbnailImage><Categories>"
                + "<Category><Id>1</Id><Name>Desserts</Name></Category>"
                + "<Category><Id>11</Id><Name>Pies</Name><Parent><Name>Desserts</Name></Parent></Category></Categories></Recipe>"
                + "<Recipe><Id>13</Id><Name>Stew</Name><Categories><Category><Id>2</Id><Name>Dinner</Name></Category></Categories></Recipe></Recipes>");

        assertEquals(2, recipes.size());
        // Apple pie lists Desserts, then Pies; Pies comes last and supplies id 11 and its name,
        // and its Parent gives Desserts.
        assertEquals(11L, recipes.get(0).getCategoryId());
        assertEquals("Pies", recipes.get(0).getCategoryName());
        assertEquals("Desserts", recipes.get(0).getTopCategoryName());
        // Stew's only category has no Parent, so its own name, Dinner, also becomes the top
        // category.
        assertEquals("Dinner", recipes.get(1).getTopCategoryName());
    }
}
