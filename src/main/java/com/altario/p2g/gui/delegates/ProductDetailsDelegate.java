package com.altario.p2g.gui.delegates;

/**
 * Implemented by whoever shows product details and needs to react when they close.
 */
public interface ProductDetailsDelegate {
	/**
	 * Indicates that the product details have been dismissed
	 */
	void onDetailsDismissed();
}
