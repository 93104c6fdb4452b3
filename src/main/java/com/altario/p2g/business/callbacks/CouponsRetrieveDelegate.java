/*
 * Declares callbacks for coupon retrieval, where failure passes a plain message string.
 */
package com.altario.p2g.business.callbacks;

public interface CouponsRetrieveDelegate {
    void onCouponsRetrieved();
    void onCouponsError(String errorMessage);
}
