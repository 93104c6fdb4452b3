package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleySuccessStringHandler;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.handlers.AddProductParser;
import com.altario.access.webservice.p2g.handlers.ShoppingListDOMParser;
import com.altario.access.webservice.p2g.handlers.ShoppingListDataParser;
import com.altario.access.webservice.p2g.handlers.SynchronizedListParser;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.List;

public final class WSManagerShoppingListApi {

    private static WSManagerShoppingListApi instance;

    /**
     * Kept for the lifetime of this object. UserGuid, ShoppingListId, PseudoStoreId and UserEmail
     * are read from it on each call, so values stored later reach the next request.
     */
    private final SharedPreferences prefs;



    /**
     * Default constructor.
     */
    public WSManagerShoppingListApi() {
        prefs = DataUtils.getAppPreferences();
    }

    /**
     * Gets the singleton instance of this manager.
     */
    public static WSManagerShoppingListApi getInstance() {
        // Created lazily on the first call. The constructor is also public, so other instances can
        // exist besides this one.
        if (instance == null) {
            instance = new WSManagerShoppingListApi();
        }
        return instance;
    }

    /**
     * Create the Shopping List
     *
     * @param handler the completion handler
     */
    public void createShoppingList(final WSCompletionHandler handler) {
        // ShoppingListsServiceURL must end with a slash, because "user/" is appended directly
        // after it. With no stored UserGuid the segment is empty, giving "<base>user/".
        StringBuilder sb = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        sb.append("user/");
        sb.append(prefs.getString("UserGuid", ""));
        String url = sb.toString();

        StringBuilder sbPost =
                buildCreateListXml(ConfigurationManager.getInstance()
                        .getRetailerProperty("ListName"), ConfigurationManager
                        .getInstance().getRetailerProperty("ChainID"));
        String xmlBody = sbPost.toString();
        // create the request object.
        VolleyStringRequest createListRequest =
                new VolleyStringRequest(Request.Method.POST, url, xmlBody,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                        "ShoppingListApiKey"), null,
                        "text/xml"),

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                // parse response and inform caller
                                Object result = ShoppingListDataParser.parseShoppingListData(response);
                                handler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // inform caller
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        // POST_SHOPPING_LIST marks list creation. The result is parsed as a single list, while
        // getShoppingLists parses a list of lists.
        createListRequest.setTag(WebServiceRequestEnum.POST_SHOPPING_LIST);
        createListRequest.setContentType("text/xml");
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(createListRequest);
    }

    /**
     * Gets the users list of shopping list
     *
     * @param handler the completion handler
     */
    public void getShoppingLists(final WSCompletionHandler handler) {
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        url.append("user/");
        url.append(prefs.getString("UserGuid", ""));

        // create the request object.
        VolleyStringRequest getShoppingListsRequest =
                new VolleyStringRequest(Request.Method.GET, url.toString(), null,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                "ShoppingListApiKey"), null, null), new Response.Listener<String>
                        () {
                    @Override
                    public void onResponse(final String response) {
                        // parse the response and inform caller
                        Object result = ShoppingListDataParser.parseShoppingListDataList(response);
                        handler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // inform caller
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        // GET_SHOPPING_LIST is shared with getShoppingListByStore.
        getShoppingListsRequest.setTag(WebServiceRequestEnum.GET_SHOPPING_LIST);
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(getShoppingListsRequest);
    }

    /**
     * Gets the users shopping list for a store
     *
     * @param storeId the storeId to query list
     * @param handler the completion handler
     */
    public void getShoppingListByStore(String storeId, final WSCompletionHandler handler) {
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        url.append("user/");
        url.append(prefs.getString("UserGuid", ""));
        url.append("/list/");
        // Full shape:
        // "<base>user/<UserGuid>/list/<ShoppingListId>/storeid/<storeId>?returnfilters=1". A null
        // storeId is appended as the text "null".
        url.append(prefs.getString("ShoppingListId", ""));
        url.append("/storeid/");
        url.append(storeId);
        url.append("?");
        url.append("returnfilters=1");

        // create the request object.
        VolleyStringRequest getShoppingListRequest =
                new VolleyStringRequest(Request.Method.GET, url.toString(), null,
                        VolleyWebServiceManager.buildHeaders(com.altario.CircularConfiguration
                                .ConfigurationManager.getInstance().getWsProperty(
                                        "ShoppingListApiKey"), null, null), new VolleySuccessStringHandler() {
                    @Override
                    public void handleResult(Object result) {
                        handler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                    }

                    // parseResponse turns the body into the object that handleResult then passes
                    // to the caller.
                    @Override
                    public Object parseResponse(String response) {
                        return ShoppingListDOMParser.parseShoppingList(response);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // inform caller
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        getShoppingListRequest.setTag(WebServiceRequestEnum.GET_SHOPPING_LIST);
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(getShoppingListRequest);
    }

    /**
     * Syncs items with the shopping list
     *
     * @param itemsToSync  items to sync with the shopping list
     * @param handler      the completion handler
     */
    public void updateItems(List<ProductItem> itemsToSync, final WSCompletionHandler handler) {
        StringBuilder sb = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        sb.append("user/");
        sb.append(prefs.getString("UserGuid", ""));
        sb.append("/list/");
        sb.append(prefs.getString("ShoppingListId", ""));
        sb.append("/items");
        // Gives "<base>user/<UserGuid>/list/<ShoppingListId>/items". If no list id is stored, the
        // path becomes ".../list//items". deleteAllProducts builds the same URL, but with DELETE.
        String url = sb.toString();

        StringBuilder sbPost = buildSyncXml(itemsToSync);
        String xmlBody = sbPost.toString();
        // create the request object.
        VolleyStringRequest request =
                new VolleyStringRequest(Request.Method.PUT, url, xmlBody,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                        "ShoppingListApiKey"), null,
                        "text/xml"),

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                // The sync reply is parsed into the synchronized list and handed
                                // back; an unreadable body gives null and is reported as an error.
                                Object result = SynchronizedListParser.parseSynchronizedList(response);
                                handler.onComplete(result, VolleyWebServiceManager.errorIfUnread(result));
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // inform caller
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });
        request.setContentType("text/xml");
        // PUT_SL_ITEMS is shared with updateProduct.
        request.setTag(WebServiceRequestEnum.PUT_SL_ITEMS);
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Delete all the shopping to a shopping list
     *
     * @param handler the completion handler
     */
    public void deleteAllProducts(final WSCompletionHandler handler) {
        StringBuilder sb = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        sb.append("user/");
        sb.append(prefs.getString("UserGuid", ""));
        sb.append("/list/");
        sb.append(prefs.getString("ShoppingListId", ""));
        sb.append("/items");
        String url = sb.toString();

        // create the request object.
        VolleyStringRequest request =
                new VolleyStringRequest(Request.Method.DELETE, url, null,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                "ShoppingListApiKey"), null, null), new Response.Listener<String>
                        () {
                    @Override
                    public void onResponse(final String response) {
                        // The raw response text is passed on unparsed.
                        handler.onComplete(response, null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // inform caller
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        request.setTag(WebServiceRequestEnum.DELETE_ALL_PRODUCTS);
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Emails the shopping list to a given email address
     *
     * @param email   to email the list
     * @param handler the completion handler
     */
    public void emailShoppingList(String email, final WSCompletionHandler handler) {
        StringBuilder sb = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        sb.append("user/");
        sb.append(prefs.getString("UserGuid", ""));
        sb.append("/list/");
        sb.append(prefs.getString("ShoppingListId", ""));
        sb.append("/email");
        String url = sb.toString();

        // The store id sent is the stored PseudoStoreId and the sender is the stored UserEmail.
        // Unset preferences yield empty strings.
        StringBuilder sbPost =
                buildEmailXml(email, prefs.getString("PseudoStoreId", ""), prefs
                        .getString("UserEmail", ""), ConfigurationManager.getInstance()
                        .getRetailerProperty("EmailSubject"));
        String xmlBody = sbPost.toString();

        // create the request object.
        VolleyStringRequest request =
                new VolleyStringRequest(Request.Method.PUT, url, xmlBody,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                        "ShoppingListApiKey"), null,
                        "text/xml"),

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                // The raw response text is passed on unparsed.
                                handler.onComplete(response, null);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });
        request.setContentType("text/xml");
        request.setTag(WebServiceRequestEnum.PUT_SL_EMAIL);
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Update the given shopping item
     *
     * @param product with updates
     * @param handler the completion handler
     */
    public void updateProduct(final ProductItem product, final WSCompletionHandler handler) {
        StringBuilder sb = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        sb.append("user/");
        sb.append(prefs.getString("UserGuid", ""));
        sb.append("/list/");
        sb.append(prefs.getString("ShoppingListId", ""));
        sb.append("/items/");
        // The path ends in the server item id, which addProduct sets from the server's response. The
        // result is "<base>user/<UserGuid>/list/<ShoppingListId>/items/<serverItemId>".
        sb.append(product.getServerItemId());
        String url = sb.toString();

        StringBuilder sbPost = buildUpdateItemXml(product);
        String xmlBody = sbPost.toString();

        // Same future pattern as addProduct: completed with the response text or the error
        // message, so it marks the end of the call, not its outcome.
        RequestFuture future = RequestFuture.newFuture();

        // create the request object.
        VolleyStringRequest request =
                new VolleyStringRequest(Request.Method.PUT, url, xmlBody,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                        "ShoppingListApiKey"), null,
                        "text/xml"),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                // The handler gets the same product object on success and on
                                // failure. The second argument is null only on success.
                                handler.onComplete(product, null);
                                future.onResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onComplete(product, VolleyWebServiceManager.toErrorMessage(error));
                        future.onResponse(error.getMessage());
                    }
                });

        request.setContentType("text/xml");
        request.setTag(WebServiceRequestEnum.PUT_SL_ITEMS);
        // The request is attached before sending, so cancelling the future also cancels it.
        future.setRequest(request);
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(request);
        VolleyWebServiceManager.getInstance().addFuture(future);
    }

    /**
     * Delete the given shopping item
     *
     * @param product to delete
     * @param handler the completion handler
     */
    public void deleteProduct(final ProductItem product, final WSCompletionHandler handler) {
        StringBuilder sb = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        sb.append("user/");
        sb.append(prefs.getString("UserGuid", ""));
        sb.append("/list/");
        sb.append(prefs.getString("ShoppingListId", ""));
        sb.append("/items/");
        sb.append(product.getServerItemId());
        String url = sb.toString();

        // create the request object.
        VolleyStringRequest request =
                new VolleyStringRequest(Request.Method.DELETE, url, null,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                "ShoppingListApiKey"), null, null), new Response.Listener<String>
                        () {
                    @Override
                    public void onResponse(final String response) {
                        // As in updateProduct, the product comes back on both paths and only the
                        // error argument differs.
                        handler.onComplete(product, null);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // inform caller
                        handler.onComplete(product, VolleyWebServiceManager.toErrorMessage(error));
                    }
                });

        request.setTag(WebServiceRequestEnum.DELETE_PRODUCT);
        // send request
        VolleyWebServiceManager.getInstance().sendRequest(request);
    }

    /**
     * Adds the given product to the shopping list
     *
     * @param product to add
     * @param handler the completion handler
     */
    public void addProduct(final ProductItem product, final WSCompletionHandler handler) {
        StringBuilder sb = new StringBuilder(ConfigurationManager.getInstance()
                .getAppProperty("ShoppingListsServiceURL"));
        sb.append("user/");
        sb.append(prefs.getString("UserGuid", ""));
        sb.append("/list/");
        sb.append(prefs.getString("ShoppingListId", ""));
        // Items are added by POST to the list URL itself, with no "/items" suffix.
        String url = sb.toString();

        String xmlBody = buildItemXml(product);

        // The future is completed through onResponse in both callbacks: with the response text on
        // success and with the error message on failure. Waiting on it returns a string either way
        // and does not throw for a failed request. Only the handler's second argument tells
        // success from failure.
        RequestFuture addItemFuture = RequestFuture.newFuture();

        // create the request object.
        VolleyStringRequest request =
                new VolleyStringRequest(Request.Method.POST, url, xmlBody,
                        VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getWsProperty(
                                        "ShoppingListApiKey"), null,
                        "text/xml"),

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The server's item id replaces the product's server item id before the
                                // handler runs. The caller therefore gets back the product holding
                                // the id that updateProduct and deleteProduct put at the end of
                                // their URLs.
                                product.setServerItemId(AddProductParser.parseItemId(response));
                                // inform caller
                                handler.onComplete(product, null);
                                addItemFuture.onResponse(response);
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // inform caller
                                handler.onComplete(product, VolleyWebServiceManager.toErrorMessage(error));
                                addItemFuture.onResponse(error.getMessage());
                            }
                        });

        request.setTag(WebServiceRequestEnum.POST_PRODUCT);

        request.setContentType("text/xml");

        // The request is attached before sending, so cancelling the future also cancels the
        // request. The future is handed to VolleyWebServiceManager only after the request is
        // queued.
        addItemFuture.setRequest(request);

        // send the request.
        VolleyWebServiceManager.getInstance().sendRequest(request);
        VolleyWebServiceManager.getInstance().addFuture(addItemFuture);
    }

    /** build the xml document to create the list **/
    private StringBuilder buildCreateListXml(String ListName, String chainId) {
        // Values are appended without escaping, so the list name and chain id must not contain XML
        // markup characters.
        StringBuilder sbPost = new StringBuilder();
        sbPost.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbPost.append("<ShoppingList>");
        sbPost.append("<Name>");
        sbPost.append(ListName);
        sbPost.append("</Name>");
        sbPost.append("<ChainId>");
        sbPost.append(chainId);
        sbPost.append("</ChainId>");
        sbPost.append("</ShoppingList>");
        return sbPost;
    }

    /**
     * Builds the item xml that will be sent to the service to add an item to a list
     *
     * @param item ro build xml from
     */
    public String buildItemXml(ProductItem item) {
        StringBuilder sbPost = new StringBuilder();
        sbPost.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // Read once, so the switch below sees the same source that was written into the Source
        // element.
        String itemSource = item.getSource();
        sbPost.append("<Item>");
        sbPost.append("<Name>");
        // Only the name is wrapped in CDATA, so characters like & and < in it pass through. A name
        // containing "]]>" would close the section early.
        sbPost.append("<![CDATA[");
        sbPost.append(item.getName());
        sbPost.append("]]>");
        sbPost.append("</Name>");
        sbPost.append("<Quantity>");
        sbPost.append(item.getAmount());
        sbPost.append("</Quantity>");
        sbPost.append("<Source>");
        sbPost.append(item.getSource());
        sbPost.append("</Source>");

        // A switch on a String throws NullPointerException when the value is null, so every item
        // passed here needs a source. Matching is exact and case-sensitive. Sources not listed add
        // nothing beyond Name, Quantity and Source.
        switch (itemSource) {
            case "ShoppingApp":
                appendShoppingAppFields(item, sbPost);
                break;
            case "Circular":
                appendCircularFields(item, sbPost);
                break;
            case "CustomerDefined":
            case "GenericList":
            case "DigitalCoupons":
                sbPost.append("<CategoryId>");
                // For these sources, CategoryId carries getCategoryId() and no product id is sent.
                sbPost.append(item.getCategoryId());
                sbPost.append("</CategoryId>");
                break;
        }
        sbPost.append("</Item>");
        return sbPost.toString();
    }

    /**
     * Appends fields for Circular product type
     * @param item to append values from
     * @param sb xml to append to
     */
    private void appendCircularFields(ProductItem item, StringBuilder sb) {
        // Circular items send their product id as CircularItemId, followed by a CategoryId from
        // getCategoryId().
        sb.append("<CircularItemId>");
        sb.append(item.getProductId());
        sb.append("</CircularItemId>");
        sb.append("<CategoryId>");
        sb.append(item.getCategoryId());
        sb.append("</CategoryId>");
    }

    /**
     * Append fields for ShoppingApp product type
     * @param item to append values from
     * @param sb xml to append to
     */
    private void appendShoppingAppFields(ProductItem item, StringBuilder sb) {
        sb.append("<ProductId>");
        sb.append(item.getProductId());
        sb.append("</ProductId>");
        sb.append("<SizeText>");
        // The cast requires every item with source "ShoppingApp" to be a FeaturedProduct, or it
        // throws ClassCastException. SizeText carries the size.
        sb.append(((FeaturedProduct) item).getSize());
        sb.append("</SizeText>");
    }

    /**
     * Builds the Email xml that will be sent to the service to email a shopping list
     *
     * @param email     to email a shopping list to
     * @param storeId   to map user shopping list to
     * @param fromEmail the email address of the sender
     * @param subject   of the email
     */
    private StringBuilder buildEmailXml(String email, String storeId, String fromEmail, String subject) {
        // Recipient, sender, subject and store id are appended as-is. An empty or null value gives
        // an empty element or the text "null".
        StringBuilder sbPost = new StringBuilder();
        sbPost.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbPost.append("<List>");
        sbPost.append("<Recipient>");
        sbPost.append(email);
        sbPost.append("</Recipient>");
        sbPost.append("<Sender>");
        sbPost.append(fromEmail);
        sbPost.append("</Sender>");
        sbPost.append("<Subject>");
        sbPost.append(subject);
        sbPost.append("</Subject>");
        sbPost.append("<StoreId>");
        sbPost.append(storeId);
        sbPost.append("</StoreId>");
        sbPost.append("</List>");
        return sbPost;
    }

    /**
     * Appends the xml for a recipe item.
     *
     * @param sbPost    the string builder to append the xml to
     * @param itemIndex the item to populate the xml with
     */
    private void appendRecipeFields(StringBuilder sbPost, ProductItem itemIndex) {

        // For recipe items, both ListItemId and ClientId carry getLocalId(). In update and delete,
        // ListItemId is getServerItemId() instead.
        sbPost.append("<ListItemId>");
        sbPost.append(itemIndex.getLocalId());
        sbPost.append("</ListItemId>");

        sbPost.append("<ClientId>");
        sbPost.append(itemIndex.getLocalId());
        sbPost.append("</ClientId>");

        sbPost.append("<Name>");
        sbPost.append("<![CDATA[" + itemIndex.getName() + "]]>");
        sbPost.append("</Name>");

        sbPost.append("<Quantity>");
        sbPost.append(itemIndex.getAmount());
        sbPost.append("</Quantity>");

        sbPost.append("<Source>");
        sbPost.append(itemIndex.getSource());
        sbPost.append("</Source>");

        sbPost.append("<DateModified>");
        // In date-pattern letters, hh is the 12-hour clock and a the AM/PM marker, so the time is
        // only unambiguous with both. Every DateModified in this class uses this same pattern.
        sbPost.append(DateFormatUtils
                .formatDate(itemIndex.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
        sbPost.append("</DateModified>");

        // These codes match buildSyncXml: 1 Delete, 2 Update, 3 Add. Any other sync status writes no
        // Action element.
        if (itemIndex.getSyncStatus() == 1) {
            sbPost.append("<Action>");
            sbPost.append("Delete");
            sbPost.append("</Action>");
        } else if (itemIndex.getSyncStatus() == 2) {
            sbPost.append("<Action>");
            sbPost.append("Update");
            sbPost.append("</Action>");
        } else if (itemIndex.getSyncStatus() == 3) {
            sbPost.append("<Action>");
            sbPost.append("Add");
            sbPost.append("</Action>");
        }
    }

    /**
     * Appends the xml value information to the string builder for items being updated.
     *
     * @param sbPost    the string builder to be appended with the xml.
     * @param itemIndex the item to get the information for the xml.
     */
    private void appendUpdateFields(StringBuilder sbPost, ProductItem itemIndex) {
        // ListItemId is the server item id, and ClientId the local id. Update and delete both send
        // both.
        sbPost.append("<ListItemId>");
        sbPost.append(itemIndex.getServerItemId());
        sbPost.append("</ListItemId>");

        sbPost.append("<Name>");
        sbPost.append("<![CDATA[" + itemIndex.getName() + "]]>");
        sbPost.append("</Name>");

        sbPost.append("<Quantity>");
        sbPost.append(itemIndex.getAmount());
        sbPost.append("</Quantity>");

        sbPost.append("<Source>");
        sbPost.append(itemIndex.getSource());
        sbPost.append("</Source>");

        sbPost.append("<DateModified>");
        sbPost.append(DateFormatUtils
                .formatDate(itemIndex.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
        sbPost.append("</DateModified>");

        sbPost.append("<Action>");
        sbPost.append("Update");
        sbPost.append("</Action>");

        sbPost.append("<CategoryId>");
        sbPost.append(itemIndex.getCategoryId());
        sbPost.append("</CategoryId>");
        sbPost.append("<ClientId>");
        sbPost.append(itemIndex.getLocalId());
        sbPost.append("</ClientId>");
    }

    /**
     * Appends the xml value information to the string builder for items being added.
     *
     * @param sbPost    the string builder to be appended with the xml.
     * @param itemIndex the item to get the information for the xml.
     */
    private void appendAddFields(StringBuilder sbPost, ProductItem itemIndex) {

        sbPost.append("<Name>");
        sbPost.append("<![CDATA[" + itemIndex.getName() + "]]>");
        sbPost.append("</Name>");

        sbPost.append("<Quantity>");
        sbPost.append(itemIndex.getAmount());
        sbPost.append("</Quantity>");

        sbPost.append("<Source>");
        sbPost.append(itemIndex.getSource());
        sbPost.append("</Source>");

        sbPost.append("<DateModified>");
        sbPost.append(DateFormatUtils
                .formatDate(itemIndex.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
        sbPost.append("</DateModified>");

        sbPost.append("<Action>");
        sbPost.append("Add");
        sbPost.append("</Action>");

        sbPost.append("<CategoryId>");
        sbPost.append(itemIndex.getCategoryId());
        sbPost.append("</CategoryId>");
        sbPost.append("<ClientId>");
        sbPost.append(itemIndex.getLocalId());
        sbPost.append("</ClientId>");

        // Circular and ShoppingApp items add their product id here. The tag is ProductItemId for
        // ShoppingApp, while buildItemXml sends ProductId for the same source.
        if (itemIndex.getSource().equals("Circular")) {
            sbPost.append("<CircularItemId>");
            sbPost.append(itemIndex.getProductId());
            sbPost.append("</CircularItemId>");
        }
        if (itemIndex.getSource().equals("ShoppingApp")) {
            sbPost.append("<ProductItemId>");
            sbPost.append(itemIndex.getProductId());
            sbPost.append("</ProductItemId>");
        }

    }

    /**
     * Builds the xml for updating the quantity and modified date of an item.
     *
     * @param p the item the xml is being made for.
     * @return the string builder that is being sent to the web service.
     */
    private StringBuilder buildUpdateItemXml(ProductItem p) {
        StringBuilder sbPost = new StringBuilder();
        sbPost.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbPost.append("<Item>");
        sbPost.append("<Quantity>");
        sbPost.append(p.getAmount());
        sbPost.append("</Quantity>");
        // SizeText is always sent empty. Only Quantity and DateModified carry values in an update.
        sbPost.append("<SizeText>");
        sbPost.append("</SizeText>");
        sbPost.append("<DateModified>");
        sbPost.append(DateFormatUtils
                .formatDate(p.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
        sbPost.append("</DateModified>");
        sbPost.append("</Item>");
        return sbPost;
    }

    /**
     * Builds the sync XML to send to the web service.
     *
     * @param itemsToSync the items to sync.
     * @return a string builder holding the sync xml
     */
    private StringBuilder buildSyncXml(List<ProductItem> itemsToSync) {
        StringBuilder sbPost = new StringBuilder();
        sbPost.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbPost.append("<SyncList>");
        sbPost.append("<Items>");
        // An empty list still produces a SyncList with an empty Items element.
        for (ProductItem itemIndex : itemsToSync) {
            sbPost.append("<Item>");
            // The sync status picks the action before source is looked at. 1 writes a Delete, 2 an Update
            // and 3 an Add, so a Recipe item with one of those sync statuses goes through those paths
            // and not appendRecipeFields. Any item with another sync status and a source other than
            // "Recipe" is sent as an empty Item element.
            if (itemIndex.getSyncStatus() == 1) {
                appendDeleteFields(sbPost, itemIndex);
            } else if (itemIndex.getSyncStatus() == 2) {
                appendUpdateFields(sbPost, itemIndex);
            } else if (itemIndex.getSyncStatus() == 3) {
                appendAddFields(sbPost, itemIndex);
            } else if (itemIndex.getSource().equals("Recipe")) {
                appendRecipeFields(sbPost, itemIndex);
            }

            sbPost.append("</Item>");

        }

        sbPost.append("</Items>");
        sbPost.append("</SyncList>");
        return sbPost;
    }

    /**
     * Appends the xml value information to the string builder for items being deleted.
     *
     * @param sbPost    the string builder that is holding the items that are being deleted.
     * @param itemIndex the item that is being deleted.
     */
    private void appendDeleteFields(StringBuilder sbPost, ProductItem itemIndex) {
        // A delete sends only ids, the date and the action, with no name, quantity or source.
        sbPost.append("<ClientId>");
        sbPost.append(itemIndex.getLocalId());
        sbPost.append("</ClientId>");

        sbPost.append("<ListItemId>");
        sbPost.append(itemIndex.getServerItemId());
        sbPost.append("</ListItemId>");

        sbPost.append("<DateModified>");
        sbPost.append(DateFormatUtils
                .formatDate(itemIndex.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
        sbPost.append("</DateModified>");

        sbPost.append("<Action>");
        sbPost.append("Delete");
        sbPost.append("</Action>");
    }
}
