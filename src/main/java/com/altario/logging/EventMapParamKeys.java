/*
 * Pairs each search event map key with the fixed value it is sent with, so a sender puts, for
 * example, MERCHANDISING_OPEN_DETAILS_KEY with MERCHANDISING_OPEN_DETAILS_VALUE.
 */
package com.altario.logging;

/**
 * Entry names, and their fixed values, of the online shop search's event maps.
 */
public final class EventMapParamKeys {

    /**
     * SOURCE_KEY takes an S2GSourceEventValues value, and CAPABILITY_KEY takes a Capabilities
     * value.
     */
    public static final String SOURCE_KEY = "source";
    public static final String CAPABILITY_KEY = "capability";
    public static final String MERCHANDISING_OPEN_DETAILS_KEY = "merchandisingOpenDetails";
    public static final String MERCHANDISING_OPEN_DETAILS_VALUE = "Open Search";
    public static final String MERCHANDISING_SEARCH_TYPED_KEY = "merchandisingSearchTyped";
    public static final String MERCHANDISING_SEARCH_TYPED_VALUE = "Search Typed";
    /**
     * The typed search term.
     */
    public static final String MERCHANDISING_SEARCH_TYPED_KEY_KEY = "merchandisingSearchTypedKey";
    public static final String MERCHANDISING_SEARCHKEYBOARD_TYPED_KEY = "merchandisingSearchKeyboardTyped";
    public static final String MERCHANDISING_SEARCHKEYBOARD_TYPED_VALUE = "Search Keyboard Typed";

    /**
     * No instances; the class only holds constants.
     */
    private EventMapParamKeys() {
    }
}
