/*
 * Routes failure broadcasts about the cart, checkout, substitutions and comments to the matching
 * display method on the Cart it was built with. Each handler gets the whole Intent so it can read
 * the broadcast's extras.
 */
package com.altario.s2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altario.s2g.business.BusinessConstants;

class CartErrorReceiver extends BroadcastReceiver {
	/**
	 * The activity whose error handlers run; it is set once in the constructor.
	 */
	final Cart cart;

	CartErrorReceiver(Cart cart)
	{
		this.cart = cart;
	}

	/**
	 * Dispatches error broadcasts. Every action registered with errorReceiver needs a branch here;
	 * an action without one is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent){
		// The branches are tested in order and the first matching action wins, so at most one
		// handler runs per broadcast.
		if(intent.getAction().equals(BusinessConstants.ACTION_CART_LOAD_ERROR)){
			cart.showCartFetchError(intent);
		}else if(intent.getAction().equals(BusinessConstants.ACTION_CART_EMPTY_ERROR)){
			// An empty-cart failure is shown through the general connection error, not through a
			// message of its own.
			cart.showConnectionError(intent);
		}else if(intent.getAction().equals(BusinessConstants.CHECKOUT_FAILED)){
			cart.showCheckoutError(intent);
		}else if(intent.getAction().equals(BusinessConstants.CHECKOUT_UPDATE_FAILED)){
			cart.showOrderError(intent);
		}else if(intent.getAction().equals(BusinessConstants.ACTION_SUBSTITUTIONS_SAVE_ERROR)){
			cart.showSubstitutionsError(intent);
		}else if(intent.getAction().equals(BusinessConstants.ACTION_COMMENTS_LOAD_ERROR)){
			// A failed comments load shows no alert; only the progress indicator is hidden.
			cart.hideProgress();
		}else if(intent.getAction().equals(BusinessConstants.ACTION_COMMENTS_SAVE_ERROR)){
			cart.showCommentsError(intent);
		}else if(intent.getAction().equals(BusinessConstants.ACTION_CART_SUMMARY_ERROR)){
			cart.showCartLoadError(intent);
		}
	}
}
