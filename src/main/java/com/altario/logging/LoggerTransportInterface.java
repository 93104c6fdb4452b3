package com.altario.logging;

import java.util.HashMap;

/**
 * An analytics event for Logger.logAnalytics. The action group comes before the action, joined
 * with " - ", e.g. "Initiating Tap Event - Add".
 */
public abstract class LoggerTransportInterface extends HashMap<String, Object> {

    public LoggerTransportInterface() {
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY, getCategory());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, getActionGroup() + " - " + getAction());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL, getLabel());
    }

    public abstract String getCategory();

    public abstract String getActionGroup();

    public abstract String getAction();

    public abstract String getLabel();
}
