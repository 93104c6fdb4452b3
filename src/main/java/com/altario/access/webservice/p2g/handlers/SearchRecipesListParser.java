package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Recipe;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses a recipe search result. The recipes found stand in its Recipes element, each in the
 * form of a recipe list entry.
 */
public class SearchRecipesListParser extends RecipesListParser {
	public static List<Recipe> parseSearchRecipes(String xml) {
		Document doc = parseDocument(xml);
		if (doc == null)
			return null;
		Element root = doc.getDocumentElement();
		// Returns null rather than an empty list when there is no document element.
		if (root == null)
			return null;

		// A result without a Recipes element found nothing.
		Element recipes = findChildElement(root, "Recipes");
		if (recipes == null)
			return new ArrayList<Recipe>();

		return parseRecipeList(recipes);
	}
}
