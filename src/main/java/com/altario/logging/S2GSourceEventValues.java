package com.altario.logging;

/**
 * Values of EventMapParamKeys.SOURCE_KEY for events of the online shop.
 */
public final class S2GSourceEventValues {

    public static final String SEARCH = "S2G Search";

    private S2GSourceEventValues() {
    }
}
