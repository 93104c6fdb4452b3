package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Clubs callbacks. On success the clubs are held by UserManager.
 */
public interface ClubsGetDelegate {
    void handleGetClubsSuccess();
    void handleGetClubsError(ErrorMessage error);
}
