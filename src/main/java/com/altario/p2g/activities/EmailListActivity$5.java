package com.altario.p2g.activities;

import android.content.DialogInterface;

/**
 * Retry action for a failed email. It reruns the send button's click path, including validation
 * and the progress dialog.
 */
class EmailListActivity$5 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendButton.performClick();
    }

    EmailListActivity$5(EmailListActivity activity) {
                super();
        this.activity = activity;
    }

    final EmailListActivity activity;
}
