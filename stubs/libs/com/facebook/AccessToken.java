// Stand-in for the Facebook SDK's AccessToken: a token of the local account (see LocalAccount).
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    final LocalAccount account;

    AccessToken(String token, LocalAccount account) {
        this.token = token;
        this.account = account;
    }

    /** Null when nobody is logged in. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
