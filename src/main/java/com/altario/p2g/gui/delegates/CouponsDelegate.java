package com.altario.p2g.gui.delegates;

import android.widget.Button;

import com.altario.CircularData.p2g.data.Coupon;

/**
 * Callbacks from the coupon list. Each call carries the page it came from, so one delegate can
 * serve several pages.
 */
public interface CouponsDelegate {
	/**
	 * Indicates that a coupon has been clicked within the coupon list
	 * @param coupon The coupon clicked
	 * @param page The page the coupon was clicked on
	 */
	public void onCouponClicked(Coupon coupon, int page);

	/**
	 * Indicates that a coupon button has been clicked
	 * @param coupon The coupon that was clicked
	 * @param page The page the coupon was clicked on
	 * @param button The button that was clicked
	 */
	public void onCouponButtonClicked(Coupon coupon, int page, final Button button);
}
