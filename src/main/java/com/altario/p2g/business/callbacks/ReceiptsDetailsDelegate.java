package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Receipt;

/**
 * Delegate interface that implements responses for handling the receipt details returned from the service
 * Allows a view controller to respond to specific events when they're triggered
 *
 */
public interface ReceiptsDetailsDelegate {

    void onReceiptDetailsRetrieved(Receipt receipt);

    /**
     * Called when the receipt details could not be loaded; carries no data.
     */
    void onItemsRetrieved();
}
