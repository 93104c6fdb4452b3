/*
 * Drives sign-in and registration for email and social accounts, from a UserManager request to a
 * SignInFlowEvent on the bus. Each of the five entry points starts the flow with a UserManager
 * method: socialSignIn, createAccount, signIn, signUp, or resolveSignIn's own second login. On
 * success the flow moves into retrieveUser, and on failure the error is mapped to an event. State
 * across steps is shared through app preferences: saveSocialProvider stores the provider under
 * SocialSignInProvider, and authenticateStoredCredentials reads it back to choose between a
 * credential login and an external-provider login. The instance holds only the three injected
 * collaborators.
 */
package com.altario.p2g.business;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;
import com.altario.p2g.gui.misc.SignInFlowEvent;
import com.altario.p2g.gui.misc.SocialSignOnActionEnum;
import com.altario.p2g.gui.misc.SocialSignOnPlugin;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.util.Bus;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.HashMap;

/**
 * Chains asynchronous steps: authenticate, save the provider, retrieve the user, load the
 * loyalty-card store if needed, then the shopping list, then resolveSignIn. Every outcome goes to
 * the UI as a SignInFlowEvent posted on the bus.
 */
public class AuthenticationFlowResolverImpl implements AuthenticationFlowResolver {
    final UserManager userManager;
    final Bus bus;
    /**
     * Looks up social sign-on plugins by provider name, both for logging and for obtaining a
     * provider token in authenticateStoredCredentials.
     */
    private final SingleSignOnPlugins ssoPlugins;

    public AuthenticationFlowResolverImpl(UserManager userManager, Bus bus, SingleSignOnPlugins ssoPlugins) {
        this.userManager = userManager;
        this.bus = bus;
        this.ssoPlugins = ssoPlugins;
    }

    @Override
    public void resolveUserRegistration(final User user, final SocialUser socialUser) {
        userManager.socialSignIn(new UserAuthenticationDelegate() {

            @Override
            public void onAuthenticationSucceeded() {
                // For a social registration the provider is remembered; for an email registration
                // the User's password is handed to UserManager instead.
                if (null != socialUser) {
                    saveSocialProvider(socialUser.getProvider());
                } else {
                    userManager.setPassword(user.getPassword());
                }
                // Passing true makes retrieveUser log a registration rather than track a login.
                retrieveUser(true, user, socialUser);
            }

            @Override
            public void onAuthenticationFailed(UserError error, ErrorMessage errorMessage) {
                handleAuthError(error, errorMessage);
            }
        }, user, socialUser);
    }

    @Override
    public void resolveUserSignIn(final User user) {
        // The password is set before the request starts and is not undone if authentication fails.
        userManager.setPassword(user.getPassword());
        userManager.createAccount(user, new UserAuthenticationDelegate() {

            @Override
            public void onAuthenticationSucceeded() {
                logSignInEvent(LoggerEventId.SIGN_IN, null, user.getEmail());
                retrieveUser(false, user, null);
            }

            @Override
            public void onAuthenticationFailed(UserError error, ErrorMessage errorMessage) {
                handleAuthError(error, errorMessage);
            }
        });
    }

