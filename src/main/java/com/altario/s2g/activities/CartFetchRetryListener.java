/*
 * Retry for a cart fetch error: closes the dialog and calls onSuccess, which shows progress and
 * submits the cart again.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class CartFetchRetryListener implements DialogInterface.OnClickListener {
	final Cart cart;

	CartFetchRetryListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		cart.onSuccess();
	}
}
