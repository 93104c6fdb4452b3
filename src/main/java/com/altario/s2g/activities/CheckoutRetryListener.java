/*
 * Retry for a checkout load error: closes the dialog and runs startCheckout, which shows progress
 * and loads the checkout again.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class CheckoutRetryListener implements DialogInterface.OnClickListener {
	final Cart cart;

	CheckoutRetryListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		cart.startCheckout();
	}
}
