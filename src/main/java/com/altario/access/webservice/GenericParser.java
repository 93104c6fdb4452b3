package com.altario.access.webservice;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for reading XML responses through DOM.
 */
public class GenericParser {

	/**
	 * parse string into Document
	 */
	public static Document parseDocument(String xmlString) {

		// parse the xml
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Coalescing merges CDATA into the adjacent text, so getNodeText sees one text node
		// instead of split pieces.
		factory.setCoalescing(true);
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Any configuration, parse or read failure is logged and returns null, so callers must
		// check the result.
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inSource = new InputSource();
			inSource.setCharacterStream(new StringReader(xmlString));
			doc = builder.parse(inSource);
		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}

		// return DOM
		return doc;
	}

	/**
	 * Returns the text of an xml node's child
	 */
	public static String getChildText(Element root, String name) {
		return getNodeText(findChildElement(root, name));
	}

	/**
	 * Returns the child xml element with the give name
	 */
	public static Element findChildElement(Element currElement, String name) {
		// get all the children
		Element curr = null;

		// getElementsByTagName searches all descendants, so the parent check keeps only direct
		// children. The first match in document order wins, otherwise the result is null.
		NodeList nl = currElement.getElementsByTagName(name);
		for (int i = 0; i < nl.getLength(); i++) {
			if (currElement.equals(nl.item(i).getParentNode())) {
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					curr = (Element) nl.item(i);
					break;
				}
			}
		}

		return curr;
	}

	/**
	 * Returns the xml node's text value
	 */
	public static String getNodeText(Node e) {
		// Only the first child's value is read. <a>x</a> gives "x", and a null or childless node
		// gives "". If the first child is an element, the result is null.
		if (e == null || !e.hasChildNodes()) {
			return "";
		}
		Node childNode = e.getFirstChild();
		if (childNode != null) {
			return childNode.getNodeValue();
		} else {
			return "";
		}
	}
}
