package com.altario.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event for Logger.logAnalytics. Either built from an action (an AnalyticsConstants
 * value) and the labels that qualify it, joined with "/", or, by a subclass, from the properties
 * that buildAnalyticsProperties adds when the event is created.
 */
public class AnalyticsEvent extends HashMap<String, Object> {

    public AnalyticsEvent() {
        Map<String, String> props = new HashMap<String, String>();
        buildAnalyticsProperties(props);
        putAll(props);
    }

    public AnalyticsEvent(String action, String... labels) {
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, action);
        if (labels.length > 0) {
            StringBuilder label = new StringBuilder();
            for (String part : labels) {
                if (label.length() > 0) {
                    label.append("/");
                }
                label.append(part);
            }
            put(LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL, label.toString());
        }
    }

    public void buildAnalyticsProperties(Map<String, String> props) {
    }
}
