package com.altario.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event map holding the entries that getMap returns when it is created, for
 * Logger.logEventMap.
 */
public abstract class SimpleLogGetter extends HashMap<String, Object> {

    public SimpleLogGetter() {
        Map<String, String> entries = getMap();
        if (entries != null) {
            putAll(entries);
        }
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
    }

    public abstract Map<String, String> getMap();
}
