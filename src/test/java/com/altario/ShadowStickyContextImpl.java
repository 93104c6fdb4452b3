package com.altario;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's context, with sticky broadcasts as a device has them: sent only by an app that asks for
 * BROADCAST_STICKY, and taken back on removeStickyBroadcast (Robolectric's own keeps them for good,
 * handing them to every receiver registered afterwards). The removal lands after the running
 * message, as a device's reaches the system after the receivers registered in the same pass, and
 * not while Robolectric is handing out its sticky broadcasts. A receiver registered again with an
 * equal filter stays registered once, as the activity manager keeps it (Robolectric's own would
 * deliver each broadcast to it twice); the call still hands back the sticky broadcast it matches.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStickyContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendStickyBroadcast(Intent intent) {
        try {
            String name = RuntimeEnvironment.getApplication().getPackageName();
            String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(name, PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked == null || !Arrays.asList(asked).contains(Manifest.permission.BROADCAST_STICKY)) {
                throw new SecurityException("Permission Denial: a sticky broadcast requires " + Manifest.permission.BROADCAST_STICKY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.sendStickyBroadcast(intent);
    }

    /** The form of registerReceiver that the app uses. */
    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
        for (ShadowApplication.Wrapper held : app.getRegisteredReceivers()) {
            if (held.broadcastReceiver == receiver && IntentFilter.filterEquals(held.intentFilter, filter)) {
                for (Intent intent : stickyIntents().values()) {
                    if (filter.match(RuntimeEnvironment.getApplication().getContentResolver(), intent, false, "sticky") >= 0) return intent;
                }
                return null;
            }
        }
        return super.registerReceiver(receiver, filter);
    }

    private static Map<String, Intent> stickyIntents() {
        return ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
    }

    @Implementation
    protected void removeStickyBroadcast(Intent intent) {
        Map<String, Intent> sticky = stickyIntents();
        new Handler(Looper.getMainLooper()).post(() -> sticky.computeIfPresent(intent.getAction(), (action, held) -> held.filterEquals(intent) ? null : held));
    }
}
