/*
 * Declares callbacks receiving the updated Coupon, or a failure signal that carries no data.
 */
package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.Coupon;

public interface CouponsUpdateDelegate {
    void onCouponUpdated(Coupon coupon);
    void onCouponUpdateFailed();
}
