/*
 * Drives app launch as a singleton: it loads the remote app configuration, then decides whether to
 * block, redirect or continue, and ends by broadcasting one startup-outcome action. Calling
 * setActivity starts the chain, because the activity it stores is needed later to show dialogs on
 * the UI thread. When the config request completes, the beacon kit is configured on a background
 * thread and, unless suppressed, blocking dialogs are checked, then the update prompt, then the
 * user session. The session step may fetch the user and then store details through the delegate
 * callbacks this class implements, and every path that completes startup ends in a broadcast.
 */
package com.altario.p2g.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerAppConfigApi;
import com.altario.beacon.model.Configuration;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.util.BrowserUtils;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Handles app startup.
 */
public final class StartUpManager implements StoreDetailsDelegate, UserRetrieveDelegate {
    /**
     * Set to true only by finishStartUp or by the no-user branch of resolveUserSession; nothing
     * shown here clears it again.
     */
    private boolean startUpComplete;
    final Context context;

    private static StartUpManager instance;
    final SharedPreferences preferences;
    /**
     * Must be set before the config request completes, since the dialog steps post to and build on
     * this activity; setActivity assigns it before starting the load.
     */
    Activity activity;
    /**
     * One-shot flag: when true, the next config completion skips the dialog and session chain and
     * clears it, so only one load is affected.
     */
    boolean suppressed;

    /**
     * The fields must be assigned in this order because ensureDeviceGuid and applyLanguage read
     * preferences and context.
     */
    private StartUpManager() {
        preferences = DataUtils.getAppPreferences();
        suppressed = false;
        context = DataUtils.getAppContext();
        ensureDeviceGuid();
        applyLanguage();
    }

    /**
     * Lazily creates the single instance on the first call; later calls return that same object.
     */
    public static StartUpManager getInstance() {
        if (instance == null) instance = new StartUpManager();

        return instance;
    }

    @Override
    public void onUserRetrievedWithSuccess(User user) {

        //Try to load store details if the user has a store and none is selected yet
        if (DataUtils.isBlank(user.getPreferredStoreId())
                || (StoreManager.getInstance().getSelectedStore() != null)) {
            // Startup ends here without loading a store when the user has no preferred store or a
            // store is already selected.
            finishStartUp();
        } else {

            //If we have a store ID, try retrieving
            String storeId = preferences.getString("StoreId", "");
            // A locally saved StoreId takes priority; the user's preferred store ID is used only
            // when no ID is saved.
            if (DataUtils.isBlank(storeId)) {
                StoreManager.getInstance().loadStoreDetails(user.getPreferredStoreId(), this);
            } else {
                // Either load answers through onStoreDetailsRetrieved or onStoreDetailsError, and
                // both finish startup, so a store failure never stops launch.
                StoreManager.getInstance().loadStoreDetails(storeId, this);
            }
        }
    }

    @Override
    public void onUserRetrievedWithError() {
        finishStartUp();
    }

    /**
     * Success and error are handled alike; finishStartUp reads the selected store itself to pick
     * the broadcast.
     */
    @Override public void onStoreDetailsRetrieved(Store store) { finishStartUp(); }
    @Override public void onStoreDetailsError() { finishStartUp(); }

    /**
     * Entry point for the startup chain: each call stores the activity and issues a fresh config
     * request.
     */
    public void setActivity(Activity setActivity) {
        activity = setActivity;
        loadAppConfig();
    }

