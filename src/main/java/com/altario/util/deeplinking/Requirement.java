package com.altario.util.deeplinking;

/**
 * Enumeration of possible requirements that may need to be satisfied in order to go to a target.
 */
enum Requirement {
    /**
     * Keys for the values read from a link and for the prerequisite checks.
     */
    SIGNED_IN,
    STORE_ID,
    CIRCULAR_CATEGORY_ID,
    RECIPE_CATEGORY_ID,
    CIRCULAR_ID,
    CIRCULAR_PAGE,
    PRODUCT_ID,
    RECIPE_ID,
    RECEIPT_ID,
    COUPON_ID
}
