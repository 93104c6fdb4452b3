/*
 * Holds a saved list's id, its display name and its link map, each null until set. MyListsParser
 * fills one of these for each element of the lists array.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A saved shopping list; items maps link relations to their URIs.
 */
public class MyList implements Serializable {
	private String listId;
	private String listName;
	/**
	 * Keyed by Rel, so for a list that has a self link the "self" entry is the list's own URI.
	 */
	private HashMap<String, String> items;

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public HashMap<String, String> getItems() {
		return items;
	}

	public void setItems(HashMap<String, String> items) {
		this.items = items;
	}
}
