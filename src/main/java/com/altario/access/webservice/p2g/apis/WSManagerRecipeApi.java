/*
 * Builds and sends the recipe service's HTTP calls. Each public method builds a URL from the
 * configured recipe service base address and the retailer's chain ID, attaches headers built from
 * the recipe API key, and passes a Volley string request to the shared VolleyWebServiceManager.
 * Replies arrive later on listeners. Most listeners parse the XML with the matching parser and
 * report the result and error together through the caller's WSCompletionHandler, while the email
 * call passes the raw body. A network failure reports a null result with an error converted from
 * the VolleyError. One lazily created instance holds the app preferences, which only the email
 * call reads, for the sender's details.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.RecipeDetailsParser;
import com.altario.access.webservice.p2g.handlers.RecipesCategoriesParser;
import com.altario.access.webservice.p2g.handlers.RecipesListParser;
import com.altario.access.webservice.p2g.handlers.SearchRecipesListParser;
import com.altario.util.DataUtils;

public class WSManagerRecipeApi {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static WSManagerRecipeApi instance;
    private final SharedPreferences preferences;

    private WSManagerRecipeApi() {

        // Obtained once here, but emailRecipe reads UserEmail and UserFirstName from it at call
        // time, so each email uses the values stored at that moment.
        preferences = DataUtils.getAppPreferences();
    }

    public static WSManagerRecipeApi getInstance() {

        if (instance == null) instance = new WSManagerRecipeApi();
        return instance;
    }

    /**
     * Requests the chain's full category list. For example, a base of ".../" and chain ID 12 give
     * ".../Chain/12/Categories", so the configured base must end with a slash for the path to join
     * correctly.
     */
    public void getCategories(final WSCompletionHandler wsCompletionHandler) {

        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("RecipesServiceURL"))
                .append("Chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"))
                .append("/Categories");

        VolleyStringRequest wsRequest = new VolleyStringRequest(Request.Method.GET, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("RecipesApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xml) {

                        // The handler always receives both arguments, the parser's output and the
                        // error that errorIfUnread derives from it. Callers therefore check the
                        // error argument rather than waiting for a separate failure callback.
                        Object result = RecipesCategoriesParser.parseRecipeCategories(xml);
                        wsCompletionHandler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures never reach the parser. The handler gets a null result and the
                        // error built by toErrorMessage.
                        wsCompletionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        // The tag marks this request as a category fetch. Each method in this class uses a
        // different tag value.
        wsRequest.setTag(WebServiceRequestEnum.GET_RECIPES_CATEGORIES);
        VolleyWebServiceManager.getInstance().sendRequest(wsRequest);
    }

    /**
     * Fetches the recipes of one category. For example, categoryId 7 gives
     * ".../Chain/{chain}/Category/7", with the id written as a decimal long.
     */
    public void getCategoryRecipes(long categoryId, final WSCompletionHandler wsCompletionHandler) {

        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("RecipesServiceURL"))
                .append("Chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"))
                .append("/Category/").append(categoryId);

        VolleyStringRequest wsRequest = new VolleyStringRequest(Request.Method.GET, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("RecipesApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xml) {

                        Object result = RecipesListParser.parseRecipes(xml);
                        wsCompletionHandler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        wsCompletionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        wsRequest.setTag(WebServiceRequestEnum.GET_RECIPES_LIST);
        VolleyWebServiceManager.getInstance().sendRequest(wsRequest);
    }

    /**
     * Searches within one category, always starting from the first result, because start is fixed
     * at 0 and size sets the items count. For example, query "soup", category 3 and size 20 give
     * ".../Chain/{chain}?q=soup&category=3&start=0&items=20". The query is appended exactly as
     * passed.
     */
    public void searchRecipes(long categoryId, int size, String query, final WSCompletionHandler wsCompletionHandler) {

        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("RecipesServiceURL"))
                .append("Chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"))
                .append("?q=").append(query)
                .append("&category=").append(categoryId)
                .append("&start=0").append("&items=").append(size);

        // Only this call trims its URL. Trim affects only the two ends, which here are the
        // configured base address and the numeric size, so spaces inside the query stay in place.
        VolleyStringRequest wsRequest = new VolleyStringRequest(Request.Method.GET, url.toString().trim(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("RecipesApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xml) {

                        // Search replies go through their own parser, separate from the
                        // RecipesListParser used for a category's recipes.
                        Object result = SearchRecipesListParser.parseSearchRecipes(xml);
                        wsCompletionHandler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        wsCompletionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        wsRequest.setTag(WebServiceRequestEnum.GET_RECIPES_SEARCH_LIST);
        VolleyWebServiceManager.getInstance().sendRequest(wsRequest);
    }

    /**
     * The recipe is addressed by the numeric id appended after "/Recipe/", for example
     * ".../Chain/{chain}/Recipe/42".
     */
    public void getRecipeDetails(long recipeGuid, final WSCompletionHandler wsCompletionHandler) {

        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("RecipesServiceURL"))
                .append("Chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"))
                .append("/Recipe/").append(recipeGuid);

        VolleyStringRequest wsRequest = new VolleyStringRequest(Request.Method.GET, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("RecipesApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xml) {

                        Object result = RecipeDetailsParser.parseRecipeDetails(xml);
                        wsCompletionHandler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        wsCompletionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        wsRequest.setTag(WebServiceRequestEnum.GET_RECIPES_DETAILS);
        VolleyWebServiceManager.getInstance().sendRequest(wsRequest);
    }

    /**
     * Shares the "/Categories" path and RecipesCategoriesParser with getCategories and only adds
     * "?q=" plus the query. Both calls therefore hand the handler results of the same parsed form.
     */
    public void searchCategories(String query, final WSCompletionHandler wsCompletionHandler) {

        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("RecipesServiceURL"))
                .append("Chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"))
                .append("/Categories").append("?q=").append(query);

        VolleyStringRequest wsRequest = new VolleyStringRequest(Request.Method.GET, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("RecipesApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xml) {

                        Object result = RecipesCategoriesParser.parseRecipeCategories(xml);
                        wsCompletionHandler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        wsCompletionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        wsRequest.setTag(WebServiceRequestEnum.GET_RECIPES_SEARCH_CATEGORIES);
        VolleyWebServiceManager.getInstance().sendRequest(wsRequest);
    }

    /**
     * Asks the service to email a recipe by PUTting an XML document to
     * ".../chain/{chain}/recipe/{id}/email". The path segments here are lowercase, unlike the
     * capitalised segments in the GET calls.
     */
    public void emailRecipe(String receipent, String subject, long recipeGuid, final WSCompletionHandler completionHandler) {

        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getAppProperty("RecipesServiceURL"))
                .append("chain/").append(ConfigurationManager.getInstance().getRetailerProperty("ChainID"))
                .append("/recipe/").append(recipeGuid).append("/email");
        // A missing preference falls back to an empty string, which produces an empty Sender or
        // SenderName element instead of leaving the element out.
        String senderEmail = preferences.getString("UserEmail", "");
        String senderName = preferences.getString("UserFirstName", "");
        String chainSdn = ConfigurationManager.getInstance().getAppProperty("ChainSDN");

        // Recipient, sender and sender name go through escapeXml. The subject is instead wrapped
        // in a CDATA section, so any markup characters in it are kept literally rather than turned
        // into entities.
        StringBuilder xmlBody = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<Recipe>")
                .append("<Recipient>").append(escapeXml(receipent)).append("</Recipient>")
                .append("<Sender>").append(escapeXml(senderEmail)).append("</Sender>")
                .append("<SenderName>").append(escapeXml(senderName)).append("</SenderName>")
                .append("<Subject><![CDATA[").append(subject).append("]]>")
                .append("</Subject>")
                .append("<Subdomain>").append(chainSdn).append("</Subdomain>")
                .append("</Recipe>");

        VolleyStringRequest recipeEmailRequest = new VolleyStringRequest(Request.Method.PUT, url.toString(), xmlBody.toString(), VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty("RecipesApiKey"), null, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xml) {

                        // A success passes the raw response body unparsed with a null error.
                        // Unlike the GET calls, no parser or errorIfUnread check runs here.
                        completionHandler.onComplete(xml, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        completionHandler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        // This PUT reuses the request enum with its own GET_RECIPES_EMAIL value, keeping it
        // distinguishable from the fetch calls.
        recipeEmailRequest.setTag(WebServiceRequestEnum.GET_RECIPES_EMAIL);
        // The content type is set to text/xml to match the XML body built above, before the
        // request is sent.
        recipeEmailRequest.setContentType("text/xml");

        VolleyWebServiceManager.getInstance().sendRequest(recipeEmailRequest);
    }

    // Escapes markup characters for use in XML element text; null passes through unchanged.
    private static String escapeXml(String value) {

        // TextUtils.htmlEncode replaces <, >, &, quotes and apostrophes with entities. For
        // example, "Tom & Jo" becomes "Tom &amp; Jo".
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
