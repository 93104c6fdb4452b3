package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

class Cart$23 implements android.content.DialogInterface.OnClickListener {
	final Cart cart;
	Cart$23(Cart cart)
	{
		this.cart = cart;
	}

	/**
	 * Retry dismisses, shows progress and fetches the fulfillment options again.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		ActivityUtil.showProgressDialog(cart);
		cart.fetchFulfillments();
	}
}
