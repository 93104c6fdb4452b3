/*
 * Fetches fuel rewards through WSManagerRewardsApi from a single lazily created instance. It
 * stores the FuelReward it receives and hands it to the delegate. On an error it only reports that
 * rewards are unavailable.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.FuelReward;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerRewardsApi;
import com.altario.access.webservice.p2g.callback.FuelRewardsDelegate;

public class FuelRewardsManager {
	FuelReward fuelReward;

	private static FuelRewardsManager instance;

	public static FuelRewardsManager getInstance() {
		if (instance == null) {
			instance = new FuelRewardsManager();
		}

		return instance;
	}

	private FuelRewardsManager() {

	}

	public void fetchFuelRewards(final FuelRewardsDelegate delegate) {
		WSCompletionHandler callbackHandler = new WSCompletionHandler() {

			@Override
			public void onComplete(Object data, ErrorMessage error) {
				if (error == null) {
					// Not cleared on error, so a failed fetch keeps the previous reward.
					fuelReward = (FuelReward) data;
					delegate.onRewardsReceived(fuelReward);
				} else {
					delegate.onRewardsUnavailable();
				}
			}
		};

		WSManagerRewardsApi.getInstance().getRewards(callbackHandler);
	}
}
