package com.altario.s2g.activities;

import android.content.DialogInterface;

class CartLoadErrorRetryListener implements DialogInterface.OnClickListener {
	final Cart cart;

	CartLoadErrorRetryListener(Cart cart)
	{
		this.cart = cart;
	}

	/**
	 * Retry after a section error runs emptyCart with the cart URL.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id){
		cart.emptyCart();
	}
}
