package com.altario.p2g.business.callbacks;

/**
 * Delegate interface that implements responses for handling email
 * Allows a view controller to respond to specific events when they're triggered
 * To use, implement this interface on the ViewController/DialogFragment/etc...
 *
 */
public interface EmailDelegate {

    /**
     * Event triggered when items have been retrieved
     */
    void onItemsRetrieved();

    /**
     * Event triggered when an error occurred during email process
     */
    void onEmailFailed();
}
