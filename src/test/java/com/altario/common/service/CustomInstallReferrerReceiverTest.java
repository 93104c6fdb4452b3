/*
 * Checks that the install-referrer broadcast, limited to the app's own package, resolves to
 * exactly one receiver, CustomInstallReferrerReceiver, and that a fresh instance of it takes the
 * broadcast without throwing.
 */
package com.altario.common.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store's install-referrer broadcast reaches the app's receiver, which hands it on to
 * the attribution and tag services (stand-ins here, which keep nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomInstallReferrerReceiverTest {

    @Test
    public void theInstallReferrerBroadcastReachesTheReceiverThatPassesItOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to receivers this app declares, so receivers in other
        // installed packages cannot change the count.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_campaign=spring");

        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(referrer, 0);
        assertEquals(1, receivers.size());
        // After the name check, the receiver is built by reflection from that name with its
        // no-argument constructor and given the intent; the test passes as long as onReceive
        // returns without an exception.
        assertEquals(CustomInstallReferrerReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, referrer);
    }
}
