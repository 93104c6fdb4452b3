package com.altario.p2g.gui.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.ShoppingListSection;

/**
 * Builds the row of one kind of shopping list item, in the manner of an adapter's getView.
 */
public interface ShoppingListItemView {
	/**
	 * @param layoutInflater Inflates the row when convertView is null
	 * @param position The row's position in its section
	 * @param convertView A recycled row of the same kind, or null
	 * @param parent The list the row goes into
	 * @param section The list section that holds the item
	 * @return The row's view
	 */
	View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, ShoppingListSection section);
}
