/*
 * Singleton for order operations through WSManagerOrderApi: fetching the order history, placing
 * the order summary for the current checkout, updating the current order and loading its details.
 * fetchOrders reports to a caller-supplied OrdersGETDelegate and does not use the
 * ServicesApiEntryManager queue. The other requests are enqueued, and their OrderDelegate
 * callbacks dequeue them and broadcast, with a 401 cancelling the cart refresh timer and starting
 * reauthorization instead. The order stored by onOrder is the one that updateOrder and
 * loadOrderDetail read, so loadOrderSummary must succeed before them. loadOrderSummary also
 * captures the cart self link that CheckoutManager.loadGroceryList sends.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.s2g.apis.WSManagerOrderApi;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.s2g.business.callbacks.OrdersGETDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderManager implements OrderDelegate {

    private static OrderManager instance;
    private Context context = DataUtils.getAppContext();
    /**
     * Package-private; set only by fetchOrders on success, and null before that.
     */
    HashMap<String, ArrayList<Order>> orders;
    private Order order;
    private String selfLink;
    /**
     * Set to true by onOrderId for every response code, failures included; nothing in this class
     * sets it back to false.
     */
    public boolean orderPlaced;

    private OrderManager() {
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    /**
     * This method calls WSManagerOrderApi to get a list of orders from the server.
     *
     * @param delegate caller object delegate
     */
    public void fetchOrders(final OrdersGETDelegate delegate) {
        String serviceUrl = DataUtils.getServiceUrl("orders");
        String vndOrders = "application/vnd.samplestore.orders+json";
        String authToken = DataUtils.getAuthToken("authorization.token");
        // The handler reports to the delegate only. An error leaves the stored orders unchanged,
        // and success replaces them before onSuccess runs.
        WSManagerOrderApi.getInstance().getOrders(serviceUrl, authToken, vndOrders, new WSCompletionHandler() {
            @Override
            public void onComplete(Object result, ErrorMessage error) {
                if (error != null) {
                    delegate.onError(error);
                } else {
                    // Unchecked cast: the handler's result must be a map from String to order
                    // lists, or a ClassCastException is thrown here.
                    orders = (HashMap<String, ArrayList<Order>>) result;
                    delegate.onSuccess();
                }
            }
        });
    }

    /**
     * This method calls WSManagerOrderApi to obtain the order summary.
     */
    public void loadOrderSummary() {
        // The cart link is captured before the request and is kept even if the request then fails.
        selfLink = CartManager.getInstance().getCart().getSelfLink();

        // Both lookups run before enqueueCall, so a missing cart or checkout throws without
        // leaving a call in the queue.
        String url = (String) CheckoutManager.getInstance().getCheckout().getOptions().get("order");
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndOrderSummary = "application/vnd.samplestore.order-summary+json";
        WSManagerOrderApi.getInstance().putOrder(this, url, authToken, vndOrderSummary);
    }

    @Override
    public void onOrder(Order order, ErrorMessage error, int responseCode){
        // Success is 201; the returned order becomes the current order used by updateOrder and
        // loadOrderDetail.
        if (responseCode == 201) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            setOrder(order);

            Intent intent = new Intent(BusinessConstants.ORDER_SUMMARY_LOADED);
            context.sendBroadcast(intent);
            return;
        }

        Intent intent = new Intent(BusinessConstants.ORDER_SUMMARY_FAILED);
        intent.putExtra("Error code", responseCode);
        intent.putExtra("Error Message", error);

        switch (responseCode) {
            case 401:
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
                break;

            default:
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
        }
    }

    /**
     * This method calls WSManagerOrderApi to send the update request for the current order.
     */
    public void updateOrder() {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        // Requires a current order set by onOrder or setOrder. The request is sent with
        // cancelOrder to that order's "self" attribute, and onOrderId handles the reply.
        Order _order = order;
        String url = (String) _order.getAttributes().get("self");

        String authToken = DataUtils.getAuthToken("authorization.token");

        WSManagerOrderApi.getInstance().cancelOrder(this, url, authToken, "application/json");
    }

    @Override
    public void onOrderId(String newOrderId, ErrorMessage error, int responseCode){
        // Set before the response code is checked, so it becomes true even when the request fails.
        orderPlaced = true;
        // Success is 204; the returned id is used only as the "Message" extra of the failure
        // intent.
        if (responseCode == 204) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            Intent intent = new Intent(BusinessConstants.ORDER_UPDATED);
            context.sendBroadcast(intent);
            return;
        }

        Intent intent = new Intent(BusinessConstants.ORDER_UPDATE_FAILED);
        intent.putExtra("Message", newOrderId);
        intent.putExtra("Error code", responseCode);
        intent.putExtra("Error Message", error);

        switch (responseCode) {
            case 401:
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
                break;

            default:
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
        }
    }

    /**
     * This method calls WSManagerOrderApi to get the details of the current order.
     */
    public void loadOrderDetail() {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        Order _order = order;
        // Uses the same "self" attribute as updateOrder, so it also requires a current order.
        String url = (String) _order.getAttributes().get("self");
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndOrderDetail = "application/vnd.samplestore.order-detail+json";
        WSManagerOrderApi.getInstance().getOrderDetails(this, url, authToken, vndOrderDetail);
    }

    @Override
    public void onOrderPlaced(Order newOrder, ErrorMessage error, int responseCode){
        // On a 200 the detailed order travels in the "ExtraOrder" extra and is not stored, so
        // getOrder still returns the summary order.
        if (responseCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            Intent intent = new Intent(BusinessConstants.ORDER_DETAIL_LOADED);
            intent.putExtra("ExtraOrder", newOrder);
            context.sendBroadcast(intent);
            return;
        }

        Intent intent = new Intent(BusinessConstants.ORDER_DETAIL_FAILED);
        intent.putExtra("Error code", responseCode);
        intent.putExtra("Error Message", error);

        switch (responseCode) {
            case 401:
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
                break;

            default:
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
        }
    }

    /**
     * Hands transport-level errors to ServicesApiEntryManager without broadcasting from here.
     */
    @Override
    public void onServiceError(ErrorMessage error, int responseCode){
        ServicesApiEntryManager.getInstance().onServiceError(error, responseCode);
    }

    public HashMap<String, ArrayList<Order>> getOrders() {
        return orders;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Null until loadOrderSummary has run; CheckoutManager.loadGroceryList sends this value.
     */
    public String getSelfLink() {
        return selfLink;
    }
}
