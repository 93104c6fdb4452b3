package com.altario.p2g.business;

/**
 * Broadcast actions of the p2g part. Where a sender and its listeners use different names for one
 * broadcast, the names are set to the same action:
 * <ul>
 * <li>start-up: StartUpManager ends with ACTION_STARTUP_STORE_SELECTED or ACTION_STARTUP_NO_STORE,
 * which SplashActivity hears as STORE_SELECT (it checks the selected store itself) and
 * DeepLinkHandler as STARTUP_BROADCAST; ACTION_STARTUP_NO_USER is HOME_SELECT and DATA_BROADCAST.
 * STARTUP_COMPLETE (CONFIG_BROADCAST) is listened for only;</li>
 * <li>the FSN barcode: UserFsnBarcodeImpl's ACTION_BARCODE_* are FsnBarcodeActivity's
 * ACTION_FSN_BARCODE_*;</li>
 * <li>sign-in required: ShoppingListManager's ACTION_SIGN_IN is the ACTION_SIGN_IN_REQUIRED that
 * DigitalCouponManager sends and BaseActivity hears.</li>
 * </ul>
 */
public class BusinessConstants {
	public static final String STORE_SELECT = "com.altario.p2g.STORE_SELECT";
	public static final String HOME_SELECT = "com.altario.p2g.HOME_SELECT";
	public static final String STARTUP_COMPLETE = "com.altario.p2g.STARTUP_COMPLETE";
	public static final String ACTION_STARTUP_STORE_SELECTED = STORE_SELECT;
	public static final String ACTION_STARTUP_NO_STORE = STORE_SELECT;
	public static final String ACTION_STARTUP_NO_USER = HOME_SELECT;
	public static final String STARTUP_BROADCAST = STORE_SELECT;
	public static final String DATA_BROADCAST = HOME_SELECT;
	public static final String CONFIG_BROADCAST = STARTUP_COMPLETE;

	public static final String ACTION_BARCODE_READY = "com.altario.p2g.ACTION_BARCODE_READY";
	public static final String ACTION_BARCODE_FAILED = "com.altario.p2g.ACTION_BARCODE_FAILED";
	public static final String ACTION_FSN_BARCODE_READY = ACTION_BARCODE_READY;
	public static final String ACTION_FSN_BARCODE_ERROR = ACTION_BARCODE_FAILED;

	public static final String ACTION_SIGN_IN_REQUIRED = "com.altario.p2g.ACTION_SIGN_IN_REQUIRED";
	public static final String ACTION_SIGN_IN = ACTION_SIGN_IN_REQUIRED;

	public static final String GET_AD_PRODUCTS_SUCCESS = "com.altario.p2g.GET_AD_PRODUCTS_SUCCESS";
	public static final String GET_AD_PRODUCTS_FAILED = "com.altario.p2g.GET_AD_PRODUCTS_FAILED";

	public static final String STORE_DETAILS_SUCCESS = "com.altario.p2g.STORE_DETAILS_SUCCESS";
	public static final String STORE_DETAILS_FAILURE = "com.altario.p2g.STORE_DETAILS_FAILURE";
}
