package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Delegate interface that implements responses for handling the user authentication
 * Allows a view controller or others to respond to specific events when they're triggered
 *
 */
public interface UserAuthenticationDelegate {

    /**
     * Event triggered upon authentication success
     */
    void onAuthenticationSucceeded();

    /**
     * Event triggered upon authentication failure
     */
    void onAuthenticationFailed(UserError authenticationState, ErrorMessage errorMessage);
}
