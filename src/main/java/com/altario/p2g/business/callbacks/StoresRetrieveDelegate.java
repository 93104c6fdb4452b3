/*
 * Declares callbacks for store retrieval, where failure carries an integer result code.
 */
package com.altario.p2g.business.callbacks;

public interface StoresRetrieveDelegate {
    void onStoresRetrieved();
    void onStoresError(int resultCode);
}
