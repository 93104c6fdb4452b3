package com.altario.p2g.gui.delegates;

import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.gui.misc.ShoppingListViewHolder;

/**
 * Receives the taps on the shopping list's rows (products, circular items, ingredients, coupons
 * and rewards).
 */
public interface ShoppingListItemDelegate {
	/**
	 * Indicates that a row has been tapped, to open its details
	 * @param item The item of the row
	 */
	void onItemClicked(ShoppingListItem item);

	/**
	 * Indicates that a row's check box has been tapped
	 * @param holder The view holder of the row, to update it in place
	 * @param section The list section that holds the item
	 * @param item The item of the row
	 */
	void onItemCheckToggled(ShoppingListViewHolder holder, ShoppingListSection section, ShoppingListItem item);
}
