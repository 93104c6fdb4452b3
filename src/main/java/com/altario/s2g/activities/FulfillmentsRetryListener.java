/*
 * Retry for a fulfillments error: closes the dialog, shows progress again after
 * showConnectionError dismissed it, and posts the checkout to the fulfillments URL again.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

class FulfillmentsRetryListener implements DialogInterface.OnClickListener {
	final Cart cart;
	FulfillmentsRetryListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		ActivityUtil.showProgressDialog(cart);
		cart.fetchFulfillments();
	}
}
