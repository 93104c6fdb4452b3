/*
 * Checks that SearchRecipesListParser.parseSearchRecipes reads the Recipe elements under a
 * RecipeSearch answer, and that it returns an empty list, not null, when no recipe matches.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.Recipe;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchRecipesListParserTest {

    @Test
    public void readsTheRecipesFoundAndAnEmptyListWhenNoneMatch() {
        List<Recipe> recipes = SearchRecipesListParser.parseSearchRecipes("<RecipeSearch><TotalCount>1</TotalCount><Recipes>"
                + "<Recipe><Id>12</Id><Name>Apple pie</Name><ThumbnailImage>http://127.0.0.1/pie.png</ThumbnailImage>"
                + "<Categories><Category><Id>3</Id><Name>Pies</Name><Parent><Name>Desserts</Name></Parent></Category></Categories>"
                + "</Recipe></Recipes></RecipeSearch>");

        assertEquals(1, recipes.size());
        // The recipe Id is read as a long.
        assertEquals(12L, recipes.get(0).getRecipeId());
        assertEquals("Apple pie", recipes.get(0).getName());

        // TotalCount 0 with an empty Recipes element yields an empty list, so callers can iterate
        // over it without a null check.
        assertTrue(SearchRecipesListParser.parseSearchRecipes("<RecipeSearch><TotalCount>0</TotalCount><Recipes></Recipes></RecipeSearch>").isEmpty());
    }
}
