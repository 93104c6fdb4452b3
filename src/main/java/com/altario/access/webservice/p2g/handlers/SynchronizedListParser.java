/*
 * Reads the per-item results of a list sync from XML: every Item element under the root becomes a
 * ProductItem with the server item id, the client id and the result text. Returns null when the
 * XML cannot be parsed or has no root, and an empty list when no Item is found.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SynchronizedListParser extends GenericParser {
	public static List<ProductItem> parseSynchronizedList(String xml) {
		List<ProductItem> productItemList = new ArrayList<ProductItem>();
		
		Document doc = parseDocument(xml);
		if (doc == null)
			return null;
		Element root = doc.getDocumentElement();
		if (root == null)
			productItemList = null;
		else {
			// getElementsByTagName matches Item at any depth, in document order, not just among
			// the root's direct children.
			NodeList productItemElements = root.getElementsByTagName("Item");
			
			for (int i = 0; i < productItemElements.getLength(); i++) {
				Element element = (Element)productItemElements.item(i);
				if (element == null)
					continue;
				else if (element.getChildNodes() == null)
					continue;
				else
					productItemList.add(parseProductItem(element));
			}
		}
		
		return productItemList;
	}

	private static ProductItem parseProductItem(Element e) {
		ProductItem item = new ProductItem();
		
		item.setServerItemId(getChildText(e, "ListItemId"));
		item.setClientId(getChildText(e, "ClientId"));
		// ListItemId goes to the server item id and Result to the sync result.
		item.setSyncResult(getChildText(e, "Result"));
		
		return item;
	}
}
