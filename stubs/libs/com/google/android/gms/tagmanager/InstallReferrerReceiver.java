// Stand-in for Google Tag Manager's InstallReferrerReceiver. The install referrer only feeds the tag
// service, which is not rebuilt here, so the broadcast is received and left.
package com.google.android.gms.tagmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
