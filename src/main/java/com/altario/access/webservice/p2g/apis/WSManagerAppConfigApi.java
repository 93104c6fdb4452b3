/*
 * Fetches the retailer's app configuration as JSON through Volley and reports it to a
 * WSCompletionHandler. The URL is the retailer's AppConfigServiceURL with the retailer key
 * appended, and it is sent with the AppConfigApiKey value and a JSON content type. parseResponse
 * first turns the JSON into a map of strings. handleResult then gives the handler either that map
 * or an error message. A Volley error goes straight to the handler with a null result.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleySuccessJSONObjectHandler;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.ApplicationConfigParser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WSManagerAppConfigApi {

    private static WSManagerAppConfigApi instance;

    //Prevent instantiation
    private WSManagerAppConfigApi(){
    }

    /**
     * Creates the single instance lazily on the first call; the private constructor leaves this as
     * the only way to obtain one.
     */
    public static WSManagerAppConfigApi getInstance() {
        if(instance == null){
            instance = new WSManagerAppConfigApi();
        }
        return instance;
    }

    public void fetchAppConfig(String retailerKey, final WSCompletionHandler handler) {
        // Append values to URL
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getRetailerProperty("AppConfigServiceURL"));
        // The key is appended with no encoding or separator, so the configured URL must end
        // exactly where the key should begin.
        urlBuilder.append(retailerKey);

        // Send a JSON request
        final VolleyJsonObjectRequest appConfigRequest = new VolleyJsonObjectRequest(
                Request.Method.GET,
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("AppConfigApiKey"), "application/json", null),
                null,
                new VolleySuccessJSONObjectHandler() {
                    @Override
                    public Object parseResponse(JSONObject objResponse) {
                        // A JSONException is returned as a ParseError, so the handler then receives
                        // a null result together with an error.
                        Map<String, String> appConfigList = null;
                        try {
                            appConfigList = ApplicationConfigParser.parseAppConfig(objResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return new ParseError(e);
                        }
                        return appConfigList;
                    }

                    // A failed parse is recognised only by its type: a ParseError becomes an error
                    // message, and any other result is passed on as success with a null error,
                    // even when parseAppConfig returned null.
                    @Override
                    public void handleResult(Object result) {
                        if (result instanceof ParseError) {
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage((ParseError) result));
                            return;
                        }
                        handler.onComplete(result, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        });
        // The tag lets code that works with Volley requests by tag, such as cancelling them
        // through the request queue, pick out this app-config request.
        appConfigRequest.setTag(WebServiceRequestEnum.GET_APP_CONFIG);

        VolleyWebServiceManager.getInstance().sendRequest(appConfigRequest);
    }
}
