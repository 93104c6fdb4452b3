/*
 * Checks RecipeDetailsParser.parseRecipeDetails on a full Recipe XML answer. Steps come from the
 * Step elements in document order. The ingredient whose name is an escaped bold label ending in a
 * colon comes back as a heading, with its tags and colon removed. A normal ingredient keeps its
 * measurement unit.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.RecipeDetails;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsParserTest {

    @Test
    public void readsStepsAndTellsIngredientHeadersFromIngredients() {
        // Directions appears at two levels: the outer element lists the steps, and the inner one
        // holds each step's text.
        RecipeDetails details = RecipeDetailsParser.parseRecipeDetails("<Recipe><Id>12</Id><Image>pie.png</Image><Name>Apple pie</Name>"
                + "<Servings>8</Servings><Directions><Step><Directions>Mix.</Directions><Number>1</Number></Step>"
                + "<Step><Directions>Bake.</Directions><Number>2</Number></Step></Directions>"
                + "<Ingredients><Ingredient><Id>a</Id><Name>&lt;b&gt;For the crust:&lt;/b&gt;</Name><Order>1</Order></Ingredient>"
                + "<Ingredient><Id>b</Id><Name>Flour</Name><Measurement>2</Measurement><MeasurementType>cups</MeasurementType><Order>2</Order></Ingredient>"
                + "</Ingredients><NutritionalInfo><FactsHtml>&lt;p&gt;300 kcal&lt;/p&gt;</FactsHtml></NutritionalInfo>"
                + "<Time><CookTime>45 min</CookTime><PreparationTime>20 min</PreparationTime></Time></Recipe>");
        List<Ingredient> ingredients = details.getIngredients();

        assertEquals(2, details.getDirections().size());
        assertEquals("Bake.", details.getDirections().get(1).getText());
        assertTrue(ingredients.get(0).isHeading());
        // The escaped bold label "For the crust:" is reduced to "For the crust", so both the tags
        // and the trailing colon are gone.
        assertEquals("For the crust", ingredients.get(0).getName());
        assertFalse(ingredients.get(1).isHeading());
        // MeasurementType is exposed through getUnit.
        assertEquals("cups", ingredients.get(1).getUnit());
    }
}
