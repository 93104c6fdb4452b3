/*
 * Shows the signed-in user's orders in a list grouped into one section per order status, and opens
 * the details screen for a tapped order. A fetch starts in onCreate, on Retry after an error, and
 * again in onResume whenever OrderManager reports that an order was placed. Each fetch shows the
 * progress dialog and passes this activity to OrderManager as its callback. onSuccess then builds
 * the sections through showOrders, and onError either shows the empty placeholder or a blocking
 * Retry/Cancel alert. Both paths dismiss the progress dialog.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.business.callbacks.OrdersGETDelegate;
import com.altario.s2g.gui.adapters.OrdersListArrayAdapter;
import com.altario.s2g.gui.adapters.SectionedListAdapter;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OrderListing extends S2GSlideMainActivity implements AdapterView.OnItemClickListener, OrdersGETDelegate {

    private ListView listView2;
    private SectionedListAdapter adapter;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Initialize title bar
        TextView title = (TextView) findViewById( R.id.title_bar_title_text );
        title.setText( getString( R.string.ordersListScreen_title ) );

        listView2 = (ListView) findViewById( R.id.order_listing_list );

        listView2.setOnItemClickListener( this );

        placeholderText = (TextView) findViewById( R.id.order_listing_no_content_label );

        // The hook is empty in this class, so only fetchOrders does work here.
        onItemsRetrieved();
        fetchOrders();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The refetch below only runs when the shared orderPlaced flag is set, so returning from
        // another screen normally keeps the list that is already built.
        onItemsRetrieved();

        Logger.getInstance().logPageView("/mcom/ManageOrders/");

        Logger.getInstance().logEventMap(new BrowseEventMap(this));

        // When the shared authenticated flag is set, the progress dialog is shown and the flag is
        // cleared, so this happens once per sign-in. onPause does the same.
        if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setAuthenticated(false);
        }

        if (OrderManager.getInstance().orderPlaced) {
            fetchOrders();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setAuthenticated(false);
        }
    }

    @Override
    protected int getContentLayoutResId() {
        // Layout holding the title bar, list and placeholder label that onCreate looks up after
        // super.onCreate.
        return R.layout.s2g_order_listing;
    }

    @Override
    protected void onItemsRetrieved() {
    }

    /**
     * Rebuilds the whole list from a status-to-orders map, using a new SectionedListAdapter each
     * call so no earlier sections are kept. The three known statuses come first in a fixed order.
     * All other statuses follow in case-insensitive name order. For example, keys {"Shipped",
     * "cancelled", "Backorder", "New Order"} give the sections New Order, Shipped, Backorder,
     * cancelled.
     */
    private void showOrders( HashMap<String, ArrayList<Order>> orders ) {

        // An empty map shows the no-orders placeholder and leaves the list adapter as it was.
        if (orders.size() == 0) {
            showPlaceholder(this.listView2, true);
            placeholderText.setText(getString(R.string.message_noOrdersPlaced));
        } else {

            adapter = new SectionedListAdapter(this);

            if (orders.containsKey("New Order")) {
                OrdersListArrayAdapter arrrayAdapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, orders.get("New Order"));
                adapter.addSection("New Order", arrrayAdapter);
            }

            if (orders.containsKey("Processing")) {
                OrdersListArrayAdapter arrrayAdapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, orders.get("Processing"));
                adapter.addSection("Processing", arrrayAdapter);
            }

            if (orders.containsKey("Shipped")) {
                OrdersListArrayAdapter arrrayAdapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, orders.get("Shipped"));
                adapter.addSection("Shipped", arrrayAdapter);
            }

            List<String> keys = new ArrayList<String>(orders.keySet());
            Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);

            // any other status gets its own section after the known ones, in name order
            for (String key : keys) {
                // This skip keeps the three known statuses from being added a second time.
                if (!key.equals("New Order") && !key.equals("Processing") && !key.equals("Shipped")) {
                    OrdersListArrayAdapter arrrayAdapter = new OrdersListArrayAdapter(this, R.layout.s2g_order_row, orders.get(key));
                    adapter.addSection(key, arrrayAdapter);
                }
            }

            listView2.setAdapter(adapter);
        }

        // Runs for both the empty and the filled case, closing the dialog that fetchOrders opened.
        ActivityUtil.dismissDialog(this);

    }

    /**
     * Opens the progress dialog before the request. The dialog stays up until onSuccess or onError
     * dismisses it.
     */
    final void fetchOrders() {
        ActivityUtil.showProgressDialog(this);
        OrderManager.getInstance().fetchOrders(this);
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id ) {
        // The position indexes the sectioned adapter, whose items are cast to Order here.
        Order order = (Order) adapter.getItem(position);
        // The chosen order is stored in the shared OrderManager before OrderDetails is launched.
        OrderManager.getInstance().setOrder(order);
        ActivityUtil.launchActivityWithTransition(this, OrderDetails.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onSuccess() {
        // Reads the grouped orders that the finished fetch left in OrderManager.
        showOrders(OrderManager.getInstance().getOrders());
    }

    @Override
    public void onError( ErrorMessage errorMessage ) {
        ActivityUtil.dismissDialog(this);
        // A 204 code counts as "no orders" rather than a failure, so it shows the same placeholder
        // as an empty map does.
        if (errorMessage.getCode() == 204) {
            showPlaceholder(this.listView2, true);
            placeholderText.setText(getString(R.string.message_noOrdersPlaced));
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(OrderListing.this);
            // The alert is not cancelable, so one of its two buttons must be pressed. Retry
            // fetches again through ErrorRetryListener.
            alert.setMessage(R.string.message_connectionError).setCancelable(false).setPositiveButton(getString(R.string.alert_retry), new ErrorRetryListener(this))
                    .setNegativeButton(getString(R.string.alert_cancel), new ErrorCancelListener(this)).create().show();
        }
    }

    /**
     * The Lotame browse event of the manage orders page, sent with the chain id.
     */
    static class BrowseEventMap extends HashMap<String, Object> {

        final OrderListing listing;

        BrowseEventMap(OrderListing listing) {
            this.listing = listing;
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/mcom/ManageOrders/");
            // The chain id comes from the retailer property "ChainID" in the configuration at the
            // time the map is built.
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }
    }

    /**
     * Cancel button of the connection error alert. It only closes the alert; the list stays as it
     * was.
     */
    static class ErrorCancelListener implements DialogInterface.OnClickListener {

        final OrderListing listing;

        ErrorCancelListener(OrderListing listing) {
            this.listing = listing;
        }

        @Override
        public void onClick( DialogInterface dialog, int which ) {
            dialog.dismiss();
        }

    }

    static class ErrorRetryListener implements DialogInterface.OnClickListener {

        final OrderListing listing;

        ErrorRetryListener(OrderListing listing) {
            this.listing = listing;
        }

        @Override
        public void onClick( DialogInterface dialog, int which ) {
            dialog.dismiss();
            // Closes the alert first, then starts a new fetch, which reopens the progress dialog.
            listing.fetchOrders();
        }

    }
}
