/*
 * Declares callbacks receiving store details as a Store, or an error signal that carries no data.
 */
package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Store;

public interface StoreDetailsDelegate {
    void onStoreDetailsRetrieved(Store store);
    void onStoreDetailsError();
}
