package com.altario.s2g.activities;

import com.altario.s2g.business.CartManager;

import java.util.TimerTask;

/**
 * Delayed plus or minus update, fired by the Timer and run on the UI thread. It resets available so the next tap counts a new
 * pending request, then sends the latest quantity.
 */
class CartQuantityUpdateTask extends TimerTask {
	final String key;
	final int position;
	final Cart cart;
	CartQuantityUpdateTask(Cart cart, String key, int position)
	{
		this.cart = cart;
		this.key = key;
		this.position = position;
	}

	@Override
	public void run(){
		cart.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cart.productsBySection.get(key).get(position).setAvailable(true);
				CartManager.getInstance().updateItem(cart.productsBySection.get(key).get(position).getOptions().get("self"), cart.productsBySection.get(key).get(position), cart.productsBySection.get(key).get(position).getRequestedQuantity());
			}
		});
	}
}
