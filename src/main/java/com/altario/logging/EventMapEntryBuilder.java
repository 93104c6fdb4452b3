package com.altario.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event map for Logger.logEventMap whose entries buildEventMapProperties adds when
 * it is created.
 */
public abstract class EventMapEntryBuilder extends HashMap<String, Object> {

    public EventMapEntryBuilder() {
        Map<String, String> props = new HashMap<String, String>();
        buildEventMapProperties(props);
        putAll(props);
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
    }

    public abstract void buildEventMapProperties(Map<String, String> props);
}
