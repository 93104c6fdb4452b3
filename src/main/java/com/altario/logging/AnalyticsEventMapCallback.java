package com.altario.logging;

import java.util.HashMap;

/**
 * An analytics event map holding only a label, for Logger.logEventMap. A null label still sends
 * the event, without a label.
 */
public abstract class AnalyticsEventMapCallback extends HashMap<String, Object> {

    public AnalyticsEventMapCallback() {
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL, getLabel());
    }

    public abstract String getLabel();
}