    public void loadAppConfig() {
        //Retrieve known cached app.config name from app.config.name.shared.preferences
        SharedPreferences settings = context.getSharedPreferences("app.config.name.shared.preferences", Activity.MODE_PRIVATE);
        // A name cached earlier wins; null is returned when nothing was cached.
        String appName =  settings.getString("app.config.name", null);

        //If no cached app config name is found. Get the default name from Configuration Manager
        if (DataUtils.isBlank(appName)) {
            // Fallback when the cached name is missing or blank, such as on first run or after a
            // 404 cleared it.
            appName = ConfigurationManager.getInstance().getRetailerProperty("AppConfigName");
        }

        //Make a call to retrieve app config details
        WSManagerAppConfigApi.getInstance().fetchAppConfig(appName, new WSCompletionHandler() {

            /**
             * On completion this saves the list of new properties.
             * On a 404 the cached app config name is removed, so the default name is used next time.
             * @param object list of app config properties
             * @param error http response error
             */
            @Override
            public void onComplete(Object object, ErrorMessage error) {
                String errorMessage = null;
                if (object != null) {
                    // A non-null object means success; the name saved as last successful is reread
                    // from the cache, so it is null when the default name was used.
                    Map props = (Map)object;
                    //Save last successful App Config name
                    preferences.edit()
                            .putString("LastSuccessfulAppConfigName",
                                    context.getSharedPreferences("app.config.name.shared.preferences", Activity.MODE_PRIVATE)
                                            .getString("app.config.name", null))
                            .apply();

                    Set keys = props.keySet();
                    for(Object key : keys) {
                        // Each value is cast to String, so any non-string value in the map throws
                        // ClassCastException here.
                        String value = (String)props.get(key);

                        //Ensure trailing slash on ContentServiceURL
                        if(((String)key).equals("ContentServiceURL")) {
                            // Only ContentServiceURL is normalised; every other property is stored
                            // exactly as received.
                            value = DataUtils.ensureTrailingSlash((String)props.get(key));
                        }
                        // Properties are only added or overwritten; keys missing from this
                        // response keep their earlier values.
                        ConfigurationManager.getInstance().setAppProperty((String) key, value);
                    }
                    //Save caches values
                    ConfigurationManager.getInstance().saveAppConfig();
                } else {
                    // Code -1 and any other unexpected code set a message; a 404 only clears the
                    // cached name and leaves the message null.
                    switch (error.getCode()) {
                        case -1: errorMessage = "No Internet connection"; break;
                        case 404:
                            //Remove cached app config name
                            SharedPreferences settings = context.getSharedPreferences("app.config.name.shared.preferences", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.remove("app.config.name");
                            // commit writes synchronously, so the removal is stored before the
                            // next load reads the cache.
                            editor.commit();
                            break;
                        default: errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode()); break;
                    }
                    Logger.getInstance().logError(errorMessage);
                }

                // Runs after success and failure alike, so on failure the beacon kit uses whatever
                // properties were already held.
                startBeaconConfiguration();
                if (!suppressed) {
                    // The blocking dialogs, update prompt and session resolution all hang off this
                    // call, so a suppressed load sends no startup broadcast from here.
                    checkBlockingDialogs();
                } else {
                    suppressed = false;
                }
            }
        });
    }

    public void setSuppressed(boolean suppress) {
        suppressed = suppress;
    }

