/*
 * Maps the Rewards array of a JSON response to FuelReward objects, copying each known field as a
 * string. Every field is optional per entry, so a reward with none of the keys is still added,
 * with its fields left unset.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.FuelReward;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelRewardsParser {

    /**
     * Returns null when the object is null or has no usable Rewards; an empty array gives an empty
     * list. A JSONException from a malformed entry goes to the caller.
     */
    public static List<FuelReward> parseRewards(JSONObject jsonObject) throws JSONException {
        List<FuelReward> fuelRewards = null;

        if (jsonObject != null) {
            // has() is also true for a key explicitly set to JSON null, so isNull is checked too;
            // without it, getJSONArray would throw.
            if (jsonObject.has("Rewards") && !jsonObject.isNull("Rewards")) {
                fuelRewards = new ArrayList<FuelReward>();

                JSONArray rewards = jsonObject.getJSONArray("Rewards");

                // Each array entry must be a JSON object, or getJSONObject throws and no list is
                // returned.
                for (int i = 0; i < rewards.length(); i++) {
                    JSONObject r = rewards.getJSONObject(i);
                    FuelReward currentReward = new FuelReward();

                    // has() only checks that the key exists, so a key present with JSON null is
                    // not filtered here.
                    if (r.has("LastUpdated")) {
                        currentReward.setLastUpdated(r.getString("LastUpdated"));
                    }

                    if (r.has("Name")) {
                        currentReward.setProgramName(r.getString("Name"));
                    }

                    if (r.has("TotalPoints")) {
                        currentReward.setTotalPoints(r.getString("TotalPoints"));
                    }

                    if (r.has("TotalPointsLabel")) {
                        currentReward.setTotalPointsLabel(r.getString("TotalPointsLabel"));
                    }

                    if (r.has("Available")) {
                        currentReward.setAvailable(r.getString("Available"));
                    }

                    if (r.has("AvailableLabel")) {
                        currentReward.setAvailableLabel(r.getString("AvailableLabel"));
                    }

                    if (r.has("ExpiringThisMonth")) {
                        currentReward.setExpiringThisMonth(r.getString("ExpiringThisMonth"));
                    }

                    if (r.has("ExpiringThisMonthLabel")) {
                        currentReward.setExpiringThisMonthLabel(r.getString("ExpiringThisMonthLabel"));
                    }

                    fuelRewards.add(currentReward);
                }
            }
        }

        return fuelRewards;
    }

}
