package com.altario.s2g.activities;

import android.content.DialogInterface;

/**
 * Cancel button of the connection error alert. It only closes the alert; the list stays as it
 * was.
 */
class OrderListing$2 implements DialogInterface.OnClickListener {

    final OrderListing listing;

    OrderListing$2(OrderListing listing) {
        this.listing = listing;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        dialog.dismiss();
    }

}
