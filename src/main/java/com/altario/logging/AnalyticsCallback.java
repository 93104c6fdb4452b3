package com.altario.logging;

import java.util.HashMap;

/**
 * An analytics event for a question put to the user and the answer given: the question is the
 * event category and the answer the action. The entries are read when the event is created, so
 * pass it straight to Logger.logAnalytics.
 */
public abstract class AnalyticsCallback extends HashMap<String, Object> {

    public AnalyticsCallback() {
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY, getQuestion());
        put(LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION, getAnswer());
    }

    public abstract String getQuestion();

    public abstract String getAnswer();
}
