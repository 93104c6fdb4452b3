/*
 * Declares callbacks receiving the total savings as a String, or asking for a store to be selected
 * first.
 */
package com.altario.p2g.business.callbacks;

public interface ReceiptTotalSavingsDelegate {
    void onTotalSavingsRetrieved(String totalSavings);
    void needsStoreSelection();
}
