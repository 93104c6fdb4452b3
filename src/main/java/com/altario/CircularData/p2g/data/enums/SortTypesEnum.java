package com.altario.CircularData.p2g.data.enums;

/**
 * The coupon sort orders. A selected sort facet's index is taken as the value, so the order of
 * the constants must follow R.array.p2g_sort_criteria_array; WEBSERVICE_SORT (the service's own
 * order) comes last and is the default. The retailer setting CouponsSortingType names one.
 */
public enum SortTypesEnum {
	EXPIRATION_DATE_DESC,
	EXPIRATION_DATE_ASC,
	BRAND_ASC,
	BRAND_DESC,
	AMOUNT_ASC,
	AMOUNT_DESC,
	WEBSERVICE_SORT;

	/**
	 * The index of this sort in values(), as DigitalCouponManager.sortCoupons looks it up.
	 */
	public int getValue() {
		return ordinal();
	}
}
