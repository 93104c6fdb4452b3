package com.altario.CircularData.p2g.data;

import java.util.List;

/**
 * A section of the shopping list screen: its title, its position among the sections and its
 * items.
 */
public class ShoppingListSection {

	private String title;
	private int index;
	private List<ShoppingListItem> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<ShoppingListItem> getItems() {
		return items;
	}

	public void setItems(List<ShoppingListItem> items) {
		this.items = items;
	}
}
