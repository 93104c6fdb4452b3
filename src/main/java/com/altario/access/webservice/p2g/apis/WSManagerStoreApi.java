/*
 * Builds store-locator URLs from the configured service URL and chain id, sends them as GET
 * requests through the shared Volley manager, and passes either parsed data or an ErrorMessage to
 * the caller's WSCompletionHandler. The three store searches differ only in their path segment:
 * postal code, region and city, or latitude and longitude. All three go through sendRequest, which
 * parses the response with StoreParser. Store details use StoreDetailsParser instead.
 * mapStoreToUser sends a request and discards its outcome. One lazily created instance holds the
 * app preferences, which are read only for the user guid.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.StoreDetailsParser;
import com.altario.access.webservice.p2g.handlers.StoreParser;
import com.altario.util.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class WSManagerStoreApi
{
    // Static Members
    private static WSManagerStoreApi instance;
    
    // Members
    private final SharedPreferences preferences;
    
    private WSManagerStoreApi()
    {
        super();
        
        /** Get the App Preferences */
        preferences = DataUtils.getAppPreferences();
    }
    
    /**
     * Returns the shared instance, creating it on the first call; the null check has no lock, so
     * the single instance relies on calls coming from one thread.
     */
    public static WSManagerStoreApi getInstance()
    {
        if (instance == null)
        {
            instance = new WSManagerStoreApi();
        }
        
        return instance;
    }
    
    /**
     * Produces base +
     * "chain/<ChainID>/postalCode/<postalCode>/radius/<radius>/unit/<radiusUnit>/page/<page>/size/32767?mwgservice=<service>".
     * Because "chain/" is appended directly, the base URL must end with a slash. Arguments are
     * appended without URL encoding, so a postal code "12345", radius "10", unit "mi" and page 1
     * give ".../postalCode/12345/radius/10/unit/mi/page/1/size/32767?mwgservice=...".
     */
    public void fetchStoresByPostalCode(String postalCode, String radius, String radiusUnit, int page, String service, final WSCompletionHandler completionHandler)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationManager.getInstance().getAppProperty("StoreLocatorServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        urlBuilder.append("/postalCode/").append(postalCode);
        urlBuilder.append("/radius/").append(radius);
        urlBuilder.append("/unit/").append(radiusUnit);
        urlBuilder.append("/page/").append(page);
        // Short.MAX_VALUE appends 32767, so a single page is asked to hold up to 32767 stores.
        urlBuilder.append("/size/").append(Short.MAX_VALUE);
        urlBuilder.append("?mwgservice=").append(service);
        
        sendRequest(urlBuilder.toString(), completionHandler);
    }

    /**
     * The region (state) comes before the city in the path, the reverse of the parameter order;
     * city "Springfield" and state "IL" give ".../region/IL/city/Springfield/radius/...".
     */
    public void fetchStoresByCity(String city, String state, String radius, String radiusUnit, int page, String service, final WSCompletionHandler completionHandler)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationManager.getInstance().getAppProperty("StoreLocatorServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        urlBuilder.append("/region/").append(state);
        urlBuilder.append("/city/").append(city);
        urlBuilder.append("/radius/").append(radius);
        urlBuilder.append("/unit/").append(radiusUnit);
        urlBuilder.append("/page/").append(page);
        urlBuilder.append("/size/").append(Short.MAX_VALUE);
        urlBuilder.append("?mwgservice=").append(service);
        
        sendRequest(urlBuilder.toString(), completionHandler);
    }
    
    public void fetchStoresByLatLong(double latitude, double longitude, String radius, String radiusUnit, int page, String service, final WSCompletionHandler completionHandler)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ConfigurationManager.getInstance().getAppProperty("StoreLocatorServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        // The doubles are appended via Double.toString, so 40.5 and -74.0 give "40.5,-74.0", while
        // very small magnitudes appear in exponent form, such as 1.0E-4.
        urlBuilder.append("/latlong/").append(latitude).append(",").append(longitude);
        urlBuilder.append("/radius/").append(radius);
        urlBuilder.append("/unit/").append(radiusUnit);
        urlBuilder.append("/page/").append(page);
        urlBuilder.append("/size/").append(Short.MAX_VALUE);
        urlBuilder.append("?mwgservice=").append(service);
        
        sendRequest(urlBuilder.toString(), completionHandler);
    }
    
    /**
     * Shared by all three store searches. It sends a GET whose headers come from the StoreApiKey
     * value and "application/json", tagged GET_STORES. On success the JSON body goes through
     * StoreParser. A JSONException while parsing turns into a new, empty ErrorMessage. A network
     * or HTTP failure is converted by VolleyWebServiceManager.toErrorMessage. In every case the
     * handler gets a null in one of its two arguments.
     */
    private void sendRequest(String url, final WSCompletionHandler completionHandler)
    {
        // The parameter is already final, so this is only an alias that the anonymous listeners
        // capture.
        final WSCompletionHandler handler = completionHandler;
        
        /** Create the GET request for the stores */
        VolleyJsonObjectRequest request = new VolleyJsonObjectRequest(
                Request.Method.GET,
                url,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("StoreApiKey"), "application/json", null),
                null,
                new Response.Listener<JSONObject>() 
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        { 
                            /** Parse the stores and inform the completion handler */
                            handler.onComplete(StoreParser.parseStores(response), null);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // The stack trace is only printed; the handler receives a freshly
                            // constructed ErrorMessage and no stores.
                            handler.onComplete(null, new ErrorMessage());
                        }
                    }
                }, 
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        ErrorMessage message = VolleyWebServiceManager.toErrorMessage(error);
                        handler.onComplete(null, message);
                    }
                });
        
        /** Set the Web Service Request */
        request.setTag(WebServiceRequestEnum.GET_STORES);
        
        /** Send the request */
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }
    
    /**
     * The URL is base + "chain/<ChainID>/storeid/<storeId>", with no paging or service query;
     * storeId "42" ends in ".../storeid/42". Headers, parsing and error reporting follow the same
     * pattern as sendRequest. The difference is that StoreDetailsParser builds the result and the
     * GET_STORE_DETAILS tag keeps this request apart from searches.
     */
    public void fetchStoreDetails(String storeId, final WSCompletionHandler completionHandler)
    {
        /** Build the URL */
        StringBuilder urlBuilder = new StringBuilder();
        
        /** Get the Store Locator Service URL */
        urlBuilder.append(ConfigurationManager.getInstance().getAppProperty("StoreLocatorServiceURL"));
        
        /** Get the chain id */
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        
        /** Append the store id */
        urlBuilder.append("/storeid/").append(storeId);
        
        /** Create the JSON Object request to get the store details for this Store Id */
        VolleyJsonObjectRequest request = new VolleyJsonObjectRequest(
                Request.Method.GET,
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("StoreApiKey"), "application/json", null),
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // Parse the store details and inform the completion handler
                            completionHandler.onComplete(StoreDetailsParser.parseStoreDetails(response), null);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            
                            // Inform the completion handler about this error
                            completionHandler.onComplete(null, new ErrorMessage());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Inform the completion handler
                        completionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });
        
        /** Set the request */
        request.setTag(WebServiceRequestEnum.GET_STORE_DETAILS);
        
        /** Send the request */
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }
 
    /**
     * Fills the [chainid], [storeid] and [customerguid] placeholders of the configured
     * MapStoreToUserURL and sends a GET with headers built from all-null arguments. String.replace
     * swaps every occurrence and leaves the URL unchanged when a placeholder is absent. A null
     * storeId throws a NullPointerException here. If no UserGuid is saved, an empty string is put
     * in its place. Both listeners ignore what they receive, so callers get no signal of success
     * or failure.
     */
    public void mapStoreToUser(String storeId)
    {
        /** Get the Map Store To User URL */
        String url = ConfigurationManager.getInstance().getAppProperty("MapStoreToUserURL");
        
        /** Get the chain id */
        String chainId = ConfigurationManager.getInstance().getRetailerProperty("ChainID");
        
        /** substitute the chain id */
        url = url.replace("[chainid]", chainId);
        
        /** Substitute the store id */
        url = url.replace("[storeid]", storeId);
        
        /** Get the user guid */
        String userGuid = preferences.getString("UserGuid", "");
        
        /** substitute the userguid */
        url = url.replace("[customerguid]", userGuid);
        
        /** Create the String request to map the store to the user */
        VolleyStringRequest request = new VolleyStringRequest(
                Request.Method.GET,
                url,
                null,
                VolleyWebServiceManager.buildHeaders(null, null, null),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The response is not used
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Errors are ignored
                    }
                });
        
        /** Set the request */
        request.setTag(WebServiceRequestEnum.GET_STORE_MAP_TO_USER);
        
        /** Send the request */
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }
}
