// Stand-in for the Facebook SDK's Profile: the logged-in local account's profile (see LocalAccount).
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile current;

    private final String id;

    private Profile(String id) {
        this.id = id;
    }

    /** Null until a profile was fetched for a logged-in account. */
    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** The local account is at hand, so its profile is set at once; with nobody logged in it is cleared. */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        setCurrentProfile(token == null ? null : new Profile(token.account.getId()));
    }

    public String getId() {
        return id;
    }

    /** The local account has no picture: null, which image loaders take as "nothing to load". */
    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
