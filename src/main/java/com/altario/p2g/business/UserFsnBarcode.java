package com.altario.p2g.business;

import android.graphics.Bitmap;

/**
 * Utility class responsible for encoding the FSN into a barcode.
 */
public interface UserFsnBarcode {

    /**
     * True once a barcode image has been stored.
     */
    boolean hasBarcode();

    Bitmap getBarcodeBitmap();

    /**
     * Requests a barcode for the given FSN; its result is what the two methods above report.
     */
    void generateBarcode(String fsn);
}
