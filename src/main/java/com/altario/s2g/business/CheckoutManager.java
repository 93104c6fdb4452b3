/*
 * Singleton that drives the checkout flow against WSManagerCheckoutApi. It loads and updates the
 * checkout, saves checkout details, loads the fulfillment info, dates and times, saves a time
 * slot, sends the billing and delivery addresses, and creates and fills a shopping list. Each
 * request method registers itself with ServicesApiEntryManager, reads the auth token and sends its
 * request with its own media type string. The matching CheckoutDelegate callback dequeues the call
 * and broadcasts a success intent, or a failure intent carrying the code and message; a 401
 * instead cancels the cart refresh timer and starts session authorization. Several requests depend
 * on state stored earlier: the loaded checkout's options map supplies their URLs, and callers must
 * set the district option, fulfillment date, fulfillment time and slot id first.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.apis.WSManagerCheckoutApi;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutManager implements CheckoutDelegate {

    private static CheckoutManager instance;
    private Context context = DataUtils.getAppContext();
    /**
     * Set only by onCheckout on a 200. Its options map supplies the URLs for the slot, billing and
     * delivery requests, and for OrderManager.loadOrderSummary.
     */
    private Checkout checkout;
    /**
     * Holds the ErrorMessage that came with the last successful checkout update; failed updates do
     * not change it.
     */
    private ErrorMessage lastError;
    /**
     * Replaced as a whole by onFulfillmentOptionsLoaded on each 200; null until then.
     */
    private HashMap<String, String> details;
    private Fulfillment fulfillment;
    /**
     * Must be set before loadFulfillmentDates, which sends its request to this option's dates URI.
     */
    private DistrictOption districtOption;
    private ArrayList<FulfillmentDate> fulfillmentDates;
    private ArrayList<FulfillmentTime> fulfillmentTimes;
    /**
     * The slot request reads both this value's slot id and the separate slotId field below, so
     * both must be set before loadFulfillmentSlot.
     */
    private FulfillmentTime fulfillmentTime;
    /**
     * Must be set before loadFulfillmentTimes, which sends its request to this date's times URI.
     */
    private FulfillmentDate fulfillmentDate;
    private String slotId;

    private CheckoutManager() {
    }

    public static CheckoutManager getInstance() {
        if (instance == null) {
            instance = new CheckoutManager();
        }
        return instance;
    }

    /**
     * This method calls WSManagerCheckoutApi to get checkout details.
     */
    public void loadCheckout() {
        // Passes null as params because the request takes no arguments; onCheckout dequeues the
        // call.
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        String url = DataUtils.getServiceUrl("checkout");
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndProfile = "application/vnd.samplestore.checkout+json";
        WSManagerCheckoutApi.getInstance().getCheckout(this, url, authToken, vndProfile);
    }

    @Override
    public void onCheckout(Checkout newCheckout, ErrorMessage errorMessage, int responseCode){
        // On a 200 the received checkout replaces the stored one. That stored checkout is where
        // the later URL lookups in this class and in OrderManager come from.
        if (responseCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            checkout = newCheckout;
            Intent intent = new Intent(BusinessConstants.CHECKOUT_LOADED);
            context.sendBroadcast(intent);
            return;
        }

        Intent intent = new Intent(BusinessConstants.CHECKOUT_FAILED);
        intent.putExtra("Error code", responseCode);
        intent.putExtra("Error Message", errorMessage);

        // On a 401 nothing is broadcast and the call stays queued; any other code dequeues it and
        // sends CHECKOUT_FAILED.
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
     * This method calls WSManagerCheckoutApi to update the checkout.
     *
     */
    public void loadCheckoutPreview() {
        // Uses the same URL and profile as loadCheckout but sends putCheckout with a null fourth
        // argument. The reply arrives in onCheckoutUpdated, so the stored checkout is not
        // replaced.
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        String url = DataUtils.getServiceUrl("checkout");
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndProfile = "application/vnd.samplestore.checkout+json";
        WSManagerCheckoutApi.getInstance().putCheckout(this, url, authToken, null, vndProfile);
    }

    @Override
    public void onCheckoutUpdated(ErrorMessage error, int responseCode) {
        // Success is 200; the ErrorMessage given with it is kept for getLastError.
        if (responseCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            lastError = error;
            Intent intent = new Intent(BusinessConstants.CHECKOUT_UPDATED);
            context.sendBroadcast(intent);

        } else {
            Intent intent = new Intent(BusinessConstants.CHECKOUT_UPDATE_FAILED);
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
    }

    /**
     * This method calls the WSManagerCheckoutApi with the given parameters and keeps the
     * returned details locally.
     *
     * @param params
     */
    public void saveCheckout(Object... params) {
        // All varargs are recorded in MethodInfo and passed unchanged to getFulfillmentOptions
        // with a plain JSON media type. The reply arrives in onFulfillmentOptionsLoaded.
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), params));
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndProfile = "application/json";
        WSManagerCheckoutApi.getInstance().getFulfillmentOptions(this, params, authToken, vndProfile);
    }

    @Override
    public void onFulfillmentOptionsLoaded(HashMap<String, String> result, ErrorMessage errorMessage, int responseCode) {
        if (responseCode == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            // The returned map replaces any earlier details; receivers of CHECKOUT_SAVED read it
            // through getDetails.
            details = result;
            Intent intent = new Intent(BusinessConstants.CHECKOUT_SAVED);
            context.sendBroadcast(intent);

        } else {
            Intent intent = new Intent(BusinessConstants.CHECKOUT_SAVE_FAILED);
            intent.putExtra("Error code", responseCode);
            intent.putExtra("Error Message", errorMessage);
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
    }

    /**
     *  This method calls WSManagerCheckoutApi to get the fulfillment info.
     *
     * @param params Parameter object array passed on to the request
     */
    public void loadFulfillment(Object[] params) {
        // params are recorded in MethodInfo and passed unchanged to getFulfillment;
        // onFulfillmentLoaded handles the reply.
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), params));
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndProfile = "application/vnd.samplestore.fulfillment-info+json";
        WSManagerCheckoutApi.getInstance().getFulfillment(this, params, authToken, vndProfile);
    }

    /**
    *  Interface method responsible to receive the fulfillment info.
    *
    * @param fulfillment
    * @param errorMessage
    * @param responseCode
    */
    @Override
    public void onFulfillmentLoaded(Fulfillment fulfillment, ErrorMessage errorMessage, int responseCode){
        if(responseCode==200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            // The parameter shadows the field, so this. is needed to store the result.
            this.fulfillment = fulfillment;
            Intent intent = new Intent(BusinessConstants.FULFILLMENT_LOADED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.FULFILLMENT_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Error Message", errorMessage);
        switch (responseCode){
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
     * This method calls  WSManagerCheckoutApi to get a list of fulfillment dates for the
     * selected district option.
     *
     */
    public void loadFulfillmentDates() {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        // With no district option set, this line throws after the call has already been enqueued.
        String fulfillmentCode = districtOption.getDatesUri();
        String authToken = DataUtils.getAuthToken("authorization.token");
        // Holds the fulfillment-dates media type, not a Fulfillment.
        String fulfillment = "application/vnd.samplestore.fulfillment-dates+json";
        WSManagerCheckoutApi.getInstance().getFulfillmentDates(this, fulfillmentCode, authToken, fulfillment);
    }

    /**
     * Interface method responsible to receive a list of fulfillment dates.
     *
     * @param fulfillmentDates
     * @param errorMessage
     * @param responseCode
     */
    @Override
    public void onFulfillmentDatesLoaded(ArrayList<FulfillmentDate> fulfillmentDates, ErrorMessage errorMessage, int responseCode){
        if (responseCode == 200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            // The received list replaces the stored dates, which getFulfillmentDates returns.
            this.fulfillmentDates = fulfillmentDates;
            Intent intent = new Intent(BusinessConstants.FULFILLMENT_DATES_LOADED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.FULFILLMENT_DATES_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Error Message", errorMessage);
        switch (responseCode){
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
     * This method calls the WSManagerCheckoutApi to get a list of times of day for fulfillment
     * time slots. It makes use of the FulfillmentDate label to make call to server.
     *
     */
    public void loadFulfillmentTimes() {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        // Needs setFulfillmentDate first; only the date's times URI is sent.
        String fulfillmentDate = getFulfillmentDate().getTimesUri();
        String authToken = DataUtils.getAuthToken("authorization.token");
        // Holds the fulfillment-times media type string.
        String fulfillment = "application/vnd.samplestore.fulfillment-times+json";
        WSManagerCheckoutApi.getInstance().getFulfillmentTimes(this, fulfillmentDate, authToken, fulfillment);
    }

    /**
     * This method is responsible to receive a list of times of day for fulfillment time slots.
     *
     * @param newTimes
     * @param errorMessage
     * @param responseCode
     */
    @Override
    public void onFulfillmentTimesLoaded(ArrayList<FulfillmentTime> newTimes, ErrorMessage errorMessage, int responseCode) {
        if (responseCode == 200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            // Stored through the setter, so a caller can also replace the times list directly.
            setFulfillmentTimes(newTimes);
            Intent intent = new Intent(BusinessConstants.FULFILLMENT_TIMES_LOADED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.FULFILLMENT_TIMES_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Error Message", errorMessage);
        switch (responseCode){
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
     * This method calls WSManagerCheckoutApi to send to the server, information on the
     * fulfillment time and slot id.
     */
    public void loadFulfillmentSlot() {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        // Requires a checkout loaded by onCheckout, whose options map has a "fulfillment" entry.
        // The request then carries two slot ids: the one from the selected FulfillmentTime and the
        // separately set slotId.
        String url = (String) getCheckout().getOptions().get("fulfillment");
        String authToken = DataUtils.getAuthToken("authorization.token");
        String fulfillment = "application/vnd.samplestore.fulfillment-slot+json";
        WSManagerCheckoutApi.getInstance().putFulfillmentTime(this, url, authToken, fulfillment, getFulfillmentTime().getSlotId(), getSlotId());
    }

    @Override
    public void onFulfillmentTimeSet(ErrorMessage errorMessage, int responseCode){
        // Success stores nothing; FULFILLMENT_SLOT_SAVED only signals completion.
        if(responseCode==200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            Intent intent = new Intent(BusinessConstants.FULFILLMENT_SLOT_SAVED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.FULFILLMENT_SLOT_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Error Message", errorMessage);
        switch (responseCode){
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
     * This method calls WSManagerCheckoutApi to send a billing address
     *
     */
    public void loadBillingAddress() {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        // The target URL comes from the checkout's "address.billing" option, and the body is the
        // address currently selected in UserManager.
        String billingUrl = (String) getCheckout().getOptions().get("address.billing");
        String authToken = DataUtils.getAuthToken("authorization.token");
        String address = "application/vnd.samplestore.address+json";
        WSManagerCheckoutApi.getInstance().putBillingAddress(this, billingUrl, authToken, address, UserManager.getInstance().getSelectedAddress());
    }

    @Override
    public void onBillingAddress(ErrorMessage errorMessage, int responseCode) {
        // Success here is 204; any other code, including 200, takes the failure path.
        if (responseCode == 204) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            Intent intent = new Intent(BusinessConstants.BILLING_ADDRESS_SAVED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.BILLING_ADDRESS_FAILED);
        intent.putExtra("Error code", responseCode);
        intent.putExtra("Error Message", errorMessage);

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
     * This method calls WSManagerCheckoutApi to send a delivery/shipping address
     *
     */
    public void loadDeliveryAddress(){
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        // The target URL comes from the checkout's "address.delivery" option, and the shipping
        // address is read from UserManager at call time.
        String addressDeliveryUrl = (String) getCheckout().getOptions().get("address.delivery");
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndDeliveryInfo = "application/vnd.samplestore.delivery-info+json";
        WSManagerCheckoutApi.getInstance().putDeliveryAddress(this, addressDeliveryUrl, authToken, vndDeliveryInfo, UserManager.getInstance().getShippingAddress());
    }

    @Override
    public void onDeliveryAddressSet(ErrorMessage errorMessage, int responseCode) {
        if(responseCode==200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            Intent intent = new Intent(BusinessConstants.DELIVERY_ADDRESS_SAVED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.DELIVERY_ADDRESS_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Error Message", errorMessage);
        switch (responseCode){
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
     * This method calls WSManagerCheckoutApi to create a shopping list with the given name
     *
     * @param params
     */
    public void loadShoppingList(Object[] params) {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), params));
        // Both list media type arguments get the same shopping-list profile.
        String url = DataUtils.getServiceUrl("list.lists");
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndMyLists = "application/vnd.samplestore.shopping-list+json";
        String vndCreateList = "application/vnd.samplestore.shopping-list+json";
        // params[0] is the new list's name; it is converted with toString, so a null element
        // throws.
        String name = params[0].toString();
        WSManagerCheckoutApi.getInstance().createList(this, url, authToken, vndMyLists, vndCreateList, name);
    }

    @Override
    public void onListCreated(MyList saveCart, ErrorMessage errorMessage, int responseCode) {
        // A 201 sends no broadcast. It dequeues this call and chains loadGroceryList with the new
        // list's "self" entry. For example, items containing self=L leads to loadGroceryList({L}),
        // so the whole operation ends with LIST_POPULATED or LIST_POPULATE_FAILED.
        if(responseCode==201){
            ServicesApiEntryManager.getInstance().dequeueCall();
            Object[] linkParams = new Object[1];
            linkParams[0] = saveCart.getItems().get("self");
            loadGroceryList(linkParams);
            return;
        }

        Intent intent = new Intent(BusinessConstants.LIST_CREATE_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Error Message", errorMessage);

        switch (responseCode){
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
     * This method calls WSManagerCheckoutApi to send a request for saved shopping list
     * groceries
     *
     * @param params
     */
    public void loadGroceryList(Object[] params) {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), params));
        // params[0] is the list URL. The cart link is the one OrderManager.loadOrderSummary
        // captured, and it is null if that method has not run.
        String url = params[0].toString();
        String authToken = DataUtils.getAuthToken("authorization.token");
        String vndGroceryList = "application/vnd.samplestore.grocery-list+json";
        String selfLink = OrderManager.getInstance().getSelfLink();
        WSManagerCheckoutApi.getInstance().populateList(this, url, authToken, vndGroceryList, selfLink);
    }

    @Override
    public void onListPopulated(ErrorMessage errorMessage, int responseCode){
        // Success is 204. On failure the ErrorMessage is put under "Message", not "Error Message",
        // so receivers must read that key.
        if(responseCode==204){
            ServicesApiEntryManager.getInstance().dequeueCall();
            Intent intent = new Intent(BusinessConstants.LIST_POPULATED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.LIST_POPULATE_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Message", errorMessage);
        switch (responseCode){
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
     * Null until saveCheckout has completed with a 200.
     */
    public HashMap<String, String> getDetails() {
        return details;
    }

    public Fulfillment getFulfillment() {
        return fulfillment;
    }

    public void setFulfillment(Fulfillment fulfillment) {
        this.fulfillment = fulfillment;
    }

    public ArrayList<FulfillmentDate> getFulfillmentDates() {
        return fulfillmentDates;
    }

    public ArrayList<FulfillmentTime> getFulfillmentTimes() {
        return fulfillmentTimes;
    }

    public void setFulfillmentTimes( ArrayList<FulfillmentTime> fulfillmentTimes) {
        this.fulfillmentTimes = fulfillmentTimes;
    }

    public FulfillmentTime getFulfillmentTime() {
        return fulfillmentTime;
    }

    public void setFulfillmentTime(FulfillmentTime fulfillmentTime) {
        this.fulfillmentTime = fulfillmentTime;
    }

    public FulfillmentDate getFulfillmentDate() {
        return fulfillmentDate;
    }

    public void setFulfillmentDate(FulfillmentDate fulfillmentDate) {
        this.fulfillmentDate = fulfillmentDate;
    }

    /**
     * Null until onCheckout has received a 200, and the URL lookups in this class and in
     * OrderManager read it without checking.
     */
    public Checkout getCheckout() {
        return checkout;
    }

    public DistrictOption getDistrictOption() {
        return districtOption;
    }

    public void setDistrictOption(DistrictOption districtOption) {
        this.districtOption = districtOption;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public ErrorMessage getLastError() {
        return lastError;
    }

    @Override
    public void onServiceError(ErrorMessage error, int responseCode){
        ServicesApiEntryManager.getInstance().onServiceError(error, responseCode);
    }
}
