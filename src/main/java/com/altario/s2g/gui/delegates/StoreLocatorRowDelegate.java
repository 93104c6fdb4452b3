package com.altario.s2g.gui.delegates;

import android.widget.Button;

import com.altario.CircularData.p2g.data.Store;

/**
 * Receives the taps on the store locator's rows.
 */
public interface StoreLocatorRowDelegate {
	/**
	 * Indicates that a store row has been tapped
	 * @param store The store of the row
	 */
	void onStoreClick(Store store);

	/**
	 * Indicates that the row's "Set as My Store" button has been tapped
	 * @param store The store of the row
	 * @param button The button that was tapped
	 */
	void onStoreActionClick(Store store, Button button);
}
