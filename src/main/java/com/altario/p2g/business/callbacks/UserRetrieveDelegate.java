package com.altario.p2g.business.callbacks;

import com.altario.CircularData.p2g.data.User;

/**
 * User retrieval callbacks. Success hands over the retrieved User; failure carries nothing.
 */
public interface UserRetrieveDelegate {
    void onUserRetrievedWithSuccess(User user);
    void onUserRetrievedWithError();
}
