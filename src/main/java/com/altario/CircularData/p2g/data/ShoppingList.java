package com.altario.CircularData.p2g.data;

import java.util.List;

/**
 * A shopping list as the service returns it for a store: its coupons, rewards and items.
 */
public class ShoppingList {

	private List<ShoppingListItem> items;

	public List<ShoppingListItem> getItems() {
		return items;
	}

	public void setItems(List<ShoppingListItem> items) {
		this.items = items;
	}
}
