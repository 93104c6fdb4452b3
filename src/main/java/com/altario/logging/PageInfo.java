package com.altario.logging;

import java.util.HashMap;

/**
 * A page view for Logger.logEventMap (or, as an analytics event naming its page, for
 * Logger.logAnalytics).
 */
public abstract class PageInfo extends HashMap<String, Object> {

    public PageInfo() {
        put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.PAGE_VIEW);
        put(LoggerEventKeys.KEY_OMNITURE_STIP_PAGE_NAME, getPageName());
    }

    public abstract String getPageName();
}
