package com.altario.p2g.fragments;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

/**
 * The Lotame browse event of trackPage: the page path is the screen name, sent with the chain id.
 */
class ShoppingListFragment$4 extends HashMap<String, Object> {
	final ShoppingListFragment this$0;

	ShoppingListFragment$4(ShoppingListFragment fragment, String page) {
		this.this$0 = fragment;
		put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
		put("KeyLotameScreenName", page);
		put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
	}
}
