package com.altario.logging;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that forwards screen views and analytics events to the Tag Manager data layer. Nothing
 * is pushed until initialize has stored both a tag manager and a universal analytics id.
 */
class LoggerGtm {
    private static final String tag = LoggerGtm.class.getSimpleName();

    private static LoggerGtm instance = new LoggerGtm();
    private TagManager tagManager;
    private String universalAnalyticsId;
    private String premiumId;
    private String userId;

    private LoggerGtm() {
    }

    static LoggerGtm getInstance() {
        return instance;
    }

    /**
     * Needs a Context, a non-empty container id and a non-empty universal analytics id. If any of
     * these is missing or has the wrong type, the call returns without changing any field. An
     * empty premium id is treated as absent.
     */
    void initialize(Map metaData) {
        // get logging context
        Object context = metaData.get("KeyLoggingContext");
        if (context != null && context instanceof Context) {
            // ensure container id is provided
            Object containerId = metaData.get("KeyGtmContainerId");
            if (containerId != null && containerId instanceof String && !containerId.equals("")) {
                // ensure universal analytics id is provided
                Object universalAnalyticsId = metaData.get("KeyUniversalAnalyticsId");
                if (universalAnalyticsId != null && universalAnalyticsId instanceof String && !universalAnalyticsId.equals("")) {
                    // get premium id key, if provided
                    Object premiumId = metaData.get("KeyPremiumId");
                    if (premiumId != null && premiumId instanceof String && !premiumId.equals("")) {
                        // store premium account id
                        this.premiumId = (String)premiumId;
                    } // end if

                    // store userId, if a data source is available
                    this.userId = null;
                    // The user id comes from the data source's app info, so it is only set if a
                    // data source was registered before this runs. A missing UserGuid arrives as
                    // an empty string, not null.
                    LoggerDataSource dataSource = Logger.getInstance().getDataSource();
                    if (dataSource != null) {
                        Map<String, String> appInfo = dataSource.getAppInfo();
                        this.userId = appInfo.get("KeyApiUserId");
                    } // end if

                    // store universal analytics id
                    this.universalAnalyticsId = (String)universalAnalyticsId;

                    // use the context to get the Tag_Manager
                    this.tagManager = TagManager.getInstance((Context)context);

                    // check for saved container holder and init
                    ContainerHolder containerHolder = ContainerHolderSingleton.findContainerHolder((String) containerId);
                    if (containerHolder != null && containerHolder.getContainer() != null) {
                        // use saved container if it has not expired
                        long milliSecondsSince = (new Date()).getTime() - containerHolder.getContainer().getLastRefreshTime();
                        // 30 * 60 * 1000 = 1,800,000 ms, so a cached container older than thirty
                        // minutes is refreshed and a younger one is reused as is.
                        if (milliSecondsSince > (30 * 60 * 1000)) {
                            // container has expired, refresh it
                            containerHolder.refresh();
                        }
                    } else {
                        // we will load our container for the first time
                        // the raw folder contains the default container used while a current container has not yet been fetched
                        this.tagManager.loadContainerPreferNonDefault((String)containerId, R.raw.gtm_default_container).setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(Result r) {
                                applyContainer((ContainerHolder)r);
                            }

                            public void applyContainer(ContainerHolder containerHolder) {
                                // Only successful results are cached, so after a failed load the
                                // next initialize call starts a new load rather than reusing it.
                                if (containerHolder != null && containerHolder.getStatus().isSuccess() && containerHolder.getContainer() != null) {
                                    // cache downloaded container
                                    ContainerHolderSingleton.addContainerHolder(containerHolder);
                                } // end if
                            }
                        // load asynchronously, waiting at most two seconds for the container
                        }, 2, TimeUnit.SECONDS);
                    } // end else
                } // end if
            } // end if
        } // end if
    }

    void flush() {
    }

    /**
     * Clearing the tag manager turns both track methods into no-ops until initialize succeeds
     * again.
     */
    void reset() {
        this.tagManager = null;
        this.universalAnalyticsId = null;
        this.premiumId = null;
    }

    /**
     * Does nothing without a tag manager, an analytics id or a non-empty event id. eventData must
     * not be null.
     */
    void trackScreen(String eventId, Map<String, String> eventData) {
        if (tagManager != null && universalAnalyticsId != null && eventId != null && !eventId.equals("")) {
            // configure the datalayer
            DataLayer dataLayer = tagManager.getDataLayer();

            // add mandatory parameters
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("event", "openScreen");
            params.put("appSpecificProfileId", universalAnalyticsId);
            params.put("screenName", eventId);

            // add optional additional parameters
            if (userId != null) {
                params.put("userId", userId);
            } // end if
            if (this.premiumId != null) {
                params.put("premiumPropertyId", this.premiumId);
            } // end if
            // The keys are removed from the caller's own map, so the caller sees them gone
            // afterwards.
            eventData.remove("KeyPageView");
            eventData.remove("KeyEventId");
            // Added last, so a remaining eventData entry with the same name, such as "screenName",
            // replaces the value set above.
            params.putAll(eventData);

            // push the event to GTM
            dataLayer.push(params);
        } // end if
    }

    /**
     * Does nothing for a null or empty map. As in trackScreen, recognized keys are removed from
     * the caller's map.
     */
    void trackEvent(Map eventData) {
        if (tagManager != null && this.universalAnalyticsId != null && eventData != null && !eventData.isEmpty()) {
            // configure the datalayer
            DataLayer dataLayer = tagManager.getDataLayer();

            // add mandatory parameters
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appSpecificProfileId", this.universalAnalyticsId);

            // add optional additional parameters, if provided by google analytics event data
            params.put("eventCategory", null);
            params.put("eventAction", null);
            params.put("eventLabel", null);
            params.put("eventValue", 0);

            // add optional additional parameters
            if (this.userId != null) {
                params.put("userId", this.userId);
            } // end if
            if (this.premiumId != null) {
                params.put("premiumPropertyId", this.premiumId);
            } // end if

            // add valid Google Analytics parameters if found
            Iterator keys = eventData.keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                Object value = eventData.get(key);
                if (value != null) {
                    if ("KeyEventAction".equals(key)) {
                        params.put("eventAction", value);
                    } else if ("KeyEventCategory".equals(key)) {
                        params.put("eventCategory", value);
                    } else if ("KeyEventLabel".equals(key)) {
                        params.put("eventLabel", value);
                    } else if ("KeyEventValue".equals(key)) {
                        // The value must be an Integer or a String. For example, "12" becomes 12
                        // and "abc" becomes 0.
                        if (!(value instanceof Integer)) {
                            try {
                                value = Integer.parseInt((String)value);
                            } catch (NumberFormatException e) {
                                // fall back to a zero value
                                Log.d(tag, "GA event value must be an integer!");
                                value = 0;
                            } // end try
                        } // end if
                        params.put("eventValue", value);
                    } else if ("KeyPageView".equals(key)) {
                        params.put("screenName", value);
                    } // end else
                } // end if
            } // end while
            if (!params.containsKey("eventValue")) {
                params.put("eventValue", 0);
            } // end if
            eventData.remove("KeyEventAction");
            eventData.remove("KeyEventCategory");
            eventData.remove("KeyEventLabel");
            eventData.remove("KeyEventValue");
            eventData.remove("KeyEventId");
            eventData.remove("KeyPageView");
            // Leftover entries are pushed under their own names and override any same-named
            // parameters set above.
            params.putAll(eventData);

            // push the event to GTM
            dataLayer.pushEvent("analyticsEvent", params);
        } // end if
    }
}
