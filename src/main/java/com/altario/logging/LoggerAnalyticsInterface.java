package com.altario.logging;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event written as a Google Analytics hit: apply gets a tracker whose sent hits
 * become this event's entries, for Logger.logAnalytics.
 */
public abstract class LoggerAnalyticsInterface extends HashMap<String, Object> {

    public LoggerAnalyticsInterface() {
        apply(new Tracker() {
            @Override
            public void send(Map<String, String> hit) {
                putAll(hit);
            }
        });
    }

    public abstract void apply(Tracker tracker);
}
