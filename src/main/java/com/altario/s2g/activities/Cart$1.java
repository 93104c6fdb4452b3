package com.altario.s2g.activities;

import android.view.View;

/**
 * Tapping the comments box hides the checkout bar and shows the notes toolbar.
 */
class Cart$1 implements View.OnClickListener {
	final Cart cart;
	Cart$1(Cart cart)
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
