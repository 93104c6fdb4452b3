/*
 * Retry for any order error other than code 409: closes the dialog, shows progress again, and
 * reloads the checkout preview through finishCheckout.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

class OrderRetryListener implements DialogInterface.OnClickListener {
	final Cart cart;

	OrderRetryListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		ActivityUtil.showProgressDialog(cart);
		cart.finishCheckout();
	}
}
