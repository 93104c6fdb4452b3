/*
 * Downloads a UPC-A barcode image for a given FSN from the configured content service and caches
 * it on disk through FileManager under one fixed name. hasBarcode and getBarcodeBitmap read that
 * cached file back. generateBarcode builds the image URL and passes a BarcodeHandler to
 * FileManager.downloadBitmap. That handler saves a non-null bitmap and then broadcasts ready, or
 * broadcasts failed. A read made before the ready broadcast sees only whatever file was saved
 * earlier, if any.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.FileManager;
import com.altario.access.webservice.WebServiceManager;
import com.altario.common.MWGApp;

import javax.inject.Inject;

/**
 * Utility class responsible for encoding the FSN into a barcode.
 */
public class UserFsnBarcodeImpl extends WebServiceManager implements UserFsnBarcode {

    /**
     * This one name is used by hasBarcode, getBarcodeBitmap and the handler's save, so all three
     * act on the same cached file and each new download overwrites the last.
     */
    private static final String BARCODE_PATH = "Barcode";
    private final FileManager fileManager;
    private final ConfigurationManager configurationManager;
    private final Context context;

    @Inject
    public UserFsnBarcodeImpl(Context context, ConfigurationManager configurationManager, FileManager fileManager) {
        super();

        this.fileManager = fileManager;
        MWGApp.getAppComponent().inject(this);
        this.configurationManager = configurationManager;
        this.context = context;
    }

    @Override
    public boolean hasBarcode() {
        return this.fileManager.getFilePath(BARCODE_PATH) != null;
    }

    @Override
    public Bitmap getBarcodeBitmap() {
        return this.fileManager.loadBitmap(BARCODE_PATH);
    }

    @Override
    public void generateBarcode(String fsn) {
        int width = 300, height = 200;
        String barcodeType = "upca";

        // get the barcode URL
        StringBuilder barcodeUrl = new StringBuilder(this.getContentServiceUrl());
        // The result is the base URL followed by "Barcode/upca/<fsn>/300/200". No slash is added
        // after the ContentServiceURL value, so the configured value must end with one.
        barcodeUrl.append("Barcode/").append(barcodeType).append("/").append(fsn).append("/").append(width).
                append("/").append(height);

        // load image from the network
        BarcodeHandler handler = new BarcodeHandler(context, fileManager);
        fileManager.downloadBitmap(barcodeUrl.toString(), handler);
    }

    String getContentServiceUrl() {
        return this.configurationManager.getAppProperty("ContentServiceURL");
    }

    private static class BarcodeHandler extends Handler {

        private final Context context;
        private final FileManager fileManager;

        public BarcodeHandler(Context context, FileManager fileManager) {
            this.context = context;
            this.fileManager = fileManager;
        }

        @Override
        public void handleMessage(Message msg) {
            // A what of 1 broadcasts ready even when the bitmap is null, and in that case nothing
            // is saved. A what of -1 broadcasts failed, and any other code is ignored.
            if (msg.what == 1) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    this.fileManager.saveBitmap(bitmap, BARCODE_PATH, false, false);
                }
                this.context.sendBroadcast(new Intent(BusinessConstants.ACTION_BARCODE_READY));
            } else if (msg.what == -1) {
                this.context.sendBroadcast(new Intent(BusinessConstants.ACTION_BARCODE_FAILED));
            }
        }
    }
}
