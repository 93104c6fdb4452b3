/*
 * Fetches the signed-in user's fuel rewards as JSON through the shared VolleyWebServiceManager. A
 * lazily created singleton holds the app preferences, and getRewards takes the user's GUID from
 * them to fill the configured URL template along with the retailer's pseudo chain ID. The request
 * authenticates with a stored authorization token and asks for the fuel-rewards media type. The
 * first parsed entry goes to the WSCompletionHandler, while transport or parse failures report a
 * null result with an error.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.FuelRewardsParser;
import com.altario.util.DataUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerRewardsApi {

    private static WSManagerRewardsApi instance;
    private final SharedPreferences preferences;

    private WSManagerRewardsApi() {

        preferences = DataUtils.getAppPreferences();
    }

    public static WSManagerRewardsApi getInstance() {

        if (instance == null) instance = new WSManagerRewardsApi();
        return instance;
    }

    public void getRewards(final WSCompletionHandler wsCompletionHandler) {

        // The configured URL carries {chainId} and {userId} placeholders.
        String url = ConfigurationManager.getInstance().getAppProperty("RewardsServiceURL")
                .replace("{chainId}", ConfigurationManager.getInstance().getRetailerProperty("PseudoChainID"))
                .replace("{userId}", preferences.getString("UserGuid", ""));

        // The error handler is created before the request so it can be passed into the request's
        // constructor. The handler is linked back to the request afterwards through setRequest.
        final VolleyErrorHandler volleyErrorHandler = new VolleyErrorHandler() {
            @Override
            public void handleError(VolleyError volleyError) {

                wsCompletionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        };
        final VolleyJsonObjectRequest wsRequest = new VolleyJsonObjectRequest(Request.Method.GET, url,
                VolleyWebServiceManager.buildHeaders(DataUtils.getAuthToken("authorization.token"),
                        "application/vnd.altario.fuel-rewards+json", null),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            // Only the first entry of the parsed list is delivered, and any
                            // further entries are dropped.
                            wsCompletionHandler.onComplete(FuelRewardsParser.parseRewards(jsonObject).get(0), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON parsing failure produces a new default ErrorMessage, not one
                            // built from the response.
                            wsCompletionHandler.onComplete(null, new ErrorMessage());
                        }
                    }
                }, volleyErrorHandler);
        // The handler keeps only a weak reference, so its link to the request does not by itself
        // keep the request reachable.
        volleyErrorHandler.setRequest(new WeakReference<Request>(wsRequest));

        wsRequest.setTag(WebServiceRequestEnum.GET_REWARDS);
        VolleyWebServiceManager.getInstance().sendRequest(wsRequest);
    }
}