    /**
     * Set up beacon configuration details and start the beacon kit.
     */
    final void startBeaconConfiguration() {
        // The configuration is built and started on a new thread, so the completion handler moves
        // on to the dialog checks without waiting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String chainId = ConfigurationManager.getInstance().getRetailerProperty("ChainID");
                String beaconDeviceId = DataUtils.getAdvertisingId();
                String packageName = context.getPackageName();
                String radius = ConfigurationManager.getInstance().getAppProperty("OuterRegionRadius");
                // The user GUID is passed only when SignInManager reports a user email; otherwise
                // the beacon kit gets an empty string.
                String userGuid = "";
                if (SignInManager.getInstance().hasUserEmail())
                    userGuid = preferences.getString("UserGuid", "");

                Configuration.ConfigurationBuilder builder = new Configuration.ConfigurationBuilder(
                        chainId, beaconDeviceId, packageName, context)
                        .setProximityApiKey(ConfigurationManager.getInstance().getWsProperty("ProximityApiKey"))
                        .setServiceUrl(ConfigurationManager.getInstance().getAppProperty("ProximityServiceURL"))
                        .setBeaconEnabled(Boolean.parseBoolean(ConfigurationManager.getInstance().getAppProperty("BeaconEnabled")))
                        .setGeoEnabled(Boolean.parseBoolean(ConfigurationManager.getInstance().getAppProperty("GeoEnabled")))
                        .setUserGuid(userGuid);
                // A blank radius is left out, so the builder keeps its own outer-region default.
                if (!DataUtils.isBlank(radius))
                    builder.setOuterRegionRadius(radius);

                builder.build()
                        .start();
            }
        }).start();
    }

    /**
     * The checks run in fixed priority: DisableAppDelete, then DisableAppDownload, then
     * NewAppMessage, then the version check; only the first non-blank property gets a dialog.
     */
    final void checkBlockingDialogs() {
        //Check various blocking dialogs
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("DisableAppDelete"))) {
            // Dialogs must be built and shown on the activity's UI thread, so the work is posted
            // there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(ConfigurationManager.getInstance().getAppProperty("DisableAppDelete"))
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog cannot be cancelled and has only this button, so
                                    // the app cannot be used past it.
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        } else if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("DisableAppDownload"))) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(ConfigurationManager.getInstance().getAppProperty("DisableAppDownload"))
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The market search URI comes from a string resource; after
                                    // starting that view the process exits.
                                    Uri uri = Uri.parse(activity.getString(R.string.market_search_string));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                    System.exit(0);
                                }
                            })
                            .setNegativeButton(context.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel is the only way past this dialog and continues
                                    // startup through session resolution.
                                    resolveUserSession();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        } else if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("NewAppMessage"))) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(ConfigurationManager.getInstance().getAppProperty("NewAppMessage"))
                            .setPositiveButton(R.string.alert_install_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intend = activity.getPackageManager()
                                            .getLaunchIntentForPackage(ConfigurationManager.getInstance().getAppProperty("NewAppIntentName"));
                                    // getLaunchIntentForPackage returns null when the named
                                    // package is not installed, so the store page is opened
                                    // instead.
                                    if (intend == null) {
                                        BrowserUtils.openStorePage(activity, ConfigurationManager.getInstance().getAppProperty("NewAppIntentName"));
                                    } else {
                                        try {
                                            activity.startActivity(intend);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The process exits whether the app was launched, the store
                                    // page opened, or the launch failed.
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                    // Logged each time the dialog is built and shown, not when the button is
                    // pressed.
                    logNewAppMessageDisplayed();
                }
            });
        } else {
            checkAppUpdateRequired();
        }
    }

    /**
     * Helper method to resolve a user session.
     *
     * This will retrieve the user object if session data was found and the
     *  user is signed in, otherwise it will broadcast an event to indicate the
     *  app should continue.
     */
    final void resolveUserSession() {
        // An empty GUID means no stored session, which is the first branch.
        String userGuid = preferences.getString("UserGuid", "");

        if (DataUtils.isBlank(userGuid)) {
            startUpComplete = true;
            context.sendBroadcast(new Intent(BusinessConstants.ACTION_STARTUP_NO_USER));
        } else if (SignInManager.getInstance().hasUserEmail()) {
            Logger.getInstance().logEventMap(new EventFactory()
                    .setEventId(LoggerEventId.USER_RETRIEVE_ATTEMPT)
                    .setEventLevel(Logger.ApiLoggingLevel.INFO)
                    .setEventMessage("Attempting user retrieve in StartUpManager")
                    .addDetail(DetailKey.USER_GUID, userGuid)
                    .build());
            // The outcome comes back through onUserRetrievedWithSuccess or
            // onUserRetrievedWithError.
            UserManager.getInstance().retrieveUser(this);
        } else {
            // A GUID without an email skips the user fetch and ends startup with the store-based
            // broadcast.
            finishStartUp();
        }
    }

    /**
     * Finish startup procedure and broadcast the event of reaching this point.
     *
     * This broadcasts a different action depending on whether a selected
     *  store is found.
     */
    private void finishStartUp() {
        // The flag is set before broadcasting, so receivers that call isStartUpComplete already
        // see true.
        startUpComplete = true;
        if (StoreManager.getInstance().getSelectedStore() != null) {
            context.sendBroadcast(new Intent(BusinessConstants.ACTION_STARTUP_STORE_SELECTED));
        } else {
            context.sendBroadcast(new Intent(BusinessConstants.ACTION_STARTUP_NO_STORE));
        }
    }

    /**
     * If the device hasn't been assigned a GUID, generate one.
     */
    private void ensureDeviceGuid() {
        // A GUID is made only once; later launches keep the saved one because the check finds it
        // non-blank.
        if (DataUtils.isBlank(preferences.getString("DeviceGuid", ""))) {
            String deviceGuid = UUID.randomUUID().toString();
            preferences.edit().putString("DeviceGuid", deviceGuid).apply();
        }
    }

    /**
     * Sets the global user's language to either what was cached or the default
     *  system language.
     */
    private void applyLanguage() {
        // The device's default language is used only when no languageCode was cached.
        String usersLanguage = context.getSharedPreferences("languageSharedPrefs", Activity.MODE_PRIVATE)
                .getString("languageCode", Locale.getDefault().getLanguage());
        DisplayUtils.setLanguage(usersLanguage);
    }

    /**
     * Logs an analytics event and an info event noting that the new app message was displayed.
     */
    final void logNewAppMessageDisplayed() {
        // Two fixed fields mark the analytics event as a launch-time display of the new app
        // message.
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("KeyEventCategory", "Launch");
        eventMap.put("KeyEventAction", "NewAppMessageDisplayed");
        Logger.getInstance().logAnalytics(eventMap);

        // The same display is also sent as an info log event, with no detail.
        Logger.getInstance().logInfo(LoggerEventId.NEW_APP_MESSAGE_DISPLAYED, null);
    }

    /**
     * Allows querying of the startup manager from any other manager to know whether
     *  the application has already gone through startup.
     *
     * @return Whether the startup manager has completed startup
     */
    public boolean isStartUpComplete() { return startUpComplete; }

    private void checkAppUpdateRequired() {
        // Runs only when the installed version code is below LatestVersion parsed with
        // parseIntSafe.
        if (DataUtils.getVersionCode() < DataUtils.parseIntSafe(ConfigurationManager.getInstance().getAppProperty("LatestVersion"))) {
            //Check display limits
            boolean numberOverCapacity = ApplicationDatabaseAdapter.getInstance().getNewVersionDisplayNumber() < 3;
            boolean dateOverCapacity = false;

            Date today = new Date();
            Date lastDisplay = ApplicationDatabaseAdapter.getInstance().getNewVersionDisplayDate();

            if (lastDisplay != null) {
                // 2592000000 ms is 30 days (30 × 24 × 60 × 60 × 1000); the prompt reappears only
                // once that much time has passed since the last display, e.g. shown 31 days ago
                // gives true.
                Date dateOverTime = new Date(lastDisplay.getTime() + 2592000000l);
                if (dateOverTime.before(today))
                    dateOverCapacity = true;
            }

            //Show the update dialog if it was shown fewer than 3 times or 30 days have passed since the last display, otherwise resolve user session
            if (numberOverCapacity || dateOverCapacity) {
                // Date and count are updated before the dialog is shown, so a display counts even
                // if the user leaves without choosing.
                ApplicationDatabaseAdapter.getInstance().setNewVersionDisplayDate(today);
                ApplicationDatabaseAdapter.getInstance().incrementNewVersionDisplayNumber();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setMessage(R.string.message_appUpdate)
                                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK dismisses the prompt and continues startup; the
                                        // update action is on the negative button.
                                        resolveUserSession();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.update_app), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri uri = Uri.parse(activity.getString(R.string.market_search_string));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(uri);
                                        activity.startActivity(intent);
                                        System.exit(0);
                                    }
                                })
                                .setCancelable(false);
                        try {
                            // If showing fails, startup still continues through session resolution
                            // instead of stopping with no dialog.
                            builder.create().show();
                        } catch (Exception e) {
                            resolveUserSession();
                        }
                    }
                });
            } else {
                // Neither limit allows a display, so startup continues silently.
                resolveUserSession();
            }
        } else {
            // An up-to-date install resets the counter and date, so a later version starts with a
            // full three displays.
            ApplicationDatabaseAdapter.getInstance().resetNewVersionDisplayNumber();
            ApplicationDatabaseAdapter.getInstance().setNewVersionDisplayDate(null);
            resolveUserSession();
        }

    }

}
