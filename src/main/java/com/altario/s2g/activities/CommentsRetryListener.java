/*
 * Retry for a comments save error: closes the dialog and submits the field's current trimmed text
 * again.
 */
package com.altario.s2g.activities;

import android.content.DialogInterface;

class CommentsRetryListener implements DialogInterface.OnClickListener {
	final Cart cart;
	CommentsRetryListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		cart.saveComments();
	}
}
