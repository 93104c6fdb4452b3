package com.altario.logging;

/**
 * Names shared by the online shop's own analytics events.
 */
public final class CustomLogger {

    /**
     * The event label entry.
     */
    public static final String LABEL = LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL;

    /**
     * Analytics categories and action groups of a user's taps.
     */
    public enum AnalyticsSection {
        USER_INPUT("User Input"),
        INITIATING_TAP_EVENT("Initiating Tap Event");

        private final String value;

        AnalyticsSection(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private CustomLogger() {
    }
}
