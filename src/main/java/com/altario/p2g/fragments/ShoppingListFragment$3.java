package com.altario.p2g.fragments;

import java.util.HashMap;

/**
 * The analytics event of trackEvent: the category and the action of a shopping list tap.
 */
class ShoppingListFragment$3 extends HashMap<String, Object> {
	final ShoppingListFragment this$0;

	ShoppingListFragment$3(ShoppingListFragment fragment, String category, String action) {
		this.this$0 = fragment;
		put("KeyEventCategory", category);
		put("KeyEventAction", action);
	}
}
