package com.altario.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event holding the entries that map() returns when it is created, for
 * Logger.logEventMap or Logger.logAnalytics.
 */
public abstract class EventMap extends HashMap<String, Object> {

    public EventMap() {
        Map<String, Object> entries = map();
        if (entries != null) {
            putAll(entries);
        }
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
    }

    public abstract Map<String, Object> map();
}
