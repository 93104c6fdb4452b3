/*
 * Builds and sends the Volley GET requests for the circular service: the category list, a
 * category's items, the page index list, a page set, a page's items and one item's details. Each
 * URL starts with the configured CircularServiceURL, followed by a chain segment holding the
 * retailer's ChainID and a store segment holding the store ID. Every request carries the
 * CircularApiKey value and a JSON content type. On success the matching Circular*Parser result
 * goes to the WSCompletionHandler with a null error. A JSONException or any Volley error reaches
 * the handler as a null result plus the message from VolleyWebServiceManager.toErrorMessage. Each
 * request is tagged with a WebServiceRequestEnum value and queued on the shared
 * VolleyWebServiceManager.
 */
package com.altario.access.webservice.p2g.apis;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.VolleyJsonArrayRequest;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.CircularCategoryParser;
import com.altario.access.webservice.p2g.handlers.CircularIndexParser;
import com.altario.access.webservice.p2g.handlers.CircularItemsParser;
import com.altario.access.webservice.p2g.handlers.CircularPageParser;

public class WSManagerCircularApi{

    private static WSManagerCircularApi instance;

    /**
     * Creates the single instance lazily on the first call; together with the private constructor
     * this is the only way to get one.
     */
    public static WSManagerCircularApi getInstance() {
        if (instance == null) {
            instance = new WSManagerCircularApi();
        }
        return instance;
    }

    private WSManagerCircularApi(){
    }

