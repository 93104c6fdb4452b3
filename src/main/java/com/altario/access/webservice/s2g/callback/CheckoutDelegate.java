/*
 * Declares one callback per checkout step, from loading the checkout and its fulfillment choices,
 * through setting the time slot and addresses, to creating and filling a list. Every call ends
 * with the error and the status code.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularData.s2g.data.MyList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checkout callbacks, one per step. Each reports the HTTP status as position; payloads are null
 * on failure.
 */
public interface CheckoutDelegate extends AuthenticationDelegate {
    /**
     * CheckoutParser calls this with a Checkout and a null error on 200, and with null and the
     * parsed error on 400, 404 and 500. For other statuses or an unreadable body it passes both as
     * null, and a 403 never gets here.
     */
    void onCheckout(Checkout checkout, ErrorMessage errorMessage, int position);

    void onCheckoutUpdated(ErrorMessage errorMessage, int position);

    void onFulfillmentOptionsLoaded(HashMap<String, String> options, ErrorMessage errorMessage, int position);

    void onFulfillmentLoaded(Fulfillment fulfillment, ErrorMessage errorMessage, int position);

    void onFulfillmentDatesLoaded(ArrayList<FulfillmentDate> dates, ErrorMessage errorMessage, int position);

    void onFulfillmentTimesLoaded(ArrayList<FulfillmentTime> times, ErrorMessage errorMessage, int position);

    void onFulfillmentTimeSet(ErrorMessage errorMessage, int position);

    void onBillingAddress(ErrorMessage errorMessage, int position);

    void onDeliveryAddressSet(ErrorMessage errorMessage, int position);

    void onListCreated(MyList list, ErrorMessage errorMessage, int position);

    void onListPopulated(ErrorMessage errorMessage, int position);
}
