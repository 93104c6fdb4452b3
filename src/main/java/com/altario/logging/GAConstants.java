package com.altario.logging;

/**
 * Google Analytics event categories and actions of the online shop's product screens.
 */
public final class GAConstants {

    public static final String EVENT_CATEGORY_PRODUCT_DETAILS = "Product Details";
    public static final String EVENT_CATEGORY_BARCODE_SCANNER = "Barcode Scanner";
    public static final String EVENT_ACTION_BARCODE_SCANNED = "Barcode Scanned";
    public static final String EVENT_ACTION_VIEW = "View";

    private GAConstants() {
    }
}
