package com.altario.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event map for Logger.logEventMap whose entries addEntries adds when it is created.
 */
public abstract class LoggerEventMapHandler extends HashMap<String, Object> {

    public LoggerEventMapHandler() {
        Map<String, String> entries = new HashMap<String, String>();
        addEntries(entries);
        putAll(entries);
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
    }

    public abstract void addEntries(Map<String, String> entries);
}
