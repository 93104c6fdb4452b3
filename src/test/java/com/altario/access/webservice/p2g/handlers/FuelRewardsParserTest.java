/*
 * Checks that FuelRewardsParser.parseRewards reads each object in Rewards into a FuelReward with
 * its text fields, and that it returns null when Rewards is null.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altario.CircularData.p2g.data.FuelReward;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelRewardsParserTest {

    @Test
    public void readsTheRewardsAndNoneFromAnAnswerWithoutRewards() throws Exception {
        List<FuelReward> rewards = FuelRewardsParser.parseRewards(new JSONObject("{\"Rewards\":[{\"LastUpdated\":\"2026-12-01\","
                + "\"Name\":\"Fuel\",\"TotalPoints\":\"120\",\"TotalPointsLabel\":\"Points\",\"Available\":\"$0.10\","
                + "\"AvailableLabel\":\"off per gallon\",\"ExpiringThisMonth\":\"20\",\"ExpiringThisMonthLabel\":\"expiring\"}]}"));

        assertEquals(1, rewards.size());
        // Points and amounts stay strings exactly as the JSON gives them, currency sign included.
        assertEquals("120", rewards.get(0).getTotalPoints());
        assertEquals("$0.10", rewards.get(0).getAvailable());
        assertEquals("expiring", rewards.get(0).getExpiringThisMonthLabel());

        // A null Rewards yields null, whereas StoreParser returns an empty list in the same case.
        assertNull(FuelRewardsParser.parseRewards(new JSONObject("{\"Rewards\":null}")));
    }
}
