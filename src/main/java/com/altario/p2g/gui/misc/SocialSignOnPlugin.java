package com.altario.p2g.gui.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.altario.CircularData.p2g.data.SocialUser;

/**
 * A sign in provider (Facebook ...) offered on the authentication screens.
 * @see com.altario.p2g.gui.misc.FacebookSignOnPlugin
 */
public interface SocialSignOnPlugin {

    /**
     * Told when the provider's login succeeded and its user is known.
     */
    interface SocialLoginListener {
        void onLoginSuccess(SocialUser user);
    }

    /**
     * Told the address of the signed in user's picture.
     */
    interface ProfilePictureListener {
        void onProfilePictureLoaded(Uri uri);
    }

    void initialize();

    void logOut();

    String getAccessToken();

    View createLoginButton(Fragment fragment, SocialLoginListener listener);

    void loadProfilePicture(Context context, ProfilePictureListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The provider's name, as set on the SocialUser after login.
     */
    String getName();

    String getDisplayName();
}
