/*
 * Turns a recipe-category XML document into a tree of RecipeCategory objects.
 * parseRecipeCategories parses the text and treats each element child of the root as a top-level
 * category. parseCategory fills each category, then for any Subcategories child goes back through
 * parseCategoryNodes, so the nesting can go to any depth. The result is null when the document
 * cannot be parsed or has no root, and an empty list when the root has no element children.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RecipesCategoriesParser extends GenericParser {
	public static List<RecipeCategory> parseRecipeCategories(String xml) {
		Document doc = parseDocument(xml);
		if (doc == null)
			return null;
		Element root = doc.getDocumentElement();
		if (root == null)
			return null;
		
		return parseCategories(root);
	}
	
	private static List<RecipeCategory> parseCategories(Element e) {
		NodeList categories = e.getChildNodes();
		return parseCategoryNodes(categories);
	}
	
	private static RecipeCategory parseCategory(Element e) {
		Element subcategoryList = findChildElement(e, "Subcategories");
		
		RecipeCategory category = new RecipeCategory();
		populateCategory(e, category);
		
		// Without a Subcategories child the subcategory list is never set on the category.
		if (subcategoryList != null)
			category.setSubcategories(parseSubcategories(subcategoryList));
		
		return category;
	}
	
	private static List<RecipeCategory> parseSubcategories(Element e) {
		NodeList subcategories = e.getChildNodes();
		return parseCategoryNodes(subcategories);
	}
	
	private static void populateCategory(Element e, RecipeCategory category) {
		// Id is required: a missing or non-numeric value makes Long.parseLong throw
		// NumberFormatException, which ends the whole parse.
		category.setCategoryId(Long.parseLong(getChildText(e, "Id")));
		category.setName(getChildText(e, "Name"));
		populateRecipeCount(e, category);
	}
	
	private static void populateRecipeCount(Element e, RecipeCategory category) {
		String recipeCount = getChildText(e, "RecipeCount");
		
		// RecipeCount is optional, so a blank value leaves the count unset, while a non-numeric
		// one throws NumberFormatException.
		if (!DataUtils.isBlank(recipeCount))
			category.setRecipeCount(Integer.parseInt(recipeCount));
	}
	
	private static List<RecipeCategory> parseCategoryNodes(NodeList categories) {
		List<RecipeCategory> list = new ArrayList<RecipeCategory>();
		// Only element children are parsed; whitespace text nodes between categories are skipped.
		for (int i = 0; i < categories.getLength(); i++) {
			if (!(categories.item(i) instanceof Element))
				continue;
			list.add(RecipesCategoriesParser.parseCategory((Element)categories.item(i)));
		}
		return list;
	}
}
