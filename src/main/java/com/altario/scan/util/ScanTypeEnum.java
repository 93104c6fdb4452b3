package com.altario.scan.util;

/**
 * What the scanner does with a barcode: hand it back as read (RAW_SCAN) or look up its product
 * (PRODUCT_SCAN).
 */
public enum ScanTypeEnum {
    RAW_SCAN,
    PRODUCT_SCAN
}
