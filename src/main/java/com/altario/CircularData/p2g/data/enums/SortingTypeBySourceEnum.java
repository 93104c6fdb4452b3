package com.altario.CircularData.p2g.data.enums;

/**
 * The groups shopping list items sort in; ShoppingListItemsComparator orders groups by a given list of these.
 */
public enum SortingTypeBySourceEnum {
	PRODUCT_USER,
	PRODUCT_ITEMS,
	COUPONS,
	REWARDS
}
