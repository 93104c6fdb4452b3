/*
 * Sends order requests: listing orders, placing one, cancelling one and reading one order's
 * details. getOrders builds its own Volley string request, parses the body with OrdersParser and
 * reports through a WSCompletionHandler. Each outcome makes one onComplete call, with either data
 * and a null error or null data and an error. The other three methods wrap an order parser bound
 * to the OrderDelegate in a WSHandler and pass it to WebServiceManager.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.access.webservice.s2g.handlers.CancelOrderParser;
import com.altario.access.webservice.s2g.handlers.OrderDetailsParser;
import com.altario.access.webservice.s2g.handlers.OrdersParser;
import com.altario.access.webservice.s2g.handlers.PutOrderParser;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class WSManagerOrderApi {

    private static WSManagerOrderApi instance = null;

    private WSManagerOrderApi() {

    }

    public static WSManagerOrderApi getInstance() {

        if (instance == null) {
            instance = new WSManagerOrderApi();
        }

        return instance;
    }

    public void getOrders(String path, String accountId, String authToken, final WSCompletionHandler handler) {
        // Network or HTTP failures reported by Volley reach the handler as null data plus the
        // message built by toErrorMessage.
        VolleyErrorHandler errorHandler = new VolleyErrorHandler() {
            @Override
            public void handleError(VolleyError error) {
                handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(error));
            }
        };
        VolleyStringRequest stringRequest = new VolleyStringRequest(Request.Method.GET, path, null, VolleyWebServiceManager.buildHeaders(accountId, authToken, null), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A new parser is created for every response.
                OrdersParser parser = new OrdersParser();

                // If parsing throws, the exception is printed and handler.onComplete gets null
                // with the error built from it (code -1, no message).
                try {
                    handler.onComplete(parser.parse(response), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new VolleyError(e)));
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.onComplete(null, VolleyWebServiceManager.toErrorMessage(new VolleyError(e)));
                }
            }
        }, errorHandler);

        // The error handler is created before the request it belongs to, so the request is linked
        // to it afterwards, through a weak reference.
        errorHandler.setRequest(new WeakReference<Request>(stringRequest));
        // The GET_ORDERS tag is the value Volley's RequestQueue.cancelAll(tag) matches on.
        stringRequest.setTag(WebServiceRequestEnum.GET_ORDERS);

        // The timeout is 30000 ms, with one retry and a backoff multiplier of 1. Volley grows the
        // timeout by the timeout times the multiplier, so the retry waits up to 60000 ms before
        // the error handler runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        VolleyWebServiceManager.getInstance().sendRequest(stringRequest);
    }

    public void putOrder(OrderDelegate orderDelegate, String url, String storeId, String header) {
        WSHandler wsHandler = new WSHandler(new PutOrderParser(orderDelegate));
        // Places the order with a POST whose body is empty and whose content type argument is
        // null.
        WebServiceManager.getInstance().post(url, storeId, header, null, "", wsHandler, false);
    }

    public void cancelOrder(OrderDelegate orderDelegate, String url, String storeId, String header) {
        WSHandler wsHandler = new WSHandler(new CancelOrderParser(orderDelegate));
        // Cancels with a DELETE, which carries no body.
        WebServiceManager.getInstance().delete(url, storeId, header, wsHandler);
    }

    public void getOrderDetails(OrderDelegate orderDelegate, String url, String storeId, String header) {
        WSHandler wsHandler = new WSHandler(new OrderDetailsParser(orderDelegate));
        WebServiceManager.getInstance().get(url, storeId, header, wsHandler);
    }
}
