package com.altario.s2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altario.s2g.business.BusinessConstants;

class CartErrorReceiver extends BroadcastReceiver {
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
		if(intent.getAction().equals(BusinessConstants.g)){
			cart.showCartFetchError(intent);
		}else if(intent.getAction().equals(BusinessConstants.K)){
			cart.showConnectionError(intent);
		}else if(intent.getAction().equals(BusinessConstants.C)){
			cart.showCheckoutError(intent);
		}else if(intent.getAction().equals(BusinessConstants.E)){
			cart.showOrderError(intent);
		}else if(intent.getAction().equals(BusinessConstants.u)){
			cart.showSubstitutionsError(intent);
		}else if(intent.getAction().equals(BusinessConstants.w)){
			cart.hideProgress();
		}else if(intent.getAction().equals(BusinessConstants.y)){
			cart.showCommentsError(intent);
		}else if(intent.getAction().equals(BusinessConstants.n)){
			cart.showCartLoadError(intent);
		}
	}
}
