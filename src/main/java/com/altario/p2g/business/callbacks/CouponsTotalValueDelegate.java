/*
 * Declares callbacks for coupon total value retrieval, success or failure, without data.
 */
package com.altario.p2g.business.callbacks;

public interface CouponsTotalValueDelegate {
    void onTotalValueRetrieved();
    void onTotalValueError();
}
