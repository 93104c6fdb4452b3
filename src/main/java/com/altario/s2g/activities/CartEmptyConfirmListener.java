package com.altario.s2g.activities;

import android.content.DialogInterface;

class CartEmptyConfirmListener implements DialogInterface.OnClickListener {
	final Cart cart;

	CartEmptyConfirmListener(Cart cart)
	{
		this.cart = cart;
	}

	/**
	 * A confirmed "Yes" runs emptyCart with the cart URL.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which){
		cart.emptyCart();
	}
}
