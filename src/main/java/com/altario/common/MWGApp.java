/*
 * At process start, initializes the Tune SDK, builds the dependency graph and injects its own
 * fields. It then sets up tracking, file storage and logging configuration, and finally installs
 * an uncaught-exception logger and Crashlytics. The graph is kept in a static field for the rest
 * of the app. The order of calls in onCreate matters because the injected fields stay null until
 * initDagger runs.
 */
package com.altario.common;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.FileManager;
import com.altario.common.dagger.AppComponent;
import com.altario.common.dagger.AppModule;
import com.altario.common.dagger.DaggerAppComponent;
import com.altario.logging.Logger;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.StartUpManager;
import com.altario.p2g.misc.LocationModule;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;
import com.tune.Tune;
import com.tune.ma.application.TuneApplication;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

import javax.inject.Inject;

public class MWGApp extends TuneApplication {

    private boolean initialized;
    /**
     * Set once in initDagger; getAppComponent returns null if read before onCreate reaches that
     * step.
     */
    private static AppComponent appComponent;

    /**
     * Ends the current process at once by its own pid.
     */
    public static void killApp() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Inject
    FileManager fileManager;

    @Inject
    Tune tune;

    @Inject
    LocationModule locationModule;

    @Override
    public void onCreate() {
        super.onCreate();
        DataUtils.setAppContext(this);
        Tune.init(this, getString(R.string.advertiser_id), getString(R.string.conversion_key));
        // Must come before setupTracking and fileManager.initialize, which use tune,
        // locationModule and fileManager as set by injection.
        initDagger();
        setInitialized(true);
        setupTracking();
        StartUpManager.getInstance();
        fileManager.initialize();

        // A failure while reading or applying the configuration is printed and ignored, so startup
        // continues.
        try {
            Map<String, Object> configMap = ConfigurationManager.getInstance().toMap();
            LoggerUtils.getInstance(this).configure(configMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        installCrashHandler();

        initCrashReporting();

        initExtras();

        initOptionals();

    }

    private void setupTracking() {
        Context appContext = this;
        /*** Set up SDK instrumentation */
        Logger.getInstance().getFacebookLogger().configure(appContext);

        // A user counts as existing when a non-blank DeviceGuid preference is stored; a missing
        // key reads as the empty default.
        boolean isExistingUser = !DataUtils.isBlank(DataUtils.getAppPreferences().getString("DeviceGuid", ""));
        tune.setExistingUser(isExistingUser);

        TuneLogger.initialize(tune, locationModule);
    }

    private void initExtras() {}

    private void initCrashReporting() {
        Fabric.with(this, new Crashlytics());
    }

    private void initOptionals() {
    }


    private void initDagger() {
        appComponent = DaggerAppComponent.builder().
                appModule(new AppModule(this)).build();

        appComponent.inject(this);

    }


    private void installCrashHandler() {
        // Captures the handler in place beforehand, so each crash is first logged as a stack trace
        // string and then passed on to it.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Logger.getInstance().logError(android.util.Log.getStackTraceString(ex));
                defaultHandler.uncaughtException(thread, ex);
            }
        });
    }
}
