package com.altario.CircularData.p2g.data.enums;

/**
 * The screen a product details page was opened from.
 */
public enum ProductDetailsEnum {
	CATEGORY,
	CIRCULAR_PAGE,
	AD_LANDING_PAGE,
	SHOPPING_LIST,
	SCAN,
	NOTIFICATION,
	DEEP_LINK
}
