package com.altario.scan.callback;

import com.altario.scan.access.WebServiceError;
import com.altario.scan.model.Product;

/**
 * What the scanner reports to its host. A host takes the callbacks of its scan type and leaves
 * the others as they are here (they do nothing): RAW_SCAN hands a barcode back through
 * returnBarcode; PRODUCT_SCAN announces the lookup (onItemsRetrieved) and reports it through
 * onProductResult. A QR code goes to onQrCodeScanned in either type.
 */
public interface ScanDelegate {

    default void returnBarcode(String barcode) {
    }

    default void onItemsRetrieved() {
    }

    default void onProductResult(Product product, WebServiceError error) {
    }

    /**
     * A product lookup failed; also reported through onProductResult.
     */
    default void onProductError(Product product, WebServiceError error) {
    }

    default void onQrCodeScanned(String uri) {
    }

    /**
     * The scanner's screen is gone.
     */
    default void onSessionDismissed() {
    }
}
