package com.altario.scan.callback;

/**
 * The scanner's host provides the session that product lookups run under: asked through
 * requestAnonymousToken, it hands the token back with BarCodeScannerFragment.setAuthorization.
 */
public interface AuthorizationSessionTokenDelegate {
    void requestAnonymousToken();

    void onAnonymousTokenReceived(String secret, String token);
}
