package com.altario.CircularData.s2g.data;

/**
 * Names shared by the s2g web-service layer: the add and update actions of
 * AddUpdateProductResponseParser, and the broadcasts for authorization and service errors.
 */
public class WSConstants {
	public static final String ADD_PRODUCT = "add_product";
	public static final String UPDATE_PRODUCT = "update_product";
	public static final String ACTION_AUTHORIZATION_REQUIRED = "com.altario.s2g.ACTION_AUTHORIZATION_REQUIRED";
	public static final String SERVICES_ERROR = "com.altario.s2g.SERVICES_ERROR";
}
