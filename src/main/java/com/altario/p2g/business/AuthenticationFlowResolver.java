package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.CircularData.p2g.data.User;

/**
 * Defines the contract to be implemented by an authentication flow resolver.
 * An authentication flow resolver has to make sure the UI is notified in case of authentication success or failure. It also notifies the UI
 * whether the store needs to display additional screens such as the Join Clubs screen.
 *
 */
public interface AuthenticationFlowResolver {
    /**
     * socialUser may be null. The implementation then treats the call as a plain account
     * registration.
     */
    public void resolveUserRegistration(User user, SocialUser socialUser);

    public void resolveUserSignIn(User user);

    public void resolveSocialSignIn(SocialUser socialUser);

    /**
     * The implementation passes the second argument to linkSocialAccount as the account password,
     * with a null provider token.
     */
    public void resolveSocialSignInWithProvider(SocialUser socialUser, String providerToken);

    public void linkSocialAccount(SocialUser socialUser, String accessToken, String accountPassword);

    public void resolveSignIn();
}
