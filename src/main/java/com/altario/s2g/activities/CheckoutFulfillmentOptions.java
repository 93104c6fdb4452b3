/*
 * Lets the shopper choose pickup or delivery at checkout, then opens FulfillmentInformation.
 * onCreate hides the search, cart and scan buttons of the nav bar, inflates the options into the
 * shared checkout container and hides its bottom bar. It then shows any last error CheckoutManager
 * holds. A button click stores the choice as CheckoutManager's slot id, clears PaymentManager's
 * payment data when the choice switches, and logs an analytics event; onResume logs the page view.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;
import com.altario.util.Constants;
import com.altario.util.DataUtils;

import java.util.HashMap;

/**
 * CheckoutFulfillmentOptions Controller
 */
public class CheckoutFulfillmentOptions extends S2GSlideMainActivity {

    Button deliveryButton;
    Button pickupButton;

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_checkout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navBarSearchButton.setVisibility(View.GONE);
        navBarCartButton.setVisibility(View.GONE);
        navBarScanButton.setVisibility(View.GONE);

        RelativeLayout checkoutInflatedContent = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
        // Clears the container before inflating, so only the fulfillment options appear in it.
        checkoutInflatedContent.removeAllViews();

        RelativeLayout checkoutBottomLayout = (RelativeLayout) findViewById(R.id.checkout_bottom_layout);
        checkoutBottomLayout.setVisibility(View.GONE);

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.s2g_checkout_fulfillment_options, checkoutInflatedContent);

        pickupButton = (Button) findViewById(R.id.fulfillment_options_pickup_btn);
        deliveryButton = (Button) findViewById(R.id.fulfillment_options_delivery_btn);

        // Both buttons are handled by this activity's onClick.
        pickupButton.setOnClickListener(this);
        deliveryButton.setOnClickListener(this);

        //Uh oh, something has happened on checkout, lets notify the customer.
        if (CheckoutManager.getInstance().getLastError() != null && CheckoutManager.getInstance().getLastError().getCode() != 0 && CheckoutManager.getInstance().getLastError().getMessage() != null) {
            //Show the user why checkout failed
            new AlertDialog.Builder(CheckoutFulfillmentOptions.this).setMessage(CheckoutManager.getInstance().getLastError().getMessage()).setCancelable(false).setTitle(String.valueOf(CheckoutManager.getInstance().getLastError().getCode()))
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        // Only closes the dialog; the error is not cleared here and stays in
                        // CheckoutManager.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.getInstance().logPageView("/mcom/checkout/SelectPickupDelivery/");
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", Constants.Logger.LOTAME_FULFILLMENT_PATH);
            put(Constants.KEY_LOTAME_PARAMS, DataUtils.hashBasket(CartManager.getInstance().getCart()));
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }});
    }

    /**
     * Empty, so this screen registers no list receivers; the unregister override below is empty to
     * match.
     */
    @Override
    protected void onItemsRetrieved() {

    }

    @Override
    protected void unregisterListReceivers() {

    }

    /**
     * Defines the behaviour of the Delivery button and Pickup button
     *
     * @param view the view item to click on
     */
    @Override
    public void onClick(View view) {
        // Every click reaches the base class first; only the two fulfillment button ids are acted
        // on below.
        super.onClick(view);
        //Start Loading Fulfillment window
        if (view.getId() == R.id.fulfillment_options_pickup_btn) { //If Pickup button is clicked
            // Switching from delivery to pickup clears the current, archived and recurring
            // payments; choosing pickup again, or choosing first with no slot id, keeps them.
            if (CheckoutManager.getInstance().getSlotId() != null && CheckoutManager.getInstance().getSlotId().equals("delivery")) {
                //Delivery has been selected before so clear the payment
                PaymentManager.getInstance().setPayment((Payment) null);
                PaymentManager.getInstance().setArchivedPayments(null);
                PaymentManager.getInstance().setRecurringPayments(null);
            }

            //Logging the click
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventId", LoggerEventId.ANALYTICS);
                put(Constants.KEY_GA_ANALYTICS_CATEGORY, Constants.Logger.GA_CATEGORY);
                put(Constants.KEY_GA_ANALYTICS_ACTION, Constants.Logger.GA_FULLFILLMENT_PATH);
                put(Constants.KEY_GA_ANALYTICS_LABEL, Constants.Logger.GA_PICKUP_LABEL);
                // The cart itself goes into the event map along with the pickup label.
                put(Constants.KEY_ORDER, CartManager.getInstance().getCart());
            }});

            // Set after the check above, so that check compares against the previous choice.
            CheckoutManager.getInstance().setSlotId("pickup");

            ActivityUtil.launchActivityWithTransition(CheckoutFulfillmentOptions.this,
                    FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (view.getId() == R.id.fulfillment_options_delivery_btn) { //If Delivery button is clicked
            // Mirrors the pickup case: coming from pickup clears all payment data, while choosing
            // delivery again or as a first choice keeps it.
            if (CheckoutManager.getInstance().getSlotId() != null && CheckoutManager.getInstance().getSlotId().equals("pickup")) {
                //Pick Up has been selected before so clear the payment
                PaymentManager.getInstance().setPayment((Payment) null);
                PaymentManager.getInstance().setArchivedPayments(null);
                PaymentManager.getInstance().setRecurringPayments(null);
            }

            //Logging the click
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventId", LoggerEventId.ANALYTICS);
                put(Constants.KEY_GA_ANALYTICS_CATEGORY, Constants.Logger.GA_CATEGORY);
                put(Constants.KEY_GA_ANALYTICS_ACTION, Constants.Logger.GA_FULLFILLMENT_PATH);
                put(Constants.KEY_GA_ANALYTICS_LABEL, Constants.Logger.GA_DELIVERY_LABEL);
                put(Constants.KEY_ORDER, CartManager.getInstance().getCart());
            }});

            // Read by the switch check above the next time a button is clicked.
            CheckoutManager.getInstance().setSlotId("delivery");

            ActivityUtil.launchActivityWithTransition(CheckoutFulfillmentOptions.this,
                    FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


}
