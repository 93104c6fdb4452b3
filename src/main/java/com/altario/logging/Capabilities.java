package com.altario.logging;

/**
 * Values of EventMapParamKeys.CAPABILITY_KEY: the feature the user worked with.
 */
public final class Capabilities {

    public static final String SEARCH = "Search";
    public static final String SEARCHKEYBOARD = "Search Keyboard";

    private Capabilities() {
    }
}
