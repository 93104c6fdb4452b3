/*
 * Holds the online shop's analytics names as string constants: the action values name where a cart
 * change or past purchases tap happened, and the product keys name entries of the product details
 * event maps. The private constructor keeps the class from being instantiated.
 */
package com.altario.logging;

/**
 * Online shop analytics: event actions (used with AnalyticsEvent) and the product entries of the
 * product details event maps.
 */
public final class AnalyticsConstants {

    public static final String PLUS_BUTTON_ON_PRODUCTS_LISTING = "Plus Button On Products Listing";
    public static final String MINUS_BUTTON_ON_PRODUCTS_LISTING = "Minus Button On Products Listing";
    public static final String DELETE_FROM_CART_ON_PRODUCTS_LISTING = "Delete From Cart On Products Listing";
    public static final String ADD_PRODUCT_TO_CART_FROM_MY_LISTS = "Add Product To Cart From My Lists";
    public static final String ADD_PRODUCT_TO_CART_FROM_PRODUCT_LISTING = "Add Product To Cart From Product Listing";
    /**
     * The ADD_TO_CART_FROM_PRODUCTS_FROM_* values differ only in their source words. For example,
     * new AnalyticsEvent(ADD_TO_CART_FROM_PRODUCTS_FROM_SEARCH, "123") gives the action "Add To
     * Cart From Products From Search" and the label "123", so each source is reported as its own
     * action.
     */
    public static final String ADD_TO_CART_FROM_PRODUCTS_FROM_CATEGORY = "Add To Cart From Products From Category";
    public static final String ADD_TO_CART_FROM_PRODUCTS_FROM_SEARCH = "Add To Cart From Products From Search";
    public static final String ADD_TO_CART_FROM_PRODUCTS_FROM_MY_LISTS = "Add To Cart From Products From My Lists";
    public static final String ADD_TO_CART_FROM_PRODUCTS_FROM_PAST_PURCHASES = "Add To Cart From Products From Past Purchases";
    public static final String ADD_TO_CART_FROM_PRODUCTS_FROM_CATEGORY_SPECIALS = "Add To Cart From Products From Category Specials";
    public static final String ADD_TO_CART_FROM_PRODUCTS_FROM_AD_LANDING = "Add To Cart From Products From Ad Landing";
    public static final String PRODUCT_ADDED_TO_CART = "Product Added To Cart";
    public static final String FILTER_PAST_PURCHASES = "Filter Past Purchases";
    public static final String SORT_PAST_PURCHASES = "Sort Past Purchases";

    /**
     * These are entry names, not values: the product's id, name and path go under them in an event
     * map.
     */
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String KEY_PRODUCT_PATH = "productPath";

    private AnalyticsConstants() {
    }
}
