package com.altario.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event map for Logger.logEventMap whose entries updateEventMap adds when it is
 * created.
 */
public abstract class EventMapUpdater extends HashMap<String, Object> {

    public EventMapUpdater() {
        Map<String, String> eventMap = new HashMap<String, String>();
        updateEventMap(eventMap);
        putAll(eventMap);
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
    }

    public abstract void updateEventMap(Map<String, String> eventMap);
}
