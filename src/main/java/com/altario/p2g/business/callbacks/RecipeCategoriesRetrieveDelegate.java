package com.altario.p2g.business.callbacks;

/**
 * A class implementing this and another delegate with onItemsRetrieved gets one shared method for
 * both.
 */
public interface RecipeCategoriesRetrieveDelegate {

    /**
     * Event triggered when categories have been retrieved from the service successfully.
     * The view can then repopulate itself with the new data
     */
    void onItemsRetrieved();

    /**
     * Event triggered when categories fail to be retrieved from the service
     */
    void onRecipeCategoriesError();
}
