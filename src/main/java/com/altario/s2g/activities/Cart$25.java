package com.altario.s2g.activities;

import android.content.DialogInterface;

class Cart$25 implements android.content.DialogInterface.OnClickListener {
	final Cart cart;

	Cart$25(Cart cart)
	{
		this.cart = cart;
	}

	/**
	 * Retry dismisses the alert and restarts checkout, which shows its own progress.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		cart.startCheckout();
	}
}
