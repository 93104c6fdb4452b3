package com.altario.util;

import com.altario.logging.LoggerEventKeys;

/**
 * Names used by the app's utilities and screens: the entries of the logged event maps and the
 * values they carry.
 */
public class Constants {

	public static final String KEY_GA_ANALYTICS_CATEGORY = LoggerEventKeys.KEY_ANALYTICS_EVENT_CATEGORY;
	public static final String KEY_GA_ANALYTICS_ACTION = LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION;
	public static final String KEY_GA_ANALYTICS_LABEL = LoggerEventKeys.KEY_ANALYTICS_EVENT_LABEL;
	/**
	 * The hashed basket sent with a Lotame checkout event.
	 */
	public static final String KEY_LOTAME_PARAMS = "KeyLotameParams";
	/**
	 * The cart an analytics event of the checkout is about.
	 */
	public static final String KEY_ORDER = "KeyOrder";

	/**
	 * Screen names, categories, actions and labels of the checkout's events.
	 */
	public static final class Logger {
		public static final String LOTAME_FULFILLMENT_PATH = "/mcom/checkout/SelectPickupDelivery/";
		public static final String GA_CATEGORY = "Checkout";
		public static final String GA_FULLFILLMENT_PATH = "Select Pickup Delivery";
		public static final String GA_PICKUP_LABEL = "Pickup";
		public static final String GA_DELIVERY_LABEL = "Delivery";
	}

	/**
	 * Entry names and values of the logged event maps.
	 */
	public static final class LoggerKey {
		public static final String ACTION = LoggerEventKeys.KEY_ANALYTICS_EVENT_ACTION;
		public static final String ACTION_AD_LANDING_PRODUCT_LIST_VIEW = "Ad Landing Product List View";
	}
}
