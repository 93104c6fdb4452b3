package com.altario.logging;

import java.util.HashMap;

/**
 * A Google Analytics event for Logger.logAnalytics or Logger.logEventMap. A dimension is added
 * under its own name only when getDimension is not null; a timer id, when not null, names a
 * timing and is sent as "timerId".
 */
public abstract class ILogEvent extends HashMap<String, Object> {

    public ILogEvent() {
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY, getEventCategory());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, getEventAction());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL, getEventLabel());
        // LoggerGtm reads the value as an Integer.
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_VALUE, (int) getEventValue());
        if (getTimerId() != null) {
            put("timerId", getTimerId());
        }
        if (getDimension() != null) {
            put(getDimension(), getDimensionValue());
        }
    }

    public abstract String getTimerId();

    public abstract String getEventCategory();

    public abstract String getEventAction();

    public abstract String getEventLabel();

    public abstract long getEventValue();

    public abstract String getDimension();

    public abstract long getDimensionValue();
}
