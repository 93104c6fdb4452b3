/*
 * Builds a RecipeDetails object from a single XML recipe. The id, name, image and servings are
 * read from the root's children, and the helper methods read the Directions, Ingredients,
 * NutritionalInfo and Time sections, each located with findChildElement. Directions and
 * ingredients are converted element by element, keeping document order, and time and nutrition are
 * single child texts.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularData.p2g.data.RecipeDirectionsStep;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RecipeDetailsParser extends GenericParser {
    /**
     * Returns null when the body cannot be parsed or has no root. A non-numeric Id, step Number or
     * ingredient Order throws NumberFormatException to the caller.
     */
    public static RecipeDetails parseRecipeDetails(String xml) {
        Document doc;
        doc = parseDocument(xml);
        if (doc == null)
            return null;

        Element rootNode = doc.getDocumentElement();
        if (rootNode == null)
            return null;

        RecipeDetails recipeDetails = new RecipeDetails();

        recipeDetails.setRecipeId(Long.parseLong(getChildText(rootNode, "Id")));
        recipeDetails.setImageUrl(getChildText(rootNode, "Image"));
        recipeDetails.setName(getChildText(rootNode, "Name"));

        // parseDirections and parseIngredients call getChildNodes on the element they receive, so
        // these sections must be present.
        recipeDetails.setDirections(parseDirections(findChildElement(rootNode, "Directions")));
        recipeDetails.setIngredients(parseIngredients(findChildElement(rootNode, "Ingredients")));
        recipeDetails.setNutritionHtml(getFactsHtml(findChildElement(rootNode, "NutritionalInfo")));

        recipeDetails.setServings(getChildText(rootNode, "Servings"));
        recipeDetails.setTags(parseTags(findChildElement(rootNode, "Tags")));
        // The Time element is looked up once for each of the two times it holds.
        recipeDetails.setCookTime(getCookTime(findChildElement(rootNode, "Time")));
        recipeDetails.setPrepTime(getPreparationTime(findChildElement(rootNode, "Time")));


        return recipeDetails;
    }

    private static List<RecipeDirectionsStep> parseDirections(Element directionsNode) {
        NodeList directions = directionsNode.getChildNodes();
        List<RecipeDirectionsStep> directionsList = new ArrayList<RecipeDirectionsStep>();

        for (int i = 0; i < directions.getLength(); i++) {
            // Only element children are parsed; whitespace text nodes between steps are skipped.
            if (!(directions.item(i) instanceof Element))
                continue;
            Element directionsStep = (Element) directions.item(i);
            // Steps stay in document order; the Number value is stored on each step but does not
            // sort the list.
            directionsList.add(parseDirectionsStep(directionsStep));
        }

        return directionsList;
    }

    private static RecipeDirectionsStep parseDirectionsStep(Element directionsStep) {
        RecipeDirectionsStep expectedResult = new RecipeDirectionsStep();

        expectedResult.setText(getChildText(directionsStep, "Directions"));
        expectedResult.setStepNumber(Integer.parseInt(getChildText(directionsStep, "Number")));

        return expectedResult;
    }

    private static List<Ingredient> parseIngredients(Element ingredientsNode) {
        NodeList ingredients = ingredientsNode.getChildNodes();
        List<Ingredient> ingredientsList = new ArrayList<Ingredient>();

        for (int i = 0; i < ingredients.getLength(); i++) {
            if (!(ingredients.item(i) instanceof Element))
                continue;
            Element ingredientNode = (Element) ingredients.item(i);
            ingredientsList.add(parseIngredient(ingredientNode));
        }

        return ingredientsList;
    }

    private static Ingredient parseIngredient(Element ingredientNode) {
        // Html.fromHtml strips tags and decodes entities in the name before the heading check.
        String val = Html.fromHtml(getChildText(ingredientNode, "Name")).toString();
        Ingredient expectedResult = new Ingredient();

        expectedResult.setId(getChildText(ingredientNode, "Id"));
        expectedResult.setQuantity(getChildText(ingredientNode, "Measurement"));
        expectedResult.setUnit(getChildText(ingredientNode, "MeasurementType"));

        // A trailing colon marks a section heading: "For the sauce:" sets heading to true and the
        // name to "For the sauce". For other ingredients, setHeading is never called, so they keep
        // Ingredient's default.
        if (val.endsWith(":")) {
            expectedResult.setHeading(Boolean.valueOf(true));
            expectedResult.setName(val.substring(0, val.length() - 1));
        } else {
            expectedResult.setName(val);
        }

        // Order is stored as the sort index; the list itself stays in document order.
        expectedResult.setSortIndex(Integer.parseInt(getChildText(ingredientNode, "Order")));

        return expectedResult;
    }

    private static String getFactsHtml(Element factsNode) {
        // Returns the FactsHtml text unchanged, still containing its markup.
        return getChildText(factsNode, "FactsHtml");
    }

    private static List<String> parseTags(Element tagsNode) {
        return new ArrayList<String>();
    }

    private static String getCookTime(Element timeNode) {
        return getChildText(timeNode, "CookTime");
    }

    private static String getPreparationTime(Element timeNode)
    {
        return getChildText(timeNode, "PreparationTime");
    }

}
