/*
 * Holds the intent action strings that the online shop's managers broadcast and that the screens
 * register IntentFilters for. An IntentFilter matches an action by exact string equality. A
 * receiver registered under an alias therefore hears every broadcast sent under the name the alias
 * is set to, and intent.getAction() cannot tell two aliases of one value apart. All fields are
 * compile-time constants, so their values are copied into each class that reads them, and changing
 * a value means rebuilding those classes. Two outcomes reach different receivers only while their
 * values differ, as each success and failure pair here does.
 */
package com.altario.s2g.business;

/**
 * Broadcast actions of the online shop. The managers send the first group; the screens listen under
 * those names or under the names of the second group, each of which is the same action as the
 * manager's name it is set to (DATA_REFRESH_ACTION, which no manager sends, has its own).
 */
public class BusinessConstants {
	/**
	 * Each value in this first group is the prefix "com.altario.s2g." followed by the field's own
	 * name, so no two of them are equal.
	 */
	public static final String SERVICES_ENTRY_LOADED = "com.altario.s2g.SERVICES_ENTRY_LOADED";
	public static final String SERVICES_ENTRY_FAILED = "com.altario.s2g.SERVICES_ENTRY_FAILED";
	public static final String AUTHENTICATION_SUCCEEDED = "com.altario.s2g.AUTHENTICATION_SUCCEEDED";
	public static final String AUTHENTICATION_FAILED = "com.altario.s2g.AUTHENTICATION_FAILED";
	public static final String AUTHORIZATION_SUCCEEDED = "com.altario.s2g.AUTHORIZATION_SUCCEEDED";
	public static final String AUTHORIZATION_FAILED = "com.altario.s2g.AUTHORIZATION_FAILED";
	public static final String ACTION_CART_LOADED = "com.altario.s2g.ACTION_CART_LOADED";
	public static final String ACTION_CART_REFRESHED = "com.altario.s2g.ACTION_CART_REFRESHED";
	public static final String ACTION_CART_LOAD_ERROR = "com.altario.s2g.ACTION_CART_LOAD_ERROR";
	public static final String ACTION_CART_SUMMARY_LOADED = "com.altario.s2g.ACTION_CART_SUMMARY_LOADED";
	public static final String ACTION_CART_SUMMARY_ERROR = "com.altario.s2g.ACTION_CART_SUMMARY_ERROR";
	public static final String ACTION_PRODUCT_ADDED = "com.altario.s2g.ACTION_PRODUCT_ADDED";
	public static final String ACTION_PRODUCT_ADD_ERROR = "com.altario.s2g.ACTION_PRODUCT_ADD_ERROR";
	public static final String ACTION_PRODUCT_UPDATED = "com.altario.s2g.ACTION_PRODUCT_UPDATED";
	public static final String ACTION_PRODUCT_UPDATE_ERROR = "com.altario.s2g.ACTION_PRODUCT_UPDATE_ERROR";
	public static final String ACTION_PRODUCT_DELETED = "com.altario.s2g.ACTION_PRODUCT_DELETED";
	public static final String ACTION_PRODUCT_DELETE_ERROR = "com.altario.s2g.ACTION_PRODUCT_DELETE_ERROR";
	public static final String ACTION_CART_EMPTIED = "com.altario.s2g.ACTION_CART_EMPTIED";
	public static final String ACTION_CART_EMPTY_ERROR = "com.altario.s2g.ACTION_CART_EMPTY_ERROR";
	public static final String ACTION_SUBSTITUTIONS_LOADED = "com.altario.s2g.ACTION_SUBSTITUTIONS_LOADED";
	public static final String ACTION_SUBSTITUTIONS_SAVE_ERROR = "com.altario.s2g.ACTION_SUBSTITUTIONS_SAVE_ERROR";
	public static final String ACTION_COMMENTS_LOADED = "com.altario.s2g.ACTION_COMMENTS_LOADED";
	public static final String ACTION_COMMENTS_LOAD_ERROR = "com.altario.s2g.ACTION_COMMENTS_LOAD_ERROR";
	public static final String ACTION_COMMENTS_SAVED = "com.altario.s2g.ACTION_COMMENTS_SAVED";
	public static final String ACTION_COMMENTS_SAVE_ERROR = "com.altario.s2g.ACTION_COMMENTS_SAVE_ERROR";
	public static final String CATEGORIES_LOADED = "com.altario.s2g.CATEGORIES_LOADED";
	public static final String CATEGORIES_FAILED = "com.altario.s2g.CATEGORIES_FAILED";
	public static final String PRODUCTS_LOADED = "com.altario.s2g.PRODUCTS_LOADED";
	public static final String PRODUCTS_FAILED = "com.altario.s2g.PRODUCTS_FAILED";
	public static final String PRODUCT_DETAILS_LOADED = "com.altario.s2g.PRODUCT_DETAILS_LOADED";
	public static final String PRODUCT_DETAILS_FAILED = "com.altario.s2g.PRODUCT_DETAILS_FAILED";
	public static final String CART_PRODUCT_DETAILS_LOADED = "com.altario.s2g.CART_PRODUCT_DETAILS_LOADED";
	public static final String CART_PRODUCT_DETAILS_FAILED = "com.altario.s2g.CART_PRODUCT_DETAILS_FAILED";
	public static final String PRODUCT_NUTRITION_LOADED = "com.altario.s2g.PRODUCT_NUTRITION_LOADED";
	public static final String PRODUCT_NUTRITION_FAILED = "com.altario.s2g.PRODUCT_NUTRITION_FAILED";
	public static final String PRODUCT_SUGGESTIONS_UPDATED = "com.altario.s2g.PRODUCT_SUGGESTIONS_UPDATED";
	/**
	 * Lists registers for LISTS_LOADED and LISTS_FAILED directly, without an alias.
	 */
	public static final String LISTS_LOADED = "com.altario.s2g.LISTS_LOADED";
	public static final String LISTS_FAILED = "com.altario.s2g.LISTS_FAILED";
	public static final String CHECKOUT_LOADED = "com.altario.s2g.CHECKOUT_LOADED";
	public static final String CHECKOUT_FAILED = "com.altario.s2g.CHECKOUT_FAILED";
	public static final String CHECKOUT_UPDATED = "com.altario.s2g.CHECKOUT_UPDATED";
	public static final String CHECKOUT_UPDATE_FAILED = "com.altario.s2g.CHECKOUT_UPDATE_FAILED";
	public static final String CHECKOUT_SAVED = "com.altario.s2g.CHECKOUT_SAVED";
	public static final String CHECKOUT_SAVE_FAILED = "com.altario.s2g.CHECKOUT_SAVE_FAILED";
	public static final String FULFILLMENT_LOADED = "com.altario.s2g.FULFILLMENT_LOADED";
	public static final String FULFILLMENT_FAILED = "com.altario.s2g.FULFILLMENT_FAILED";
	public static final String FULFILLMENT_DATES_LOADED = "com.altario.s2g.FULFILLMENT_DATES_LOADED";
	public static final String FULFILLMENT_DATES_FAILED = "com.altario.s2g.FULFILLMENT_DATES_FAILED";
	public static final String FULFILLMENT_TIMES_LOADED = "com.altario.s2g.FULFILLMENT_TIMES_LOADED";
	public static final String FULFILLMENT_TIMES_FAILED = "com.altario.s2g.FULFILLMENT_TIMES_FAILED";
	public static final String FULFILLMENT_SLOT_SAVED = "com.altario.s2g.FULFILLMENT_SLOT_SAVED";
	public static final String FULFILLMENT_SLOT_FAILED = "com.altario.s2g.FULFILLMENT_SLOT_FAILED";
	public static final String BILLING_ADDRESS_SAVED = "com.altario.s2g.BILLING_ADDRESS_SAVED";
	public static final String BILLING_ADDRESS_FAILED = "com.altario.s2g.BILLING_ADDRESS_FAILED";
	public static final String DELIVERY_ADDRESS_SAVED = "com.altario.s2g.DELIVERY_ADDRESS_SAVED";
	public static final String DELIVERY_ADDRESS_FAILED = "com.altario.s2g.DELIVERY_ADDRESS_FAILED";
	public static final String LIST_CREATE_FAILED = "com.altario.s2g.LIST_CREATE_FAILED";
	public static final String LIST_POPULATED = "com.altario.s2g.LIST_POPULATED";
	public static final String LIST_POPULATE_FAILED = "com.altario.s2g.LIST_POPULATE_FAILED";
	public static final String ORDER_SUMMARY_LOADED = "com.altario.s2g.ORDER_SUMMARY_LOADED";
	public static final String ORDER_SUMMARY_FAILED = "com.altario.s2g.ORDER_SUMMARY_FAILED";
	/**
	 * OrderDetails registers for this action and ORDER_UPDATE_FAILED in one filter and tells them
	 * apart by getAction().
	 */
	public static final String ORDER_UPDATED = "com.altario.s2g.ORDER_UPDATED";
	public static final String ORDER_UPDATE_FAILED = "com.altario.s2g.ORDER_UPDATE_FAILED";
	/**
	 * OrderDetails listens for these two, and the detail arrives as the "ExtraOrder" extra.
	 */
	public static final String ORDER_DETAIL_LOADED = "com.altario.s2g.ORDER_DETAIL_LOADED";
	public static final String ORDER_DETAIL_FAILED = "com.altario.s2g.ORDER_DETAIL_FAILED";
	public static final String PAYMENT_METHODS_LOADED = "com.altario.s2g.PAYMENT_METHODS_LOADED";
	public static final String PAYMENT_METHODS_FAILED = "com.altario.s2g.PAYMENT_METHODS_FAILED";
	public static final String PAYMENT_UPDATED = "com.altario.s2g.PAYMENT_UPDATED";
	public static final String PAYMENT_UPDATE_FAILED = "com.altario.s2g.PAYMENT_UPDATE_FAILED";
	public static final String ADDRESS_BOOK_LOADED_ACTION = "com.altario.s2g.ADDRESS_BOOK_LOADED_ACTION";
	public static final String ADDRESS_BOOK_ERROR_ACTION = "com.altario.s2g.ADDRESS_BOOK_ERROR_ACTION";
	public static final String ADDRESS_SAVED_ACTION = "com.altario.s2g.ADDRESS_SAVED_ACTION";
	public static final String ADDRESS_SAVE_ERROR_ACTION = "com.altario.s2g.ADDRESS_SAVE_ERROR_ACTION";
	public static final String STORE_GROUP_SET_ACTION = "com.altario.s2g.STORE_GROUP_SET_ACTION";
	public static final String STORE_GROUP_ERROR_ACTION = "com.altario.s2g.STORE_GROUP_ERROR_ACTION";

