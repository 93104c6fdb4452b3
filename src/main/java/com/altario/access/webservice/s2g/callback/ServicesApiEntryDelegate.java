package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.HashMap;

/**
 * Callback of the services entry request: the link relation to URL map, null on failure.
 */
public interface ServicesApiEntryDelegate extends AuthenticationDelegate {
    void onServicesEntryResult(HashMap<String, String> urlMap, ErrorMessage errorMessage, int position);
}
