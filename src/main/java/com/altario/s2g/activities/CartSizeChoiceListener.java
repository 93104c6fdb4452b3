/*
 * Applies a size picked in the cart's size dialog to the row at key and position. It shows
 * progress in the nav bar and the row, marks the product restricted and hidden, counts one pending
 * request, and passes the product, size name and variant value to the holder's changeSize.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import com.altario.s2g.business.CartManager;
import com.altario.s2g.gui.misc.ProductListViewHolder;

class CartSizeChoiceListener implements DialogInterface.OnClickListener {
	final ProductListViewHolder holder;
	final String key;
	final int position;
	final ArrayAdapter<String> adapter;
	final Cart cart;

	CartSizeChoiceListener(Cart cart, ProductListViewHolder holder, String key, int position, ArrayAdapter<String> adapter)
	{
		this.cart = cart;
		this.holder = holder;
		this.key = key;
		this.position = position;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which){
		cart.navBarCartBtnProgress.setVisibility(View.VISIBLE);
		CartManager.getInstance().setSummaryPending(true);
		holder.addUpdateProgress.setVisibility(View.VISIBLE);
		cart.productsBySection.get(key).get(position).setRestricted(true);
		holder.priceText.setVisibility(View.GONE);
		holder.spinner.setVisibility(View.VISIBLE);
		cart.productsBySection.get(key).get(position).setHidden(true);
		// Unlike the plus button, each size pick counts one pending request, with no debounce.
		CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
		// The picked size is the dialog list's checked position mapped through the same sorted
		// adapter to a size name. That name is also the key looked up in the product's variants
		// map.
		holder.changeSize(cart.productsBySection.get(key).get(position), adapter.getItem(((AlertDialog)dialogInterface).getListView().getCheckedItemPosition()), cart.productsBySection.get(key).get(position).getVariants().get(adapter.getItem(((AlertDialog)dialogInterface).getListView().getCheckedItemPosition())));
		dialogInterface.dismiss();
	}
}
