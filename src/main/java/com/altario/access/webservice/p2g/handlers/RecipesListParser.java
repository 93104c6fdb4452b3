package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Recipe;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a recipe list. Category data for each recipe is taken from its Categories element.
 */
public class RecipesListParser extends GenericParser {
	public static List<Recipe> parseRecipes(String xml) {
		Document doc = parseDocument(xml);
		if (doc == null)
			return null;
		Element root = doc.getDocumentElement();
		// Returns null rather than an empty list when there is no document element.
		if (root == null)
			return null;
		
		return parseRecipeList(root);
	}
	
	protected static List<Recipe> parseRecipeList(Element e) {
		NodeList nodes = e.getChildNodes();
		List<Recipe> list = new ArrayList<Recipe>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!(nodes.item(i) instanceof Element))
				continue;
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
		recipe.setThumbnailUrl(getChildText(e, "ThumbnailImage"));
		recipe.setTopCategoryName(parseTopCategoryName(findChildElement(e, "Categories")));
		recipe.setCategoryName(parseLeafCategoryName(findChildElement(e, "Categories")));
		recipe.setCategoryId(parseLeafCategoryId(findChildElement(e, "Categories")));
		
		return recipe;
	}
	
	private static String parseTopCategoryName(Element e) {
		// The last child element of Categories is taken as the leaf; its Parent, when present,
		// supplies the top category name.
		Element categoryElement = lastChildElement(e);
		//If no categories exist, return empty string instead of null
		if (categoryElement == null)
			return "";
		Element parentElement = findChildElement(categoryElement, "Parent");
		if (parentElement != null)
			return getChildText(parentElement, "Name");
		else //If the top category is also the leaf category, then only one category exists, just return that
			return getChildText(categoryElement, "Name");
	}
	
	private static String parseLeafCategoryName(Element e) {
		//If no categories exist, return empty string instead of null
		String name = "";
		
		// With no child element the default is kept.
		Element categoryElement = lastChildElement(e);
		if (categoryElement != null)
			name = getChildText(categoryElement, "Name");
		
		return name;
	}
	
	private static long parseLeafCategoryId(Element e) {
		//If no categories exist, return 0
		long Id = 0;
		
		Element categoryElement = lastChildElement(e);
		if (categoryElement != null)
			Id = Long.parseLong(getChildText(categoryElement, "Id"));
		
		return Id;
	}
	
	// Trailing text nodes, such as whitespace after the last category, are skipped.
	private static Element lastChildElement(Element e) {
		Node last = e.getLastChild();
		while (last != null && !(last instanceof Element))
			last = last.getPreviousSibling();
		return (Element)last;
	}
	
}
