/*
 * Wraps the Facebook SDK. configure stores a context and initializes the SDK with it. The
 * activation, deactivation and event-logging calls each use the context passed to that call rather
 * than the stored one.
 */
package com.altario.logging;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookLogger {

    private Context context;


    public void initializeSdk()
    {
        // Only configure sets the context, so calling initializeSdk before configure throws.
        if (context == null)
        {
            throw new IllegalStateException("Facebook Analytics Configuration is missing!");
        }
        FacebookSdk.sdkInitialize(context);
    }

    public void activateApp(Context context)
    {
        AppEventsLogger.activateApp(context);
    }

    public void deactivateApp(Context context)
    {
        AppEventsLogger.deactivateApp(context);
    }

    public void logEvent(Context context, String event, Bundle params)
    {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Null params log the bare event name; otherwise the bundle is logged with the event.
        if (params == null) {
            logger.logEvent(event);
        } else {
            logger.logEvent(event, params);
        }
    }


    public FacebookLogger() {
    }

    /**
     * Stores the context and initializes the SDK with it.
     * @param context
     */
    public void configure(Context context)
    {
        this.context = context;

        initializeSdk();
    }

}
