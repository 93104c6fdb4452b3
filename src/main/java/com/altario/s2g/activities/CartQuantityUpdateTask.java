package com.altario.s2g.activities;

import com.altario.CircularData.s2g.data.Product;
import com.altario.s2g.business.CartManager;

import java.util.TimerTask;

/**
 * Delayed plus or minus update, fired by the Timer and run on the UI thread. It resets available so the next tap counts a new
 * pending request, then sends the latest quantity.
 */
class CartQuantityUpdateTask extends TimerTask {
	final Product product;
	final Cart cart;
	CartQuantityUpdateTask(Cart cart, String key, int position)
	{
		this.cart = cart;
		// The row's product is taken now, as a row taken out before the task runs shifts the
		// positions after it.
		this.product = cart.productsBySection.get(key).get(position);
	}

	@Override
	public void run(){
		cart.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				product.setAvailable(true);
				CartManager.getInstance().updateItem(product.getOptions().get("self"), product, product.getRequestedQuantity());
			}
		});
	}
}