	// Listener names used by the screens for the broadcasts above
	// ShoppingMenuFragment, StoreInformationFragment
	public static final String ENTRY_POINTS_LOADED = SERVICES_ENTRY_LOADED;
	/**
	 * ENTRY_POINTS_LOADED and ENTRY_POINTS_SUCCESS are both SERVICES_ENTRY_LOADED, and this pair
	 * are both SERVICES_ENTRY_FAILED, so either name matches the same broadcast.
	 */
	public static final String ENTRY_POINTS_ERROR = SERVICES_ENTRY_FAILED;
	public static final String ENTRY_POINTS_SUCCESS = SERVICES_ENTRY_LOADED;
	public static final String ENTRY_POINTS_FAILURE = SERVICES_ENTRY_FAILED;
	/**
	 * The cart summary action also stands behind CART_SUMMARY_UPDATED_ACTION, CART_UPDATED and
	 * INTENT_GETCART below.
	 */
	public static final String CART_SUMMARY_LOADED = ACTION_CART_SUMMARY_LOADED;
	public static final String CART_SUMMARY_ERROR = ACTION_CART_SUMMARY_ERROR;
	/**
	 * Set to the cart product details actions, not to PRODUCT_DETAILS_LOADED or
	 * PRODUCT_DETAILS_FAILED.
	 */
	public static final String PRODUCT_SKU_LOADED = CART_PRODUCT_DETAILS_LOADED;
	public static final String PRODUCT_SKU_ERROR = CART_PRODUCT_DETAILS_FAILED;
	/**
	 * The success and failure of saving checkout details.
	 */
	public static final String CHECKOUT_DETAILS_SUCCESS = CHECKOUT_SAVED;
	public static final String CHECKOUT_DETAILS_FAILURE = CHECKOUT_SAVE_FAILED;
	/**
	 * The fulfillment options load reaches listeners under these names.
	 */
	public static final String DELIVERY_RANGE_SUCCESS = FULFILLMENT_LOADED;
	public static final String DELIVERY_RANGE_FAILURE = FULFILLMENT_FAILED;
	// SessionSignInFragmentFragment, ForgotPasswordFragment
	public static final String ACTION_AUTHENTICATION_SUCCESS = AUTHENTICATION_SUCCEEDED;
	public static final String ACTION_AUTHENTICATION_ERROR = AUTHENTICATION_FAILED;
	/**
	 * Both recover password names resolve to the store group actions, so a receiver under either
	 * name fires on any STORE_GROUP_SET_ACTION or STORE_GROUP_ERROR_ACTION broadcast.
	 */
	public static final String RECOVER_PASSWORD_SUCCESS_ACTION = STORE_GROUP_SET_ACTION;
	public static final String RECOVER_PASSWORD_ERROR_ACTION = STORE_GROUP_ERROR_ACTION;
	// S2GSlideMainActivity
	public static final String CART_SUMMARY_UPDATED_ACTION = ACTION_CART_SUMMARY_LOADED;
	/**
	 * CART_UPDATED_ACTION is the full cart load, while CART_UPDATED further down is the cart
	 * summary load, so the two names match different broadcasts.
	 */
	public static final String CART_UPDATED_ACTION = ACTION_CART_LOADED;
	/**
	 * Its own string, so it matches none of the manager actions above.
	 */
	public static final String DATA_REFRESH_ACTION = "com.altario.s2g.DATA_REFRESH_ACTION";
	// CategoriesBrowse
	public static final String ACTION_UPDATE = CATEGORIES_LOADED;
	public static final String ACTION_ERROR = CATEGORIES_FAILED;
	// ProductListing, ProductSearch
	public static final String PRODUCTS_RETRIEVED = PRODUCTS_LOADED;
	public static final String PRODUCTS_ERROR = PRODUCTS_FAILED;
	/**
	 * Equal to INTENT_GETCART and CART_SUMMARY_LOADED, not to CART_UPDATED_ACTION.
	 */
	public static final String CART_UPDATED = ACTION_CART_SUMMARY_LOADED;
	public static final String PRODUCTS_RETRIEVED_ACTION = PRODUCTS_LOADED;
	public static final String PRODUCTS_ERROR_ACTION = PRODUCTS_FAILED;
	/**
	 * Suggestions have a single action with no failure counterpart.
	 */
	public static final String SUGGESTIONS_RETRIEVED_ACTION = PRODUCT_SUGGESTIONS_UPDATED;
	// ProductDetailsFragmentActivity
	public static final String INTENT_ACTION_RETRIEVE = PRODUCTS_LOADED;
	public static final String INTENT_ACTION_RETRIEVE_ERROR = PRODUCTS_FAILED;
	public static final String INTENT_GETCART = ACTION_CART_SUMMARY_LOADED;
	// ProductDetailsFragment
	public static final String BROADCAST_CART_ADDED = ACTION_PRODUCT_ADDED;
	public static final String BROADCAST_CART_ERROR = ACTION_PRODUCT_ADD_ERROR;
	public static final String BROADCAST_CART_REMOVED = ACTION_PRODUCT_DELETED;
	/**
	 * The plain product details actions; cart detail lookups use PRODUCT_SKU_LOADED instead.
	 */
	public static final String BROADCAST_PRODUCT_UPDATED = PRODUCT_DETAILS_LOADED;
	public static final String BROADCAST_PRODUCT_ERROR = PRODUCT_DETAILS_FAILED;
	public static final String BROADCAST_NUTRITION_LOADED = PRODUCT_NUTRITION_LOADED;
	public static final String BROADCAST_NUTRITION_ERROR = PRODUCT_NUTRITION_FAILED;
	/**
	 * A quantity change is reported as a cart product update.
	 */
	public static final String BROADCAST_QUANTITY_UPDATED = ACTION_PRODUCT_UPDATED;
	public static final String BROADCAST_QUANTITY_ERROR = ACTION_PRODUCT_UPDATE_ERROR;
	// AddressActivity
	public static final String ACTION_ADDRESS_ADDED = ADDRESS_SAVED_ACTION;
	public static final String ACTION_ADDRESS_ADD_FAILED = ADDRESS_SAVE_ERROR_ACTION;
	// CheckoutOrderReview: placing the order is OrderManager.updateOrder
	public static final String ORDER_PLACED = ORDER_UPDATED;
	public static final String ORDER_PLACE_FAILED = ORDER_UPDATE_FAILED;
}
