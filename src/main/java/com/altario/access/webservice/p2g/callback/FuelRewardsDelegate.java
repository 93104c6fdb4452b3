/*
 * Callback pair reporting either a received FuelReward or that rewards are unavailable.
 */
package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.FuelReward;

public interface FuelRewardsDelegate
{
    public void onRewardsReceived(FuelReward fuelReward);
    
    public void onRewardsUnavailable();
}
