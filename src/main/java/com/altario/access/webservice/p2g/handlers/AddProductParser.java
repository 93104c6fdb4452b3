package com.altario.access.webservice.p2g.handlers;

import com.altario.access.webservice.GenericParser;

import org.w3c.dom.Document;

/**
 * Reads the id that the shopping list service gave an added item.
 */
public class AddProductParser extends GenericParser {
	/**
	 * The id is the Id child of the returned item. A body that is not an XML document gives null,
	 * and an item without Id gives "".
	 */
	public static String parseItemId(String xml) {
		Document document = parseDocument(xml);
		if (document == null)
			return null;

		return getChildText(document.getDocumentElement(), "Id");
	}
}
