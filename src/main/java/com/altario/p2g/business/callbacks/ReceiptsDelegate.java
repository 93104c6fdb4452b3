package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Receipt;

import java.util.List;

/**
 * Receipts list callbacks. Failure carries no detail of the cause.
 */
public interface ReceiptsDelegate {
    void onReceiptsRetrieved(List<Receipt> receipts);
    void onReceiptsFailed();
}
