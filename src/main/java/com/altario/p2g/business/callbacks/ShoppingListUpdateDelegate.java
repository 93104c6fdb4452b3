/*
 * Declares callbacks signalling that a shopping list update succeeded or failed.
 */
package com.altario.p2g.business.callbacks;

public interface ShoppingListUpdateDelegate {
	void onShoppingListUpdated();
	void onShoppingListUpdateFailed();
}
