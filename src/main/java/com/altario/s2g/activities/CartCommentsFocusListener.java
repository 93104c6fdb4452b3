/*
 * When the comments field gains focus, hides the checkout bar and shows the notes toolbar. Losing
 * focus changes nothing; the done button and hideNotesToolbar handle the way back.
 */
package com.altario.s2g.activities;

import android.view.View;

class CartCommentsFocusListener implements View.OnFocusChangeListener {
	final Cart cart;
	CartCommentsFocusListener(Cart cart)
	{
		this.cart = cart;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus){
		if(v.isFocused()){
			if(cart.checkoutLayout.getVisibility() != View.GONE){
				cart.checkoutLayout.setVisibility(View.GONE);
			}
			//show notes toolbar
			if(cart.addNotesToolbar.getVisibility() != View.VISIBLE){
				cart.addNotesToolbar.setVisibility(View.VISIBLE);
			}
		}
	}
}
