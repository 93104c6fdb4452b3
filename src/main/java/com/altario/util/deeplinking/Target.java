/*
 * Lists every screen a deep link can resolve to, each with a readable label returned by
 * getLabel(). DeepLinkParser picks one, and TargetRequirements maps each to what must be satisfied
 * first.
 */
package com.altario.util.deeplinking;

/**
 * Enumeration of possible targets
 */
enum Target {
    HOME("Home"),
    SIGN_IN_LANDING("Sign In Landing"),
    REGISTRATION("Registration"),
    STORE_LOCATOR("Store Locator"),
    CIRCULAR_LANDING("Circular Landing"),
    /**
     * The parser chooses this when a circular link carries a cir query parameter.
     */
    CIRCULAR_FULLSCREEN("Circular Detail"),
    RECIPE_LANDING("Recipe Landing"),
    RECIPE_CATEGORY_LISTING("Recipe Category"),
    RECIPE_DETAIL("Recipe Detail"),
    SHOPPING_LIST("Shopping List"),
    MY_MIXX("My Mixx"),
    RECEIPTS_LISTING("Receipt Listing"),
    COUPON_LISTING("Coupon Listing"),
    COUPON_DETAIL("Coupon Detail"),
    CLIPPED_COUPONS("Clipped Coupons"),
    GAS_STATION("Gas Station"),
    BLOG("Blog");

    private final String label;

    Target(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
