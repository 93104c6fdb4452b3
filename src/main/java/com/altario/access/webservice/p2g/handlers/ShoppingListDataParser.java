/*
 * Reads shopping-list summaries, each just an id and a name, from XML. parseShoppingListData reads
 * the root element itself as one list, while parseShoppingListDataList collects every ShoppingList
 * element under the root. Both return null when the XML cannot be parsed or has no root.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShoppingListDataParser extends GenericParser {
	public static ShoppingListData parseShoppingListData(String xml) {
		ShoppingListData shoppingListData;
		
		Document doc = parseDocument(xml);
		if (doc == null)
			return null;
		Element root = doc.getDocumentElement();
		if (root == null)
			shoppingListData = null;
		else if (root.getChildNodes() == null)
			shoppingListData = null;
		else
			shoppingListData = parseShoppingListDataElement(root);
		return shoppingListData;
	}
	
	public static List<ShoppingListData> parseShoppingListDataList(String xml) {
		List<ShoppingListData> shoppingListDataList = new ArrayList<ShoppingListData>();
		
		Document doc = parseDocument(xml);
		if (doc == null)
			return null;
		Element root = doc.getDocumentElement();
		if (root == null)
			shoppingListDataList = null;
		else {
			// getElementsByTagName searches all descendants in document order, not only direct
			// children, so nested ShoppingList elements are included; with none the result is an
			// empty list, not null.
			NodeList shoppingListDataElements = root.getElementsByTagName("ShoppingList");
			
			for (int i = 0; i < shoppingListDataElements.getLength(); i++) {
				Element element = (Element)shoppingListDataElements.item(i);
				if (element == null)
					continue;
				else if (element.getChildNodes() == null)
					continue;
				else
					shoppingListDataList.add(parseShoppingListDataElement(element));
			}
		}
		
		return shoppingListDataList;
	}

	private static ShoppingListData parseShoppingListDataElement(Element e) {
		ShoppingListData shoppingListData = new ShoppingListData();
		
		// Id stays a string here, so no numeric check is made.
		shoppingListData.setListId(getChildText(e, "Id"));
		shoppingListData.setName(getChildText(e, "Name"));
		
		return shoppingListData;
	}
}
