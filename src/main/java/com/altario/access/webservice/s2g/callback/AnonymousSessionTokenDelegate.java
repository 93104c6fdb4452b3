/*
 * Callback that receives a map of session tokens or an ErrorMessage.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.Map;

public interface AnonymousSessionTokenDelegate {
    void onSessionToken(Map<String, String> authTokens, ErrorMessage errorMessage);
}
