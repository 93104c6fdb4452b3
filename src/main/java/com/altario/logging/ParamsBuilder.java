package com.altario.logging;

import java.util.HashMap;

/**
 * An analytics event map that its creator fills with put (Logger.CP_* entries), for
 * Logger.logEventMap or Logger.logAnalytics.
 */
public class ParamsBuilder extends HashMap<String, Object> {

    public ParamsBuilder() {
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.ANALYTICS);
    }
}
