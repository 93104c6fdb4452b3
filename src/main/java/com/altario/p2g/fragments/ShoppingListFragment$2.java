package com.altario.p2g.fragments;

import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.gui.misc.ShoppingListViewHolder;

/**
 * Deferred half of a check toggle, posted 500 ms after the item's visibility flips. It moves the
 * item between sections and then stores the flipped state.
 */
class ShoppingListFragment$2 implements Runnable {
	final ShoppingListFragment this$0;
	final ShoppingListViewHolder val$holder;
	final ShoppingListItem val$item;
	final ShoppingListSection val$section;
	final ShoppingListSection val$nextSection;
	
	ShoppingListFragment$2(ShoppingListFragment fragment, ShoppingListViewHolder holder, ShoppingListItem item, ShoppingListSection section, ShoppingListSection nextSection){
		this.this$0 = fragment;
		this.val$holder = holder;
		this.val$item = item;
		this.val$section = section;
		this.val$nextSection = nextSection;
	}
	
	@Override
	public void run(){
		// val$holder is null when posted from the uncheck-all path.
		this$0.expandableAdapter.moveItem(this.val$holder, this.val$item, this.val$section, this.val$nextSection);
		ShoppingListManager.getInstance().setItemChecked(this.val$item, this.val$item.isVisible());
	}
}
