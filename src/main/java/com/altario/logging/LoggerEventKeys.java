package com.altario.logging;

/**
 * Names of the event map entries that Logger and its loggers read. A map reaches a logger only
 * with a LoggerEventId under KEY_EVENT_ID; LoggerGtm turns the analytics keys into the GA event
 * fields and pushes every other entry under its own name.
 */
public final class LoggerEventKeys {

    public static final String KEY_EVENT_ID = "KeyEventId";
    /**
     * The screen name of a page view.
     */
    public static final String KEY_OMNITURE_STIP_PAGE_NAME = "KeyPageView";
    public static final String KEY_CHANNEL_NAME = "KeyChannelName";
    public static final String KEY_ANALYTICS_EVENT_CATEGORY = "KeyEventCategory";
    public static final String KEY_ANALYTICS_EVENT_ACTION = "KeyEventAction";
    public static final String KEY_ANALYTICS_EVENT_LABEL = "KeyEventLabel";
    public static final String KEY_ANALYTICS_EVENT_VALUE = "KeyEventValue";

    private LoggerEventKeys() {
    }
}
