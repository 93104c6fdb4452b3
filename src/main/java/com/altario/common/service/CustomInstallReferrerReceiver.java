/*
 * Forwards every broadcast it receives, unchanged, first to a Tune tracker and then to the Tag
 * Manager install-referrer receiver, each created fresh for that broadcast.
 */
package com.altario.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tagmanager.InstallReferrerReceiver;
import com.tune.TuneTracker;

public class CustomInstallReferrerReceiver extends BroadcastReceiver {
    public CustomInstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // pass the Intent along the chain
        new TuneTracker().onReceive(context, intent);
        new InstallReferrerReceiver().onReceive(context, intent);
    }

}
