package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Recipe;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a recipe list. Category data for each recipe is taken from its Categories element.
 */
public class RecipesListParser extends GenericParser {
	public static List<Recipe> parseRecipes(String xml) {
		Element root = parseDocument(xml).getDocumentElement();
		// Returns null rather than an empty list when there is no document element.
		if (root == null)
			return null;
		
		return parseRecipeList(root);
	}
	
	protected static List<Recipe> parseRecipeList(Element e) {
		NodeList nodes = e.getChildNodes();
		List<Recipe> list = new ArrayList<Recipe>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(parseRecipe((Element)nodes.item(i)));
		}
		return list;
	}
	
	private static Recipe parseRecipe(Element e) {
		Recipe recipe = new Recipe();
		
		recipe.setRecipeId(Long.parseLong(getChildText(e, "Id")));
		recipe.setName(getChildText(e, "Name"));
		// Tags map onto differently named fields: ThumbnailImage to source, top category name to
		// summary, leaf category name to image URL, and leaf category id to prep time.
		recipe.setSource(getChildText(e, "ThumbnailImage"));
		recipe.setSummary(parseTopCategoryName(findChildElement(e, "Categories")));
		recipe.setImageUrl(parseLeafCategoryName(findChildElement(e, "Categories")));
		recipe.setPrepTime(parseLeafCategoryId(findChildElement(e, "Categories")));
		
		return recipe;
	}
	
	private static String parseTopCategoryName(Element e) {
		NodeList nodes = e.getChildNodes();
		// The last child of Categories is taken as the leaf; its Parent, when present, supplies
		// the top category name.
		Element categoryElement = (Element)nodes.item(nodes.getLength()-1);
		Element parentElement = findChildElement(categoryElement, "Parent");
		if (parentElement != null)
			return getChildText(parentElement, "Name");
		else //If the top category is also the leaf category, then only one category exists, just return that
			return getChildText(categoryElement, "Name");
	}
	
	private static String parseLeafCategoryName(Element e) {
		//If no categories exist, return empty string instead of null
		String name = "";
		
		NodeList nodes = e.getChildNodes();
		// NodeList.item returns null for an out-of-range index, so with no children (index -1) the
		// default is kept.
		Element categoryElement = (Element)nodes.item(nodes.getLength()-1);
		if (categoryElement != null)
			name = getChildText(categoryElement, "Name");
		
		return name;
	}
	
	private static long parseLeafCategoryId(Element e) {
		//If no categories exist, return 0
		long Id = 0;
		
		NodeList nodes = e.getChildNodes();
		Element categoryElement = (Element)nodes.item(nodes.getLength()-1);
		if (categoryElement != null)
			Id = Long.parseLong(getChildText(categoryElement, "Id"));
		
		return Id;
	}
	
}
