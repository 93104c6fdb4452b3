package com.altario.p2g.activities;

import android.content.DialogInterface;

/**
 * Copies the chosen address into the email field. which indexes the same array the dialog items
 * were built from.
 */
class EmailListActivity$6 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CharSequence chartSequence = sequences[which];
        String emailAddress = chartSequence.toString();
        activity.emailInput.setText(emailAddress);
    }

    EmailListActivity$6(EmailListActivity activity, CharSequence items[]) {
                super();
        this.activity = activity;
        sequences = items;
    }

    final EmailListActivity activity;
    final CharSequence sequences[];
}
