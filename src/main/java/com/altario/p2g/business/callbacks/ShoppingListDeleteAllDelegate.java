package com.altario.p2g.business.callbacks;

/**
 * Told when deleting every item of the shopping list has finished, whether or not the service
 * call succeeded.
 */
public interface ShoppingListDeleteAllDelegate {
    void onDeleteAllFinished();
}
