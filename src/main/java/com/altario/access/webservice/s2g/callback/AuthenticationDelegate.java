package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * Base of the s2g delegates. MainJSONParser reports a 403 here, with the error parsed from the
 * body (null when it has no Text).
 */
public interface AuthenticationDelegate {
    void onServiceError(ErrorMessage errorMessage, int position);
}