    /**
     * Requests the store's categories as a JSON array and hands the result of
     * CircularCategoryParser.parseList to the handler.
     */
    public void fetchCategories(final WSCompletionHandler handler, String storeID) {
        // Append values to URL
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CircularServiceURL"));
        // "chain/" is appended straight onto the base, so the URL is well formed only when
        // CircularServiceURL ends with a slash; storeID goes in as given, without encoding.
        // Example: ChainID "5", storeID "7" gives base + "chain/5/store/7/categories".
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID")).append("/store/").append(storeID).append("/categories");

        // Send a JSON request
        final VolleyJsonArrayRequest categoriesRequest = new VolleyJsonArrayRequest(
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CircularApiKey"), "application/json", null),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arrayResponse) {
                        try {
                            // If parsing throws, the stack trace is printed and the handler
                            // gets null with the parse error message.
                            handler.onComplete(CircularCategoryParser.parseList(arrayResponse), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Wrapping the JSONException in Volley's ParseError lets a parse
                            // failure go through the same toErrorMessage conversion as a network
                            // error, so the handler sees one kind of message.
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new ParseError(e)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        });
        categoriesRequest.setTag(WebServiceRequestEnum.GET_CIRCULAR_CATEGORIES);

        VolleyWebServiceManager.getInstance().sendRequest(categoriesRequest);
    }

    /**
     * Requests one category's items as a JSON array. The long categoryID is appended in decimal,
     * so with ChainID "5", storeID "7" and categoryID 42 the path ends in
     * "chain/5/store/7/category/42/items".
     */
    public void fetchCategoryItems(final WSCompletionHandler handler, long categoryID, String storeID) {
        // Append values to URL
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CircularServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID")).append("/store/").append(storeID).append("/category/").append(categoryID).append("/items");
        // Send a JSON request
        final VolleyJsonArrayRequest categoryItemsRequest = new VolleyJsonArrayRequest(
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CircularApiKey"), "application/json", null),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arrayResponse) {
                        try {
                            // This uses parseItems for the array form, while fetchPageItems and
                            // fetchItemDetails use parsePageItemIndex and parseItem on JSON
                            // objects.
                            handler.onComplete(CircularItemsParser.parseItems(arrayResponse), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new ParseError(e)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        });
        // This request uses the GET_SPECIALS_PRODUCTS tag rather than a circular-specific one, so
        // anything that selects requests by that tag also matches it.
        categoryItemsRequest.setTag(WebServiceRequestEnum.GET_SPECIALS_PRODUCTS);

        VolleyWebServiceManager.getInstance().sendRequest(categoryItemsRequest);
    }

    /**
     * Requests the store's circular page list as a JSON array. Nothing follows storeID in this
     * URL, and the array is parsed by CircularIndexParser.parseList.
     */
    public void fetchCircularPages(final WSCompletionHandler handler, String storeID) {
        // Append values to URL
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CircularServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID")).append("/store/").append(storeID);

        // Send a JSON request
        final VolleyJsonArrayRequest pagesRequest = new VolleyJsonArrayRequest(
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CircularApiKey"), "application/json", null),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arrayResponse) {
                        try {
                            handler.onComplete(CircularIndexParser.parseList(arrayResponse), null);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new ParseError(e)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        });
        // fetchPage uses the same GET_CIRCULAR_PAGES tag, so the tag alone does not tell these two
        // requests apart.
        pagesRequest.setTag(WebServiceRequestEnum.GET_CIRCULAR_PAGES);

        VolleyWebServiceManager.getInstance().sendRequest(pagesRequest);
    }

    /**
     * Requests a set of pages as a JSON object, with pageIndex as its own path segment between the
     * store and "pages". Example: storeID "7", pageIndex "3" gives a path ending in
     * "store/7/3/pages".
     */
    public void fetchPage(final WSCompletionHandler handler, String storeID, String pageIndex) {
        // Append values to URL
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CircularServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID")).append("/store/").append(storeID).append("/").append(pageIndex).append("/pages");

        // Send a JSON request
        final VolleyJsonObjectRequest pageRequest = new VolleyJsonObjectRequest(
                Request.Method.GET,
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CircularApiKey"), "application/json", null),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject objResponse) {
                        try {
                            handler.onComplete(CircularPageParser.parsePages(objResponse), null);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new ParseError(e)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        });
        pageRequest.setTag(WebServiceRequestEnum.GET_CIRCULAR_PAGES);

        VolleyWebServiceManager.getInstance().sendRequest(pageRequest);
    }

    /**
     * Requests the items on one page as a JSON object parsed by parsePageItemIndex. Example:
     * storeID "7", pageIndex "3" and pageNumber 2 give a path ending in "store/7/3/pages/2/items".
     */
    public void fetchPageItems(final WSCompletionHandler handler, String storeID, String pageIndex, int pageNumber) {
        // Append values to URL
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("CircularServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID")).append("/store/").append(storeID).append("/").append(pageIndex).append("/pages/").append(pageNumber).append("/items");


        // Send a JSON request
        final VolleyJsonObjectRequest pageItemsRequest = new VolleyJsonObjectRequest(
                Request.Method.GET,
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CircularApiKey"), "application/json", null),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject objResponse) {
                        try {
                            handler.onComplete(CircularItemsParser.parsePageItemIndex(objResponse), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new ParseError(e)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        });
        // Uses the GET_CIRCULARS_ITEMS tag; only this request in the class carries it.
        pageItemsRequest.setTag(WebServiceRequestEnum.GET_CIRCULARS_ITEMS);
        VolleyWebServiceManager.getInstance().sendRequest(pageItemsRequest);
    }

    /**
     * Requests one item's details as a JSON object and passes the result of
     * CircularItemsParser.parseItem to the handler.
     */
    public void fetchItemDetails(final WSCompletionHandler handler, String storeID, String pageIndex, String itemIndex) {

        // Unlike the other fetches, this URL is joined by String.format with a "/" between all
        // eight parts, so a base ending in a slash yields a double slash. Any null argument
        // appears as the text "null". Example: ChainID "5", storeID "7", pageIndex "3", itemIndex
        // "15" give base + "/chain/5/store/7/3/items/15".
        String urlBuilder = String.format(
                "%s/%s/%s/%s/%s/%s/%s/%s",
                ConfigurationManager.getInstance().getAppProperty("CircularServiceURL"),
                "chain",
                ConfigurationManager.getInstance().getRetailerProperty("ChainID"),
                "store",
                storeID,
                pageIndex,
                "items",
                itemIndex);

        // Send a JSON request
        final VolleyJsonObjectRequest pageItemDetailsRequest = new VolleyJsonObjectRequest(
                Request.Method.GET,
                urlBuilder,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("CircularApiKey"), "application/json", null),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject objResponse) {
                        try {
                            handler.onComplete(CircularItemsParser.parseItem(objResponse), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new ParseError(e)));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // As in the other fetches, a failure here reaches the handler as null
                // with Volley's error message.
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(volleyError));
            }
        });
        // The GET_PRODUCT_DETAILS tag sets item-detail lookups apart from the list and page
        // requests above.
        pageItemDetailsRequest.setTag(WebServiceRequestEnum.GET_PRODUCT_DETAILS);
        VolleyWebServiceManager.getInstance().sendRequest(pageItemDetailsRequest);
    }
}
