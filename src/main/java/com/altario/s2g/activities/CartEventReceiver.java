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
		if(intent.getAction().equals(BusinessConstants.f)){
			cart.onCartUpdated();
		}else if(intent.getAction().equals(BusinessConstants.e)){
			cart.onCartRefreshed();
		}else if(intent.getAction().equals(BusinessConstants.J)){
			cart.openFulfillmentOptions();
		}else if(intent.getAction().equals(BusinessConstants.B)){
			cart.submitCheckout();
		}else if(intent.getAction().equals(BusinessConstants.D)){
			cart.onFulfillmentsRequested();
		}else if(intent.getAction().equals(BusinessConstants.r)){
			cart.refreshSubstitutionsToggle();
		}else if(intent.getAction().equals(BusinessConstants.v)){
			cart.restoreComments();
		}else if(intent.getAction().equals(BusinessConstants.x)){
			cart.saveCommentsText();
		}else if(intent.getAction().equals(BusinessConstants.m)){
			cart.updateCartDisplay();
		}
	}
}
