package com.altario.s2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Callback for an orders request. Success carries no data; failure carries an ErrorMessage.
 */
public interface OrdersGETDelegate {

	/**
	 * Called when the orders request succeeds.
	 */
	public void onSuccess();
	
	/**
	 * Called when the orders request fails.
	 */
	public void onError(ErrorMessage errorMessage);
}
