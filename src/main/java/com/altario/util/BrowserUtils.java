/*
 * Opens a Play Store listing for a package, using the market: scheme when some installed app
 * handles it and the web store address otherwise.
 */
package com.altario.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Utility for managing external browser intents
 */
public final class BrowserUtils {

    private static String buildStoreUrl(String packageName) {
        PackageManager packageManager = DataUtils.getAppContext().getPackageManager();
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
        // resolveActivity returns null when no activity handles the market URI, which selects the
        // web address. DataUtils.setAppContext must have run first.
        ComponentName marketActivity = marketIntent.resolveActivity(packageManager);
        return marketActivity != null ? "market://details?id=" + packageName :
            "http://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void openStorePage(Activity activity, String storeUrl) {
        try {
            Intent shopAppInGoogleStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildStoreUrl(storeUrl)));
            activity.startActivity(shopAppInGoogleStoreIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            //nothing else to do in here
        }
    }
}
