package com.altario.s2g.activities;

import android.content.DialogInterface;

/**
 * Retry button of the connection error alert. It closes the alert and starts the order fetch
 * again.
 */
class OrderListing$3 implements DialogInterface.OnClickListener {
    
    final OrderListing listing;

    OrderListing$3(OrderListing listing) {
        this.listing = listing;
    }
    
    @Override
    public void onClick( DialogInterface dialog, int which ) {
        dialog.dismiss();
        listing.unregisterCartReceivers();
    }

}
