/*
 * Shows one order. onCreate draws the summary that OrderManager already holds, then each resume
 * registers the receivers and asks OrderManager for the detail, which arrives in a broadcast
 * carrying the full Order. listReceiver and errorReceiver are inherited and dropped by the base
 * class on pause, while orderReceiver belongs to this class and is dropped in its own onPause. The
 * cancel button asks for confirmation before it calls OrderManager.updateOrder; orderReceiver
 * closes the screen on success and reports a failure with no retry. Every reply dismisses the
 * progress dialog before it acts.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.logging.Logger;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.OrderDetailsListAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DateFormatUtils;

/**
 * The order chosen in OrderListing (OrderManager's current order) with its products. A new order
 * can be cancelled here; OrderListing fetches the orders again when it comes back.
 */
public class OrderDetails extends S2GSlideMainActivity {

    private TextView numberText;
    private TextView statusText;
    private TextView dateText;
    private TextView deliveryWindowText;
    private Button cancelButton;

    /**
     * Hears both outcomes of a cancel; it is built once in onItemsRetrieved and unregistered in
     * onPause.
     */
    private BroadcastReceiver orderReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title_bar_title_text)).setText(getString(R.string.orderDetailsScreen_title));

        numberText = (TextView) findViewById(R.id.order_details_number);
        statusText = (TextView) findViewById(R.id.order_details_status);
        dateText = (TextView) findViewById(R.id.order_details_date);
        deliveryWindowText = (TextView) findViewById(R.id.order_details_delivery_window);
        listView = (ListView) findViewById(R.id.order_details_list);
        cancelButton = (Button) findViewById(R.id.order_details_cancel_button);
        // This compiles because the activity is itself a View.OnClickListener; its onClick below
        // passes each tap to the base class first.
        cancelButton.setOnClickListener(this);

        // The summary shows at once; the products come with the detail, which onResume loads.
        showOrder(OrderManager.getInstance().getOrder());
    }

    @Override
    public void onResume() {
        super.onResume();
        onItemsRetrieved();
        // Loaded once the receivers are in place.
        ActivityUtil.showProgressDialog(this);
        // The reply is ORDER_DETAIL_LOADED with the Order as the "ExtraOrder" extra, or
        // ORDER_DETAIL_FAILED.
        OrderManager.getInstance().loadOrderDetail();

        Logger.getInstance().logPageView("/mcom/ManageOrders/OrderDetails/");

        // Set after a re-authorization; clearing it limits this second progress dialog to one
        // resume.
        if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setAuthenticated(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause has already dropped the two inherited receivers, and the base class does
        // not know orderReceiver, so it is removed here. A cancel reply that comes while the
        // screen is paused is not heard.
        ActivityUtil.unregisterReceiver(this, orderReceiver);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_order_details;
    }

    /**
     * listReceiver hears the order detail and errorReceiver its failure; orderReceiver hears the
     * outcome of a cancel.
     */
    @Override
    protected void onItemsRetrieved() {
        // Each receiver is created once and registered again on every resume.
        if (listReceiver == null) {
            listReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.dismissDialog(OrderDetails.this);
                    // A missing extra gives null, which showOrder ignores, so the summary from
                    // onCreate stays on screen.
                    showOrder((Order) intent.getSerializableExtra("ExtraOrder"));
                }
            };
        }
        if (errorReceiver == null) {
            errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.dismissDialog(OrderDetails.this);
                    // true: a failed detail load offers a retry.
                    showError((ErrorMessage) intent.getSerializableExtra("Error Message"), true);
                }
            };
        }
        if (orderReceiver == null) {
            orderReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.dismissDialog(OrderDetails.this);
                    // One receiver serves both cancel outcomes and tells them apart by the
                    // intent's action.
                    if (BusinessConstants.ORDER_UPDATED.equals(intent.getAction())) {
                        // Closing the screen is the only success feedback shown here.
                        finish();
                    } else {
                        // false: a failed cancel gets only an OK button, and the order stays as
                        // shown.
                        showError((ErrorMessage) intent.getSerializableExtra("Error Message"), false);
                    }
                }
            };
        }
        registerReceiver(listReceiver, new IntentFilter(BusinessConstants.ORDER_DETAIL_LOADED));
        registerReceiver(errorReceiver, new IntentFilter(BusinessConstants.ORDER_DETAIL_FAILED));
        // An IntentFilter can hold several actions; this one matches both cancel outcomes for
        // orderReceiver.
        IntentFilter updateFilter = new IntentFilter(BusinessConstants.ORDER_UPDATED);
        updateFilter.addAction(BusinessConstants.ORDER_UPDATE_FAILED);
        registerReceiver(orderReceiver, updateFilter);
    }

    /**
     * Only a new order can still be cancelled.
     */
    final void showOrder(Order order) {
        // A null order leaves every view as it was.
        if (order == null) {
            return;
        }
        // The order id fills the format argument of the string resource.
        numberText.setText(getString(R.string.orderDetailsScreen_orderNumber_text, order.getOrderId()));
        statusText.setText(order.getStatus());
        // Without a date, the text view keeps its earlier value.
        if (order.getOrderDate() != null) {
            // Gives a two-digit month, two-digit day and four-digit year, separated by slashes.
            dateText.setText(DateFormatUtils.formatDate(order.getOrderDate(), "MM/dd/yyyy"));
        }
        deliveryWindowText.setText(order.getDeliveryWindow());
        // Null products keep any adapter already set, so a summary without products leaves the
        // list empty until the detail arrives.
        if (order.getProducts() != null) {
            listView.setAdapter(new OrderDetailsListAdapter(this, R.layout.s2g_order_details_row, order.getProducts()));
        }
        // The status must equal "New Order" exactly, case included; any other status, or a null
        // one, hides the button.
        cancelButton.setVisibility("New Order".equals(order.getStatus()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the check below matches this screen's button
        // by identity.
        super.onClick(v);
        if (v == cancelButton) {
            // The cancel request is sent only after the user confirms.
            new AlertDialog.Builder(this).setMessage(getString(R.string.orderDetailsScreen_cancelOrder_message))
                    .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.showProgressDialog(OrderDetails.this);
                            // The outcome reaches orderReceiver as ORDER_UPDATED or
                            // ORDER_UPDATE_FAILED.
                            OrderManager.getInstance().updateOrder();
                        }
                    })
                    .setNegativeButton(getString(R.string.alert_cancel), null).create().show();
        }
    }

    /**
     * A failed detail load offers a retry; a failed cancel only reports.
     */
    final void showError(ErrorMessage error, boolean retry) {
        // A null error, or one with a null message, falls back to the connection error string.
        String message = error != null && error.getMessage() != null ? error.getMessage() : getString(R.string.message_connectionError);
        // Not cancelable, so the back key cannot close it before the user picks a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setCancelable(false);
        if (retry) {
            builder.setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityUtil.showProgressDialog(OrderDetails.this);
                    // Takes the same path as onResume: the reply comes to listReceiver or
                    // errorReceiver, and either ends this progress.
                    OrderManager.getInstance().loadOrderDetail();
                }
            }).setNegativeButton(getString(R.string.alert_cancel), null);
        } else {
            // A button with a null listener still closes the dialog when pressed.
            builder.setPositiveButton(getString(R.string.alert_ok), null);
        }
        builder.create().show();
    }
}
