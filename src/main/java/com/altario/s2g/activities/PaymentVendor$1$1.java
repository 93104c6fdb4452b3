package com.altario.s2g.activities;

import android.content.DialogInterface;

/**
 * OK button of the page load error alert. It only closes the alert, leaving the payment page
 * open.
 */
class PaymentVendor$1$1 implements DialogInterface.OnClickListener {

    final PaymentVendor$1 client;

    PaymentVendor$1$1(PaymentVendor$1 client) {
        this.client = client;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        dialog.dismiss();
    }

}
