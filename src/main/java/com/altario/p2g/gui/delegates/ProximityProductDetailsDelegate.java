package com.altario.p2g.gui.delegates;

import com.altario.CircularData.p2g.data.CircularItem;

/**
 * Receives either the item chosen in the details view or the closing of that view.
 */
public interface ProximityProductDetailsDelegate {
	/**
	 * Indicates that an item was selected from the details view
	 */
	void onItemSelected(final CircularItem item);

	/**
	 * Indicates that the details view was closed
	 */
	void onClose();
}
