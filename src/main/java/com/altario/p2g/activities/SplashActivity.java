/*
 * Launch screen that routes to the first real screen once one of three broadcasts arrives.
 * onCreate registers the receivers and then hands the activity to StartUpManager. The first
 * receiver to fire unregisters all three, hides the progress bar and launches the store locator,
 * S2GFeaturedActivity or HomeActivity. On each resume, when the Tune SDK feature is enabled, the
 * last location and advertising id are passed to Tune and a deep link listener is registered that
 * opens the linked screen. Back and a long-pressed menu key are swallowed, so the user cannot
 * leave this screen by hand.
 */
package com.altario.p2g.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.StartUpManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.misc.LocationModule;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.deeplinking.DeepLinkHandler;
import com.tune.Tune;
import com.tune.TuneDeeplinkListener;


import javax.inject.Inject;

public class SplashActivity
        extends Activity
{
    ProgressBar progressBar;
    private BroadcastReceiver storeSelectReceiver;
    private BroadcastReceiver homeReceiver;
    private BroadcastReceiver startupCompleteReceiver;
    /**
     * Lets onDestroy skip unregistering when a receiver callback has already done so, or when
     * onCreate returned before registering.
     */
    private boolean receiversRegistered;

    /**
     * Filled by SplashActivity_MembersInjector through the app component at the start of onCreate.
     */
    @Inject
    protected Tune tune;

    @Inject LocationModule locationModule;

    @Override
    protected void onCreate(Bundle onSavedInstance)
    {
        super.onCreate(onSavedInstance);

        // Must run before onResume, because reportLocationToTune uses the injected fields.
        MWGApp.getAppComponent().inject(this);

        ((MWGApp) DataUtils.getAppContext()).setInitialized(false);
        setContentView(R.layout.common_launch_screen);

        // A launcher start into an already running task finishes at once, leaving that task's
        // current screen in front. The early return skips registration, so receiversRegistered
        // stays false.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_dialog);

        // Starts from a clean slate by resetting the activity count and the cached preferences.
        ActivityUtil.resetActivityCount();
        ActivityUtil.clearCachedPreferences(this);

        storeSelectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterReceivers();
                progressBar.setVisibility(View.GONE);
                initLogging();

                // without a selected store, go to the store locator unless the app starts from the home screen
                if (StoreManager.getInstance().getSelectedStore() == null && ConfigurationManager.getInstance().getRetailerProperty("StartFromHomeScreen").equalsIgnoreCase(Boolean.toString(false))) {
                    // The retailer property is compared case-insensitively with "false"; with any
                    // other value, users without a store skip the locator.
                    ActivityUtil.launchActivity(SplashActivity.this, StoreLocatorActivity.class, true);
                } else {
                    // The OnShop2Grow preference, false by default, chooses S2GFeaturedActivity
                    // over HomeActivity.
                    if (DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false)) {
                        ActivityUtil.launchActivityWithTransitionFlag(SplashActivity.this, S2GFeaturedActivity.class, true,
                                R.anim.slide_in_right, R.anim.slide_out_left, true);
                    } else {
                        ActivityUtil.launchActivityWithTransitionFlag(SplashActivity.this, HomeActivity.class, true,
                                R.anim.slide_in_right, R.anim.slide_out_left, true);
                    }
                }
            }
        };

        homeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterReceivers();
                progressBar.setVisibility(View.GONE);
                initLogging();
                ActivityUtil.launchActivityWithTransitionFlag(SplashActivity.this, HomeActivity.class, true,
                        R.anim.slide_in_right, R.anim.slide_out_left, true);
            }
        };

        // Unlike the other two receivers, this path launches home without calling initLogging.
        startupCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unregisterReceivers();
                progressBar.setVisibility(View.GONE);
                ActivityUtil.launchActivityWithTransitionFlag(SplashActivity.this, HomeActivity.class, true,
                        R.anim.slide_in_right, R.anim.slide_out_left, true);
            }
        };

        IntentFilter store_select_filter = new IntentFilter(BusinessConstants.STORE_SELECT);
        IntentFilter home_filter = new IntentFilter(BusinessConstants.HOME_SELECT);
        IntentFilter startup_complete_filter = new IntentFilter(BusinessConstants.STARTUP_COMPLETE);

        // The receivers are registered before StartUpManager receives the activity, so a broadcast
        // sent after that hand-off is caught.
        registerReceiver(storeSelectReceiver, store_select_filter);
        registerReceiver(homeReceiver, home_filter);
        registerReceiver(startupCompleteReceiver, startup_complete_filter);
        receiversRegistered = true;

        StartUpManager.getInstance().setActivity(this);
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        reportLocationToTune();
    }

    @Override
    protected void onPause ()
    {
        super.onPause();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy ()
    {
        if (receiversRegistered) {
            unregisterReceivers();
        }
        super.onDestroy();
    }

    /**
     * Clears the flag first; each receiver callback and onDestroy call this, and ActivityUtil
     * performs the actual unregistering.
     */
    final void unregisterReceivers() {
        receiversRegistered = false;
        ActivityUtil.unregisterReceiver(this, storeSelectReceiver);
        ActivityUtil.unregisterReceiver(this, homeReceiver);
        ActivityUtil.unregisterReceiver(this, startupCompleteReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Configures the logger from the configuration map. A failure is printed and ignored, so the
     * load and page-view events are still logged.
     */
    final void initLogging() {
        try {
            LoggerUtils.getInstance(getApplicationContext()).configure(ConfigurationManager.getInstance().toMap());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.getInstance().logInfo(LoggerEventId.APPLICATION_LOAD, null);

        final String PAGE_NAME = "/general/splash/";
        Logger.getInstance().logPageView(PAGE_NAME);

        Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + PAGE_NAME + "</Name><AuthMethod></AuthMethod>");
    }

    /**
     * Called from every onResume, so each resume starts a new thread and registers another deep
     * link listener. AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main
     * thread, hence the background thread; any failure there leaves the id unset.
     */
    private void reportLocationToTune () {
        if (ConfigurationManager.getInstance().isFeatureEnabled("EnableSDKTune")) {

            tune.setLocation(locationModule.getLastLocation());

            new Thread(new Runnable() {
                @Override
                public void run () {

                    try {
                        tune.setGoogleAdvertisingId(AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this).getId(), false);
                    } catch (Exception e) {
                        // we do not care.
                    }

                    // Both handlers switch to the UI thread before starting an activity or showing
                    // a toast.
                    tune.registerDeeplinkListener(new TuneDeeplinkListener()
                    {
                        @Override
                        public void didReceiveDeeplink(final String deeplink)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                    // A blank deep link, or one that parseDeepLink rejects, falls
                                    // back to opening HomeActivity.
                                    if (!DataUtils.isBlank(deeplink)) {
                                        Uri uri = parseDeepLink(deeplink);
                                        if (uri != null) {
                                            startActivity(DeepLinkHandler.createIntent(SplashActivity.this, uri));
                                            return;
                                        }
                                    }
                                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void didFailDeeplink(final String error) {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                    Toast.makeText(SplashActivity.this, error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    });
                }
            }).start();
        }
    }

    /**
     * Returns the parsed Uri only when it has a scheme, a host and at least one path segment. A
     * link with a scheme and host but an empty path yields null, as does any exception while
     * parsing.
     */
    final Uri parseDeepLink(String url) {
        try {
            Uri deeplinkUri = Uri.parse(url);

            boolean valid = deeplinkUri.getScheme() != null &&
                    deeplinkUri.getHost() != null &&
                    !deeplinkUri.getPathSegments().isEmpty();

            if (valid) {
                return deeplinkUri;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
