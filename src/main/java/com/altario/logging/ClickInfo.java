package com.altario.logging;

import java.util.HashMap;

/**
 * A tap on a link of a page, for Logger.logAnalytics: the link name is the event action and the
 * page its screen name.
 */
public abstract class ClickInfo extends HashMap<String, Object> {

    public ClickInfo() {
        put(LoggerEventKeys.KEY_OMNITURE_STIP_PAGE_NAME, getPageName());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, getLinkName());
    }

    public abstract String getPageName();

    public abstract String getLinkName();
}
