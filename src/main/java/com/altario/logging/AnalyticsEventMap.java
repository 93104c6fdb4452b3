/*
 * Stores the category, action and label entries once, at construction, from whatever the subclass
 * getters return then.
 */
package com.altario.logging;

import java.util.HashMap;

/**
 * A plain analytics event (category, action, label) for Logger.logAnalytics.
 */
public abstract class AnalyticsEventMap extends HashMap<String, Object> {

    /**
     * These calls run before the subclass's own fields are initialised, so getters that read those
     * fields put null here.
     */
    public AnalyticsEventMap() {
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY, getCategory());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, getAction());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL, getLabel());
    }

    public abstract String getCategory();

    public abstract String getAction();

    public abstract String getLabel();
}