    @Override
    public void resolveSocialSignIn(final SocialUser socialUser) {
        // Signs in with the provider's access token; the provider and Facebook id are saved only
        // on success.
        userManager.signIn(socialUser.getAccessToken(), socialUser.getProvider(), new UserAuthenticationDelegate() {

            @Override
            public void onAuthenticationSucceeded() {
                logSignInEvent(LoggerEventId.SIGN_IN, socialUser, null);
                saveSocialProvider(socialUser.getProvider());
                retrieveUser(false, null, socialUser);
                saveFacebookId(socialUser);
            }

            @Override
            public void onAuthenticationFailed(UserError error, ErrorMessage errorMessage) {
                // -1 matches no case below, so a missing error or a non-numeric code posts
                // ERROR_UNKNOWN.
                int errorCode = -1;
                if (null != error) {
                    try {
                        errorCode = Integer.parseInt(error.getCode());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // The three listed outcomes carry the SocialUser with the event; the default event
                // carries nothing.
                switch (errorCode) {
                    case 10410: //email matches
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_EMAILS_MATCH, socialUser));
                        break;
                    case 10420: //multiple accounts link options
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_OPTIONS, socialUser));
                        break;
                    case 10430: //bad or missing token
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_BAD_TOKEN, socialUser));
                        break;
                    default:
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_UNKNOWN));
                        break;
                }
            }
        });
    }

    @Override
    public void resolveSocialSignInWithProvider(SocialUser socialUser, String accountPassword) {
        // Forwards with a null provider token, so signUp receives only the access token, the
        // provider and the account password.
        linkSocialAccount(socialUser, null, accountPassword);
    }

    @Override
    public void linkSocialAccount(final SocialUser socialUser, final String providerToken, final String accountPassword) {
        userManager.signUp(socialUser.getAccessToken(), socialUser.getProvider(), providerToken, accountPassword, new UserAuthenticationDelegate() {

            @Override
            public void onAuthenticationSucceeded() {
                // providerToken goes into logSignInEvent's email argument, but because socialUser
                // is non-null there, that argument is ignored and the social user's email is
                // logged.
                logSignInEvent(LoggerEventId.ACCOUNT_LINKED, socialUser, providerToken);
                saveSocialProvider(socialUser.getProvider());
                retrieveUser(false, null, socialUser);
            }

            @Override
            public void onAuthenticationFailed(UserError error, ErrorMessage ere) {
                // -1 means there was no error object or its code was not numeric, and leads to
                // ERROR_UNKNOWN.
                int errorCode = -1;
                if (null != error) {
                    try {
                        errorCode = Integer.parseInt(error.getCode());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // 10430 maps to the same bad-token event as in resolveSocialSignIn, while 10340
                // and 10440 are handled only here.
                switch (errorCode) {
                    case 10340: //user credentials
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_PUT_CREDENTIALS));
                        break;
                    case 10430: //bad or missing token
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_BAD_TOKEN, socialUser));
                        break;
                    case 10440:
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_DIFFERENT_ACCOUNT, socialUser));
                        break;
                    default:
                        bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_UNKNOWN));
                        break;
                }
            }
        });
    }

    @Override
    public void resolveSignIn() {
        // Final step of every successful chain, reached through loadShoppingList. With no
        // AuthenticatedAuthorizationTokenURL configured, the flow ends at once with SUCCESS_LOGIN;
        // otherwise a second login is made first.
        if (DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("AuthenticatedAuthorizationTokenURL"))) {
            bus.post(new SignInFlowEvent(SocialSignOnActionEnum.SUCCESS_LOGIN));
        } else {
            authenticateStoredCredentials();
        }
    }

    protected void authenticateStoredCredentials() {
        // log authentication event
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
            {
                // The entries are put by an instance initializer block of an anonymous HashMap
                // subclass.
                put("KeyEventCategory", "Verify Password");
                put("KeyEventAction", "Sign In");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }
        });

        // Empty when no provider has been saved, which selects the credential login below.
        String socialProvider = DataUtils.getAppPreferences().getString("SocialSignInProvider", "");
        AuthorizationTokenPOSTDelegate authorizationTokenPOSTDelegate = new AuthorizationTokenPOSTDelegate() {

            @Override
            public void onTokenPosted(Boolean success) {
                // Success and error both go to proceedAfterStoreCheck, so a failed token post
                // still ends with the same opt-in check and login events.
                proceedAfterStoreCheck();
            }

            @Override
            public void onTokenPostError(Boolean error, ErrorMessage errorMessage) {
                proceedAfterStoreCheck();
            }
        };
        // The email comes from the UserEmail preference and the password from the user held by
        // UserManager.
        if (DataUtils.isBlank(socialProvider)) {
            //log in with credentials
            VolleyWebServiceManager.getInstance().loginWithCredentials(authorizationTokenPOSTDelegate, DataUtils.getAppPreferences().getString("UserEmail", ""), userManager.getUser().getPassword(), true);
        } else {
            // Relies on findPlugin returning a plugin for the saved provider name; the plugin is
            // initialized before its access token is read.
            SocialSignOnPlugin plugin = ssoPlugins.findPlugin(socialProvider);
            plugin.initialize();
            String externalToken = plugin.getAccessToken();
            VolleyWebServiceManager.getInstance().loginWithExternalProvider(authorizationTokenPOSTDelegate, externalToken, socialProvider, true);
        }
    }

    private void retrieveUser(final boolean isRegistration, final User user, final SocialUser socialUser) {
        userManager.retrieveUser(new UserRetrieveDelegate() {

            @Override
            public void onUserRetrievedWithSuccess(User user) {
                // Inside this callback, user is the retrieved User, which shadows the method's
                // parameter of the same name.
                if (isRegistration) {
                    logRegistration(socialUser, user);
                } else {
                    trackTuneUser(socialUser, user);
                }
                //which store to check
                if (StoreManager.getInstance().getSelectedStore() == null && !DataUtils.isBlank(user.getPreferredStoreId())) {
                    // Store details load only when no store is selected and the user has a
                    // preferred store id; for example, no selection with id 12 loads store 12
                    // first, while a selected store skips straight to the shopping list.
                    loadUserStore(user);
                } else {
                    loadShoppingList();
                }
            }

            @Override
            public void onUserRetrievedWithError() {
                bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_GET_USER));
            }

        });
    }

    private void handleAuthError(UserError error, ErrorMessage errorMessage) {
        // Without an ErrorMessage, the UserError must be present. A non-numeric code is sent as -1.
        if (null == errorMessage) {
            bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_PUT_CREDENTIALS, error.getDescription(), DataUtils.parseIntSafe(error.getCode())));
        } else {
            bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_PUT_CREDENTIALS, null, errorMessage.getCode()));
        }
    }

    /**
     * Both callbacks continue to the shopping list, so a store load error does not stop sign-in.
     */
    private void loadUserStore(User user) {
        StoreManager.getInstance().loadStoreDetails(
                user.getPreferredStoreId(),
                new StoreDetailsDelegate() {

                    @Override
                    public void onStoreDetailsRetrieved(Store store) {
                        loadShoppingList();
                    }

                    @Override
                    public void onStoreDetailsError() {
                        loadShoppingList();
                    }

                }
        );
    }

    /**
     * Either result of the shopping list fetch ends in resolveSignIn, so a fetch error does not
     * stop the flow.
     */
    final void loadShoppingList() {
        ShoppingListManager.getInstance().fetchShoppingList(new ShoppingListDelegate() {
            @Override
            public void onItemsRetrieved() {
                resolveSignIn();
            }

            @Override
            public void onShoppingListError(ErrorMessage errorMessage) {
                resolveSignIn();
            }
        });
    }

    final void proceedAfterStoreCheck() {
        // Example: a user who has not opted in, with P2G_MyMixxPosition set, is updated and then
        // gets SUCCESS_CHECK_CLUBS; an opted-in user, or any user when that property is blank,
        // gets SUCCESS_LOGIN.
        if (!userManager.getUser().getOptIn() && !DataUtils.isBlank(ConfigurationManager.getInstance()
                .getRetailerProperty("P2G_MyMixxPosition"))) {
            updateUser();
        } else {
            bus.post(new SignInFlowEvent(SocialSignOnActionEnum.SUCCESS_LOGIN));
        }
    }

    private void updateUser() {
        userManager.updateUser(new UserUpdateDelegate() {

            @Override
            public void onUserUpdatedWithSuccess() {
                // The event is posted before the refresh. The cast picks the retrieveUser overload
                // that takes a UserRetrieveDelegate, so the refresh runs with no callback.
                bus.post(new SignInFlowEvent(SocialSignOnActionEnum.SUCCESS_CHECK_CLUBS));
                userManager.retrieveUser((UserRetrieveDelegate) null);
            }

            @Override
            public void onUserUpdatedWithError(String error) {
                bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_UPDATE_USER, error));
            }
        });
    }


    private void saveSocialProvider(String socialProvider) {
        // SharedPreferences.apply writes to disk in the background, but later reads through the
        // same preferences see the new value at once.
        DataUtils.getAppPreferences().edit().putString("SocialSignInProvider", socialProvider).apply();
    }

    private void logRegistration(SocialUser socialUser, User user) {
        logSignInEvent(LoggerEventId.REGISTRATION, socialUser, user.getEmail());
        // Registration is recorded twice: to the app logger, and to TuneLogger with the user's
        // fsn.
        TuneLogger.trackRegistration(user.getFsn());
    }

    final void trackTuneUser(SocialUser socialUser, User user) {
        // A null SocialUser means an email login; otherwise the Facebook id is sent along with the
        // tracked login.
        if (null == socialUser) {
            TuneLogger.trackLogin(user.getFsn());
        } else {
            TuneLogger.trackFacebookLogin(user.getFsn(), socialUser.getFacebookId());
        }
    }

    private void logSignInEvent(LoggerEventId eventId, SocialUser socialUser, String userEmail) {
        // Builds tag-wrapped Email, ExternalAuthProvider and ExternalId fields. For email users
        // the last two stay empty; for social users the email comes from the SocialUser and
        // userEmail is ignored.
        StringBuffer message = new StringBuffer();
        String email = new String("");
        String externalAuthProvider = new String("");
        String externalId = new String("");

        if (null != socialUser) {
            email = socialUser.getEmail();
            externalAuthProvider = socialUser.getProvider();
            SocialSignOnPlugin plugin = ssoPlugins.findPlugin(socialUser.getProvider());
            plugin.initialize();
            externalId = socialUser.getFacebookId();
        } else {
            email = userEmail;
        }

        message.append("<Email>").append(email).append("</Email>");
        message.append("<ExternalAuthProvider>").append(externalAuthProvider).append("</ExternalAuthProvider>");
        message.append("<ExternalId>").append(externalId).append("</ExternalId>");

        Logger.getInstance().logInfo(eventId, message.toString());
    }

    private void saveFacebookId(SocialUser socialUser) {
        // Written only from resolveSocialSignIn, after a successful social sign-in.
        DataUtils.getAppPreferences().edit().putString("UserFacebookId", socialUser.getFacebookId()).apply();
    }
}
