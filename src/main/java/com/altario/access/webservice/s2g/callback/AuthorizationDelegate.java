package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.Map;

/**
 * Session token requests (AuthorizationParser) and the authentication of an existing token
 * (AuthenticateUserParser). The three flags pass back unchanged from the parser's constructor.
 */
public interface AuthorizationDelegate extends AuthenticationDelegate {
    void onAuthorizationToken(Map<String, String> tokenMap, boolean retry, boolean secure, boolean remember, ErrorMessage errorMessage, int position);

    void onUserAuthenticated(ErrorMessage errorMessage, int position);
}
