/*
 * When the comments field is tapped, hides the checkout bar and shows the notes toolbar, changing
 * each only if its visibility is not already the target.
 */
package com.altario.s2g.activities;

import android.view.View;

class CartCommentsClickListener implements View.OnClickListener {
	final Cart cart;
	CartCommentsClickListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onClick(View v){
		if(cart.checkoutLayout.getVisibility() != View.GONE){
			cart.checkoutLayout.setVisibility(View.GONE);
		}
		//show notes toolbar
		if(cart.addNotesToolbar.getVisibility() != View.VISIBLE){
			cart.addNotesToolbar.setVisibility(View.VISIBLE);
		}
	}
}
