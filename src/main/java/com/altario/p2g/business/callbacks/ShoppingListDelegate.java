package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Delegate interface that implements responses for handling the shopping list
 * Allows a view controller to respond to specific events when they're triggered
 *
 */
public interface ShoppingListDelegate {

    /**
     * Event triggered when shopping list items have been retrieved from the Business Service
     */
    void onItemsRetrieved();

    /*
    * Event triggered when the shopping list items have failed to be retrieved from the Business Service
    *
    */
    void onShoppingListError(ErrorMessage errorMessage);
}
