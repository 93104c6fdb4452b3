package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Club enrollment update callbacks. A failure hands over the service's reply and the error.
 */
public interface ClubsPutDelegate {
    void onClubsUpdated();
    void onClubsUpdateFailed(Object result, ErrorMessage errorMessage);
}
