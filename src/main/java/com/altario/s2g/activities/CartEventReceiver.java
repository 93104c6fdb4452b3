/*
 * Turns success broadcasts about the cart, checkout, substitutions and comments into calls on the
 * Cart it was built with. Checkout progress is chained through here: a loaded checkout is
 * submitted, a saved one opens the fulfillment options, and an updated one runs
 * onFulfillmentsRequested.
 */
package com.altario.s2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altario.s2g.business.BusinessConstants;

class CartEventReceiver extends BroadcastReceiver {
	final Cart cart;

	CartEventReceiver(Cart cart)
	{
		this.cart = cart;
	}

	/**
	 * Dispatches normal cart broadcasts. Every action registered with listReceiver in
	 * onItemsRetrieved needs a branch here; an action without one is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent){
		// The branches are tested in order and the first matching action wins, so at most one Cart
		// method runs per broadcast.
		if(intent.getAction().equals(BusinessConstants.ACTION_CART_LOADED)){
			cart.onCartUpdated();
		}else if(intent.getAction().equals(BusinessConstants.ACTION_CART_REFRESHED)){
			cart.onCartRefreshed();
		}else if(intent.getAction().equals(BusinessConstants.CHECKOUT_SAVED)){
			cart.openFulfillmentOptions();
		}else if(intent.getAction().equals(BusinessConstants.CHECKOUT_LOADED)){
			cart.submitCheckout();
		}else if(intent.getAction().equals(BusinessConstants.CHECKOUT_UPDATED)){
			cart.onFulfillmentsRequested();
		}else if(intent.getAction().equals(BusinessConstants.ACTION_SUBSTITUTIONS_LOADED)){
			cart.refreshSubstitutionsToggle();
		}else if(intent.getAction().equals(BusinessConstants.ACTION_COMMENTS_LOADED)){
			cart.restoreComments();
		}else if(intent.getAction().equals(BusinessConstants.ACTION_COMMENTS_SAVED)){
			cart.saveCommentsText();
		}else if(intent.getAction().equals(BusinessConstants.ACTION_CART_EMPTIED)){
			// An emptied cart only redraws the display; it does not go through onCartUpdated.
			cart.updateCartDisplay();
		}
	}
}
