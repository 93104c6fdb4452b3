package com.altario.CircularData.p2g.data;

/**
 * Names shared by the p2g web-service layer and its screens: the clip states of a digital coupon
 * and the broadcasts of the logging service's error events, which LoggerApi listens for.
 */
public class WSConstants {
	/**
	 * A coupon that can still be clipped. CouponFragment matches it ignoring case.
	 */
	public static final String COUPON_AVAILABLE = "Available";
	public static final String AVAILABLE_STATUS = COUPON_AVAILABLE;
	/**
	 * A coupon clipped to the loyalty card. Marking a coupon added and opening one from the
	 * shopping list set this state.
	 */
	public static final String COUPON_TAKEN = "taken";
	public static final String ADDED = COUPON_TAKEN;

	public static final String ACTION_ERROR_EVENT_SUCCESS = "com.altario.logging.errorevent_api_success";
	public static final String ACTION_ERROR_EVENT_ERROR = "com.altario.logging.errorevent_api_error";
	public static final String c = ACTION_ERROR_EVENT_SUCCESS;
	public static final String d = ACTION_ERROR_EVENT_ERROR;
}
