/*
 * Callbacks that report whether a token POST succeeded, or that it failed, with a retry flag and
 * an error.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

public interface AuthorizationTokenPOSTDelegate {
    void onTokenPosted(Boolean success);

    void onTokenPostError(Boolean retry, ErrorMessage errorMessage);
}
