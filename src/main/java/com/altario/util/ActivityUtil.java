/*
 * Static helpers for starting activities, showing one shared dialog of each kind, tracking how
 * many activities are alive, and clearing cached preferences. All state sits in three static
 * fields, so every activity in the process shares the same dialogs and count. Each dialog records
 * an owner activity, and the dismiss calls act only for that owner. The count rises through
 * incrementActivityCount and falls in onActivityFinished, which logs the application close and
 * stops the logger once it reaches zero. The reward helpers build a bundle and route it through
 * launchActivityWithBundleTransitionFlag.
 */
package com.altario.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Window;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.BrowserActivity;

import java.util.List;

public final class ActivityUtil {

    /**
     * Live-activity tally shared by all callers; falling to zero or below in onActivityFinished is
     * treated as the app closing.
     */
    private static int activityCount = 0;
    /**
     * Dialog from showProgressDialog, tied to its owner activity; set back to null after a
     * successful dismiss.
     */
    private static Dialog dialog;
    /**
     * Kept after dismissal, so the next show call tells a stale dialog from a live one by
     * isShowing.
     */
    private static ProgressDialog progressDialog;

    /**
     * With finish, the caller sets RESULT_OK and closes, so the new screen replaces it. Without
     * finish, the new screen is started for result with request code 1, which the caller later
     * receives in onActivityResult.
     */
    public static void launchActivity(final Activity activity, final Class<?> activityClass, final boolean finish) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);

        if (finish) {
            activity.startActivity(intent);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * A non-null bundle is copied into the intent extras before starting; null simply means no
     * extras.
     */
    public static void launchActivityWithBundle(final Activity activity, final Class<?> activityClass, final boolean finish, final Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (finish) {
            activity.startActivity(intent);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Always uses plain startActivity, so no result comes back even when the caller stays open.
     * overridePendingTransition comes last because Android applies it only right after
     * startActivity or finish.
     */
    public static void launchActivityWithTransition(final Activity activity, final Class<?> activityClass, final boolean finish, final int inAnim, final int outAnim) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);

        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);

        if (finish) {
            activity.finish();
        }
        activity.overridePendingTransition(inAnim, outAnim);
    }

    public static void launchActivityWithBundleTransition(final Activity activity, final Class<?> activityClass, final boolean finish, final Bundle bundle, final int inAnim, final int outAnim) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);

        if (finish) {
            activity.finish();
        }
        activity.overridePendingTransition(inAnim, outAnim);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an instance of the target that already
     * runs in the task, instead of stacking a new copy.
     */
    public static void launchActivityWithTransitionFlag(final Activity activity, final Class<?> activityClass, final boolean finish, final int inAnim, final int outAnim,
                                                        final boolean clearTop) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);

        if (finish) {
            activity.finish();
        }
        activity.overridePendingTransition(inAnim, outAnim);
    }

    /**
     * Most general launcher: optional extras, optional clear-top flag, optional finish, then the
     * transition.
     */
    public static void launchActivityWithBundleTransitionFlag(final Activity activity, final Class<?> activityClass, final boolean finish, final Bundle bundle, final int inAnim, final int outAnim,
                                                              final boolean clearTop) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);

        if (finish) {
            activity.finish();
        }
        activity.overridePendingTransition(inAnim, outAnim);
    }

    public static void viewUrl(final Context context, final String url2view) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url2view));

        final PackageManager pm = context.getPackageManager();
        // Checks first whether any installed activity handles the view intent. With none, nothing
        // happens, whereas starting an unhandled intent would throw ActivityNotFoundException.
        final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

        if (!infos.isEmpty()) {
            context.startActivity(intent);
        }

    }

    public static void callPhone(final Activity activity, final String phoneNumber) {
        // ACTION_CALL places the call directly rather than opening the dialer, which Android
        // allows only when the app holds the call-phone permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }

    /**
     * Replaces any earlier dialog with a fresh progress dialog owned by the given activity.
     * Because it is not cancelable, back does not close it; it stays until dismissDialog is called
     * from the same activity.
     */
    public static void showProgressDialog(final Activity activity) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                dialog = null;
            }
        }
        dialog = new Dialog(activity, R.style.MainTheme_ProgressDialogTheme);
        dialog.getWindow().getCurrentFocus();
        // Android requires requestWindowFeature before setContentView, so these steps must keep
        // this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.p2g_prog_dialog);
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * If a cancellable dialog is already showing, only its owner moves to the new activity, and
     * the message and listener passed here are ignored. Otherwise a new indeterminate dialog is
     * built whose Cancel button calls the listener.
     */
    public static void showCancellableProgressDialog(final Activity activity, final String message, final DialogInterface.OnClickListener listener) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setOwnerActivity(activity);
        } else {
            progressDialog = new ProgressDialog(activity);
            SpannableString ss2 = new SpannableString(message);
            progressDialog.setMessage(ss2);
            progressDialog.setIndeterminate(true);
            // Back and outside taps leave it open, so the Cancel button is the user's only way to
            // close it.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener);
            progressDialog.setOwnerActivity(activity);
            progressDialog.show();
        }
    }

    public static void dismissProgressDialog(final Activity activity) {
        // The owner check means a finishing screen cannot close a dialog that another screen now
        // owns.
        if (progressDialog != null && progressDialog.isShowing() && activity == progressDialog.getOwnerActivity()) {
            progressDialog.dismiss();
        }
    }

    public static void dismissDialog(final Activity activity) {
        // The field is cleared only after a successful dismiss. After an exception the old dialog
        // stays referenced, and showProgressDialog tries to dismiss it again.
        if (dialog != null && dialog.isShowing() && activity == dialog.getOwnerActivity()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Increments the current activity count in order to determine if the current activity is the last activity being executed.
     */
    public static void incrementActivityCount() {
        activityCount++;
    }

    /**
     * For an activity started for result while the tally is below 2, the count is first resynced
     * from the number of activities in the front task, then decremented. Example: count 1 with a
     * task of 3 activities becomes 3, then 2, and the logger keeps running. With no calling
     * activity, count 1 drops to 0, so the close is logged and the logger stops.
     */
    public static void onActivityFinished(final Activity activity) {
        if (activity.getCallingActivity() != null && activityCount < 2) {
            activityCount = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).numActivities;
        }
        activityCount--;

        if (activityCount <= 0) {
            Logger.getInstance().logInfo(LoggerEventId.APPLICATION_CLOSE, null);
            Logger.getInstance().stop();
        }
    }

    /**
     * Sets the tally to zero without logging a close or stopping the logger.
     */
    public static void resetActivityCount() {
        activityCount = 0;
    }

    public static void unregisterReceiver(final Activity activity, final BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets callers unregister unconditionally, even twice.
            activity.unregisterReceiver(receiver);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard for callers that hold only a Context.
     */
    public static void unregisterReceiver(final Context context, final BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void clearCachedPreferences(final Context ctx) {
        // Removes only the listed entries from the service.urls preferences file and keeps every
        // other key there; commit writes synchronously before returning.
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences("service.urls", Context.MODE_PRIVATE).edit();
        editor.remove("service.urls");
        editor.remove("products.suggest");
        editor.remove("product.sku");
        editor.remove("categories");
        editor.remove("categories.special");
        editor.remove("cart");
        editor.remove("cart.merge");
        editor.remove("list.past-purchases");
        editor.remove("list.lists");
        editor.remove("orders");
        editor.remove("payments");
        editor.remove("checkout");
        editor.remove("fulfillments");
        editor.commit();
    }

    public static boolean isAppInBackground(final Context ctx) {
        boolean isInBackground = false;
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is fetched. The app counts as backgrounded when that task's top
        // activity belongs to another package; an empty list yields false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        if (!runningTaskInfo.isEmpty()) {
            if (!runningTaskInfo.get(0).topActivity.getPackageName().equals(ctx.getPackageName())) {
                isInBackground = true;
            }
        }

        return isInBackground;
    }

    /**
     * Opens a reward program details page
     * @param activity activity from which to start a details page
     * @param reward reward for which a details page is going to be opened
     */
    public static void openRewardProgramDetails(final Activity activity, final Reward reward) {
        final Bundle bundle = new Bundle();
        BrowserEnum browserEnum;
        // Program type 3 picks the top-shopper benefits page; every other value, including unknown
        // ones, falls back to the points-program page.
        switch (reward.getProgramType()) {
            case 3:
                browserEnum = BrowserEnum.TOP_SHOPPER_BENEFITS_DETAILS;
                break;
            default:
                browserEnum = BrowserEnum.YOUR_POINTS_PROGRAM_DETAILS;
                break;
        }
        bundle.putSerializable("browser.Page", browserEnum);
        bundle.putString("RewardProgramLink", reward.getProgramLink());
        // The caller stays open below the browser screen, and clear-top reuses a browser screen
        // already in the task.
        launchActivityWithBundleTransitionFlag(activity, BrowserActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
    }

    /**
     * Opens Zero Your Points program details page
     * @param activity activity from which to start a details page
     */
    public static void openZeroPointsDetails(final Activity activity) {
        final Bundle bundle = new Bundle();
        // Only the page constant is passed; unlike the reward helper, no program link is sent.
        bundle.putSerializable("browser.Page", BrowserEnum.ZERO_YOUR_POINTS_PROGRAM_DETAILS);
        launchActivityWithBundleTransitionFlag(activity, BrowserActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
    }
}
