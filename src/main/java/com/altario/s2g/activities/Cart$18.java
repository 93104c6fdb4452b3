package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$18 implements android.content.DialogInterface.OnClickListener {
	final Cart cart;

	Cart$18(Cart cart)
	{
		this.cart = cart;
	}

	/**
	 * Retry after a section error runs unregisterCartReceivers with the cart URL.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id){
		cart.unregisterCartReceivers();
	}
}
