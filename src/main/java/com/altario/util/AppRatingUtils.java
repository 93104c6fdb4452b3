/*
 * Decides when to offer the in-app rating dialog by counting user actions in the "RATE_APP"
 * preferences file and comparing that count with the configured "RateAppRequiredActions" property.
 * recordAction raises the count for enabled counters, canRateOnScreen checks the threshold, the
 * screen's feature flag and the opt-out flag, and showRatingDialog displays the dialog.
 * shouldShowRating is the shared step: it fills in missing defaults and turns a pending
 * remind-later into a counter reset before it compares. apply() updates the in-memory preferences
 * at once, so reads right after a write see the new value.
 */
package com.altario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.WebServiceManager;
import com.altario.p2g.fragments.dialogs.AppRatingDialogFragment;

public final class AppRatingUtils {

    /**
     * Writes a default only for keys that are absent, so each counter-enabled flag is copied from
     * ConfigurationManager on the first call, and later configuration changes do not replace the
     * stored copy. All defaults go out in a single apply().
     */
    private static void ensureDefaultPreferences(Context context) {
        SharedPreferences appRatingPreferences = context.getSharedPreferences("RATE_APP",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = appRatingPreferences.edit();

        if (!appRatingPreferences.contains("PREF_NO_RATING")) {
            edit.putBoolean("PREF_NO_RATING",
                false);
        }

        if (!appRatingPreferences.contains("PREF_REMIND_LATER")) {
            edit.putBoolean("PREF_REMIND_LATER",
                false);
        }

        if (!appRatingPreferences.contains("RateCircularCounterEnable")) {
            edit.putBoolean("RateCircularCounterEnable",
                ConfigurationManager.getInstance().isFeatureEnabled("RateCircularCounterEnable"));
        }

        if (!appRatingPreferences.contains("RateRecipeCounterEnabled")) {
            edit.putBoolean("RateRecipeCounterEnabled",
                ConfigurationManager.getInstance().isFeatureEnabled("RateRecipeCounterEnabled"));
        }

        if (!appRatingPreferences.contains("RateCouponCounterEnable")) {
            edit.putBoolean("RateCouponCounterEnable",
                ConfigurationManager.getInstance().isFeatureEnabled("RateCouponCounterEnable"));
        }

        if (!appRatingPreferences.contains("RateSourceUserDefineCounterEnable")) {
            edit.putBoolean("RateSourceUserDefineCounterEnable",
                ConfigurationManager.getInstance().isFeatureEnabled("RateSourceUserDefineCounterEnable"));
        }

        if (!appRatingPreferences.contains("RateShoppingAppCounterEnabled")) {
            edit.putBoolean("RateShoppingAppCounterEnabled",
                ConfigurationManager.getInstance().isFeatureEnabled("RateShoppingAppCounterEnabled"));
        }

        if (!appRatingPreferences.contains("RateAppRequiredActions")) {
            edit.putInt("RateAppRequiredActions", 0);
        }
        edit.apply();
    }

    /**
     * Returns true when the opt-out flag is unset and the stored count has reached the configured
     * threshold: with a threshold of 5, a count of 5 gives true and a count of 4 gives false. Side
     * effects run first. Defaults are filled in, and a set remind-later flag resets the count, so
     * the call that consumes a remind-later returns false whenever the threshold is above zero.
     */
    private static boolean shouldShowRating(Context context) {
        boolean result = false;

        SharedPreferences appRatingPreferences = context.getSharedPreferences("RATE_APP",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = appRatingPreferences.edit();
        // Parsed before anything else, so a non-numeric property value throws
        // NumberFormatException before any preference is touched.
        int requiredActions = Integer.parseInt(ConfigurationManager.getInstance().getAppProperty(
            "RateAppRequiredActions"));

        ensureDefaultPreferences(context);

        // PREF_REMIND_LATER = yes => reset requirement and turn flag off.
        if (appRatingPreferences.getBoolean("PREF_REMIND_LATER", false)) {
            resetRequiredActions(context);
            // Uses the editor taken at the start. resetRequiredActions applies its own editor, and
            // the two apply() calls touch different keys.
            edit.putBoolean("PREF_REMIND_LATER", false);
            edit.apply();
        }

        // A true PREF_NO_RATING blocks the dialog whatever the count is.
        if (!appRatingPreferences.getBoolean("PREF_NO_RATING", false)) {
            result = (appRatingPreferences.getInt("RateAppRequiredActions", 0) >= requiredActions);
        }

        return result;
    }

    /**
     * Counts one action toward the threshold, but only when appRatingPreferenceCounter names an
     * enabled feature in ConfigurationManager; the argument is the flag key, such as
     * "RateCouponCounterEnable". For example, with a threshold of 3, a count of 2 becomes 3. If a
     * remind-later was pending, the count first drops to 0 and this call leaves it at 1.
     */
    public static void recordAction(Context context, String appRatingPreferenceCounter) {
        SharedPreferences appRatingPreferences = context.getSharedPreferences("RATE_APP",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = appRatingPreferences.edit();

        // Only record if counter is enabled
        if (ConfigurationManager.getInstance().isFeatureEnabled(appRatingPreferenceCounter)) {
            // Load appRatingPreferences if they haven't been.
            shouldShowRating(context);

            // Read after shouldShowRating so that it sees any reset; apply() has already updated
            // the in-memory value.
            int requiredActionCount = appRatingPreferences.getInt("RateAppRequiredActions", 0) + 1;
            edit.putInt("RateAppRequiredActions", requiredActionCount);
            edit.apply();
        }
    }

    /**
     * Requires all three conditions: a positive configured threshold, the screen's class name
     * enabled as a feature, and shouldShowRating. Because && short-circuits, shouldShowRating's
     * side effects, including consuming a remind-later, happen only when the first two pass. Any
     * exception, such as a non-numeric threshold, yields false.
     */
    public static boolean canRateOnScreen(Context context, AppRatingConstants.AppRatingEnumScreens
        appRatingEnumerationScreen) {
        boolean canRate = false;
        try {
            if ((Integer.parseInt(ConfigurationManager.getInstance().getAppProperty(
                "RateAppRequiredActions")) > 0)
                && ConfigurationManager.getInstance().isFeatureEnabled(appRatingEnumerationScreen.getScreenClassName
                    ())
                && shouldShowRating(context)) {
                canRate = true;
            }
        } catch (Exception exception) {
                canRate = false;
        }
        return canRate;
    }

    public static void showRatingDialog(FragmentManager fragmentManager) {
        // Offline, nothing is shown and the caller is not told.
        if (WebServiceManager.isNetworkAvailable()) {
            AppRatingDialogFragment ratingDialog = AppRatingDialogFragment.newInstance();
            // Not cancelable, so back presses and outside touches do not dismiss it.
            ratingDialog.setCancelable(false);
            // The simple class name serves as the fragment tag.
            ratingDialog.show(fragmentManager, ratingDialog.getClass().getSimpleName());
        }
    }

    /**
     * Zeroes the count only when the configured threshold is positive. A non-numeric threshold
     * throws NumberFormatException here, and it propagates to the caller.
     */
    public static void resetRequiredActions(Context context) {
        SharedPreferences appRatingPreferences = context.getSharedPreferences("RATE_APP",
            Context.MODE_PRIVATE);

        if ((appRatingPreferences != null) && (Integer.parseInt(ConfigurationManager.getInstance().getAppProperty
                ("RateAppRequiredActions")) > 0)) {
            SharedPreferences.Editor edit = appRatingPreferences.edit();
            edit.putInt("RateAppRequiredActions", 0);
            edit.apply();
        }
    }
}
