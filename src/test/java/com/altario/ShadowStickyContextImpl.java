package com.altario;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's context, with sticky broadcasts as a device has them: sent only by an app that asks for
 * BROADCAST_STICKY, and taken back on removeStickyBroadcast (Robolectric's own keeps them for good,
 * handing them to every receiver registered afterwards). The removal lands after the running
 * message, as a device's reaches the system after the receivers registered in the same pass, and
 * not while Robolectric is handing out its sticky broadcasts.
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

    @Implementation
    protected void removeStickyBroadcast(Intent intent) {
        Map<String, Intent> sticky = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
        new Handler(Looper.getMainLooper()).post(() -> sticky.computeIfPresent(intent.getAction(), (action, held) -> held.filterEquals(intent) ? null : held));
    }
}
