package com.altario.p2g.business.callbacks;

/**
 * User update callbacks. Failure hands over the service's error message.
 */
public interface UserUpdateDelegate {
    void onUserUpdatedWithSuccess();
    void onUserUpdatedWithError(String errorMessage);
}
