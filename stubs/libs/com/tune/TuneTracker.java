// Stand-in for the Tune marketing SDK's TuneTracker: the install-referrer receiver. The referrer only
// feeds the attribution service, which is not rebuilt here, so the broadcast is received and left.
package com.tune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TuneTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
