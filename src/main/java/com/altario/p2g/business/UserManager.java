/*
 * Holds one shared instance that owns the signed-in user, the club list and a password, and
 * reaches the user web service through asynchronous completion handlers. Sign-in, account creation
 * and sign-up all pass their responses to handleAuthResponse, which stores the session
 * identifiers, logs a signed-in event and reports to the delegate; social sign-in maps its own
 * error codes. retrieveUser and updateUser refresh the cached user, and cacheUser and saveUser
 * copy its fields into shared preferences that updateUser later reads back. Clubs are first loaded
 * as configuration and can then be replaced by the user's own list, which putClubs sends back.
 * signOut clears preferences and list caches but restores the selected store.
 */
package com.altario.p2g.business;

import android.content.SharedPreferences;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.p2g.business.callbacks.ClubsPutDelegate;
import com.altario.p2g.business.callbacks.EmailCampaignsDelegate;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;
import com.altario.p2g.gui.misc.SocialSignOnActionEnum;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Singleton holding the current user, the club list and a password. It mirrors user fields
 * into the app's shared preferences.
 */
public class UserManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UserManager instance;
    /**
     * Preferences obtained once when the singleton is built; every user key this class reads or
     * writes goes through this object, except the full clear in signOut.
     */
    private final SharedPreferences prefs = DataUtils
            .getAppPreferences();
    /**
     * Set only by setPassword and copied onto each user that retrieveUser receives.
     */
    String password;
    /**
     * Null until retrieveUser or cacheUser runs; updateUser dereferences it, so one of those must
     * have run before it is called.
     */
    User user;
    /**
     * Filled by fetchClubs and replaced by syncClubs; syncClubs and putClubs send whatever list is
     * held at the time of the call.
     */
    List<Club> clubs;

    private UserManager() {

    }

    public static UserManager getInstance() {
        if (instance == null)
            instance = new UserManager();

        return instance;
    }

    /**
     * Method to sign in with a social account
     *
     * @param delegate  Used to return response to the caller after the async
     *                  task is completed.
     * @param user      User object to sign in
     * @param socialUser SocialUser of the social account
     */
    public void socialSignIn(final UserAuthenticationDelegate delegate, User user, final SocialUser socialUser) {

        // The email is written before the request; a failure calls signOut, which clears
        // preferences, so this value only survives a successful sign-in.
        prefs.edit().putString("UserEmail", user.getEmail()).apply();
        // The store number comes from the selected store's getStoreId value and is null when no store
        // is selected.
        String storeNo =
                StoreManager.getInstance().getSelectedStore() != null ?
                        StoreManager.getInstance().getSelectedStore().getStoreId() : null;

        WSManagerUserApi.getInstance().registerUser(user, storeNo, socialUser, new WSCompletionHandler() {

            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {

                if (errorMessage == null) {
                    User userResponse = (User) object;
                    // Stores the guid and external guid, then reloads the selected store when one
                    // exists.
                    saveUserSession(userResponse);
                    refreshStore();

                    // Only the event id is sent here, unlike handleAuthResponse, which also adds
                    // the chain id and the user guid.
                    Logger.getInstance().logEventMap(
                            new HashMap<String, Object>() {
                                {
                                    put("KeyEventId", LoggerEventId.LOTAME_SIGNED_IN);
                                }
                            }
                    );

                    delegate.onAuthenticationSucceeded();
                } else {
                    // Any error signs out first, wiping preferences, including the email saved
                    // above, before the delegate hears about the failure.
                    signOut();
                    String message;
                    // The service codes 10210, 10220 and 10290 are replaced by a new ErrorMessage
                    // whose code is the ordinal of a SocialSignOnActionEnum constant and whose
                    // message is empty, so callers compare against the enum ordinal rather than
                    // the service code.
                    switch (errorMessage.getCode()) {
                        case 404:
                            delegate.onAuthenticationFailed(null, errorMessage);
                            message = String.format(Locale.ENGLISH, "%d Conflict", errorMessage.getCode());
                            break;
                        case 400:
                            // A bad request may still return a User; when it carries error text,
                            // the delegate gets that text instead of the ErrorMessage, and the
                            // session ids are saved from it even though signOut ran just before.
                            User userError = (User) object;
                            if (userError != null) {
                                saveUserSession(userError);

                                if (userError.getError() != null) {
                                    delegate.onAuthenticationFailed(userError.getError(), null);
                                } else {
                                    delegate.onAuthenticationFailed(null, errorMessage);
                                }
                            } else {
                                delegate.onAuthenticationFailed(null, errorMessage);
                            }
                            message = String.format(Locale.ENGLISH, "%d Bad request", errorMessage.getCode());
                            break;
                        case 409:
                            delegate.onAuthenticationFailed(null, errorMessage);
                            message = String.format(Locale.ENGLISH, "%d Conflict", errorMessage.getCode());
                            break;
                        case 10210:
                            errorMessage = new ErrorMessage(SocialSignOnActionEnum.ERROR_BAD_TOKEN.ordinal(), "");
                            delegate.onAuthenticationFailed(null, errorMessage);
                            message = SocialSignOnActionEnum.ERROR_BAD_TOKEN.toString();
                            break;
                        case 10220:
                            errorMessage = new ErrorMessage(SocialSignOnActionEnum.ERROR_DIFFERENT_ACCOUNT.ordinal(), "");
                            delegate.onAuthenticationFailed(null, errorMessage);
                            message = SocialSignOnActionEnum.ERROR_DIFFERENT_ACCOUNT.toString();
                            break;
                        case 10290:
                            errorMessage = new ErrorMessage(SocialSignOnActionEnum.ERROR_UNKNOWN.ordinal(), "");
                            delegate.onAuthenticationFailed(null, errorMessage);
                            message = SocialSignOnActionEnum.ERROR_UNKNOWN.toString();
                            break;
                        // Any other code reaches the delegate with the original ErrorMessage
                        // untouched, while only the log line reads as a connection failure.
                        default:
                            message = "No Internet connection";
                            delegate.onAuthenticationFailed(null, errorMessage);
                            break;
                    }

                    // Exactly one error log entry is written per failed attempt, after the
                    // delegate has been called.
                    Logger.getInstance().logError(message);
                }

            }
        });
    }

    /**
     * Create user
     */
    public void createAccount(User user, final UserAuthenticationDelegate delegate) {
        // Responses are handled exactly like a password sign-in, so a new account is signed in on
        // success.
        WSManagerUserApi.getInstance().putCredentials(user, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                handleAuthResponse(object, errorMessage, delegate);
            }
        });
    }

    /**
     * Method to sign in using Username and Password
     *
     */
    public void signIn(String email, String password, final UserAuthenticationDelegate delegate) {

        // Email and password go to the service unchanged; the shared handler decides success by
        // the absence of an ErrorMessage.
        WSManagerUserApi.getInstance().authenticateExternal(email, password, new WSCompletionHandler() {

            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                handleAuthResponse(object, errorMessage, delegate);
            }
        });

    }

    /**
     * Method to sign up a user with the given details
     */
    public void signUp(String firstName, String lastName, String token, String dob, final UserAuthenticationDelegate delegate) {
        // The dob string is passed on as given, with no formatting applied here.
        WSManagerUserApi.getInstance().authenticateWithCredentials(firstName, lastName, token, dob,
                new WSCompletionHandler() {
                    @Override
                    public void onComplete(Object object, ErrorMessage errorMessage) {
                        handleAuthResponse(object, errorMessage, delegate);
                    }
                });
    }

    /**
     * Method to retrieve user info from the webservice.
     */
    public void retrieveUser(final UserRetrieveDelegate delegate) {
        WSManagerUserApi.getInstance().getUser(new WSCompletionHandler() {

            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                // Success is judged by a non-null response object rather than by the ErrorMessage.
                if (object != null) {
                    user = (User) object;
                    // The password set through setPassword is copied onto every retrieved user
                    // before caching. It is null until setPassword is called.
                    user.setPassword(password);
                    cacheUser(user);
                    // The delegate may be null: updateUser and putClubs call this with null only
                    // to refresh the cached user in the background.
                    if (delegate != null) {
                        delegate.onUserRetrievedWithSuccess(user);
                    }
                } else {
                    if (delegate != null) {
                        delegate.onUserRetrievedWithError();
                    }
                }
            }
        });
    }

    /**
     * Method to update the user info via the webservice.
     */
    public void updateUser(final UserUpdateDelegate delegate) {
        // Fields are refilled from preferences before sending. "UserGuid" holds the value
        // saveUserSession stored from getGuid, so the two must stay paired.
        user.setGuid(prefs.getString("UserGuid", null));
        user.setEmail(prefs.getString("UserEmail", null));
        // Null when no store is selected, so the update is sent without a store id.
        String storeId =
                StoreManager.getInstance().getSelectedStore() != null ? StoreManager.getInstance().getSelectedStore().getStoreId() : null;

        // The retailer's CountryCode configuration property travels with every update.
        WSManagerUserApi.getInstance().updateUser(user,
                ConfigurationManager.getInstance().getRetailerProperty("CountryCode"), storeId,
                new WSCompletionHandler() {
                    @Override
                    public void onComplete(Object object, ErrorMessage errorMessage) {
                        // cacheUser stores the returned user at once; the retrieveUser started
                        // just before completes later and replaces the user field and preferences
                        // again with the server's copy.
                        if (object != null) {
                            retrieveUser(null);
                            cacheUser((User) object);
                            delegate.onUserUpdatedWithSuccess();
                        } else {
                            // The delegate receives only the message text of the ErrorMessage.
                            delegate.onUserUpdatedWithError(errorMessage.getMessage());
                        }
                    }
                });
    }

    /**
     * Method to fetch clubs, optionally followed by syncing the user's clubs
     */
    public void fetchClubs(final ClubsGetDelegate delegate, final boolean refresh) {
        // The first call loads the club configuration; its result becomes the held list whatever
        // the refresh flag is.
        WSManagerUserApi.getInstance().getClubsConfiguration(new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                if (errorMessage == null) {
                    clubs = (List<Club>) object;

                    // When refresh is true, syncClubs sends this configuration list and replaces
                    // it with the user's clubs, and the delegate is notified once, after that
                    // second call. If the second call fails, clubs keeps the configuration list.
                    if(refresh){
                        syncClubs(delegate);
                    } else {
                        delegate.handleGetClubsSuccess();
                    }

                } else {
                    delegate.handleGetClubsError(errorMessage);
                }
            }
        });
    }

    /**
     * Method to fetch the current user's clubs
     */
    public void syncClubs(final ClubsGetDelegate delegate) {
        // Expects fetchClubs to have filled clubs, since the held list is what gets sent.
        WSManagerUserApi.getInstance().getClubsForUser(clubs, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                if (errorMessage == null) {
                    clubs = (List<Club>) object;
                    delegate.handleGetClubsSuccess();
                } else {
                    delegate.handleGetClubsError(errorMessage);
                }
            }
        });
    }

    public void fetchEmailCampaigns(final EmailCampaignsDelegate delegate) {
        WSManagerUserApi.getInstance().getEmailCampaigns(new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                if(errorMessage == null){
                    // The response object is passed on as a raw ArrayList with no element check.
                    delegate.onEmailCampaignsRetrieved((ArrayList) object);
                } else {
                    delegate.onEmailCampaignsError();
                }
            }
        });
    }

    /**
     * Method to update the user clubs values via the webservice.
     */
    public void putClubs(final ClubsPutDelegate delegate) {
        // Sends the held list as it currently stands, including any changes callers made through
        // getClubs.
        WSManagerUserApi.getInstance().putClubs(clubs, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                if(errorMessage == null){
                    // On success the user is re-fetched in the background so cached fields reflect
                    // the new club values.
                    retrieveUser(null);
                    delegate.onClubsUpdated();
                } else {
                    // On failure the raw response object is handed to the delegate along with the
                    // error.
                    delegate.onClubsUpdateFailed(object, errorMessage);
                }
            }
        });
    }

    /**
     * Method to log out the user from the app.
     */
    public void signOut() {

        // The store is read before preferences are cleared so it can be put back afterwards.
        Store selectedStore = StoreManager.getInstance().getSelectedStore();
        DataUtils.getAppPreferences().edit().clear().apply();

        //clear list cache
        ShoppingListManager.getInstance().clearCache();

        // A second clear through DataUtils, run after the shopping list cache has been dropped.
        DataUtils.clearPreferences();
        // Restoring the store keeps the store choice across sign-outs even though all other user
        // data is gone.
        StoreManager.getInstance().setSelectedStore(selectedStore);

        TuneLogger.clearUserIds();

        // Written after the clears so that this flag is the one value that survives.
        prefs.edit().putBoolean("SignInAlertShown", true).apply();
        prefs.edit().remove("SocialSignInProvider");
    }

    /**
     * Check whether Facebook Sign in should be enabled
     * @return boolean, true if the Facebook sign in position property is positive
     */
    public boolean isFacebookSignInEnabled() {
        // True only when the configured position property is positive.
        return ConfigurationManager.getInstance().isAppPropertyPositive("FacebookSignInPosition");
    }

    /**
     * Accessor for the user object
     * @return user object
     */
    public User getUser() {
        // Null before any retrieve or cache; the returned object is the live cached instance.
        return user;
    }

    /**
     * Set the password that is applied to the user when it is retrieved.
     * @param password
     */
    public void setPassword(String password){
        // Affects only users retrieved later; the user already cached keeps its password.
        this.password = password;
    }

    /**
     * Accessor for the clubs list
     * @return clubs getter
     */
    public List<Club> getClubs() {
        // Null before fetchClubs succeeds; otherwise it holds either the configuration list or the
        // user's list, depending on the last call that succeeded.
        return clubs;
    }

    /**
     * Accessor for the suggestions stored in the application database
     * @return list of suggestions
     */
    public List<CharSequence> getSuggestions() {
        // The suggestions are the states list kept in the application database.
        return ApplicationDatabaseAdapter.getInstance().getStates();
    }

    /**
     * Helper method to refresh the selected store object
     */
    final void refreshStore() {
        // No refresh is attempted when no store is selected.
        if (StoreManager.getInstance().getSelectedStore() != null) {
            StoreManager.getInstance().refreshSelectedStore();
        }
    }

    /**
     * Method to save user session into disk cache. It also configures the
     * logger features.
     *
     * @param user
     */
    final void saveUserSession(User user) {

        // Blank ids are skipped, so a value stored earlier stays in place rather than being
        // overwritten.
        if (!DataUtils.isBlank(user.getGuid())) {
            prefs.edit()
                    .putString("UserGuid", user.getGuid())
                    .apply();
        }

        // user external guid
        if (!DataUtils.isBlank(user.getExternalGuid())) {
            prefs.edit()
                    .putString("UserExternalGuid",
                            user.getExternalGuid()).apply();
        }

        // The logger is reconfigured from the full configuration map; any exception is printed and
        // swallowed so authentication still completes.
        try {
            LoggerUtils.getInstance(DataUtils.getAppContext()).configure(
                    ConfigurationManager.getInstance().toMap());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Method to save user info into disk cache.
     *
     * @param user
     */
    final void cacheUser(User user) {
        // The field is updated first, so getUser returns the new user even before the preferences
        // are written.
        this.user = user;
        // saveUser uses its own editor and applies before this one, so the identity fields are
        // written ahead of the address fields.
        SharedPreferences.Editor editor = prefs.edit();
        saveUser(user);
        putIfNotNull(editor, "UserPhone", user.getHomePhone());
        putIfNotNull(editor, "UserAddress", user.getAddress1());
        putIfNotNull(editor, "UserState", user.getState());
        putIfNotNull(editor, "UserCity", user.getCity());
        // The opt-in flag becomes "true" or "false", never null, so this key is written on every
        // call.
        putIfNotNull(editor, "UserTerms",
                Boolean.toString(user.getOptIn()));
        // StoreId is written only when the user has a preferred store, no store is selected and no
        // StoreId is stored yet, so it never overrides an existing choice.
        if (!DataUtils.isBlank(user.getPreferredStoreId())
                && StoreManager.getInstance().getSelectedStore() == null
                && DataUtils.isBlank(prefs.getString("StoreId", ""))) {
            putIfNotNull(editor, "StoreId", user.getPreferredStoreId());
        }
        if (!DataUtils.isBlank(user.getExternalGuid())) {
            putIfNotNull(editor, "UserExternalGuid",
                    user.getExternalGuid());
        }
        // The timestamp uses a 12-hour clock with an AM/PM marker and the device's current time
        // zone.
        putIfNotNull(editor, "LastUserRetrievalDate", DateFormatUtils
                .formatDateInTimeZone(Calendar.getInstance().getTime(), "MM/dd/yyyy hh:mm a", Calendar
                        .getInstance().getTimeZone().getID()));
        editor.apply();
    }

    /**
     * Writes the identity fields shared by sign-in and retrieval; fields that are null keep their
     * previous stored values.
     */
    public void saveUser(final User user) {
        SharedPreferences.Editor editor = prefs.edit();
        putIfNotNull(editor, "UserEmail", user.getEmail());
        putIfNotNull(editor, "UserZipcode", user.getZipCode());
        putIfNotNull(editor, "UserFirstName", user.getFirstName());
        putIfNotNull(editor, "UserLastName", user.getLastName());
        putIfNotNull(editor, "UserFSN", user.getFsn());
        editor.apply();
    }

    /**
     * A convenient method to put a value into sharedprefs for not null values
     *
     * @param editor
     * @param key
     * @param value
     */
    private void putIfNotNull(SharedPreferences.Editor editor, String key,
                              String value) {
        // Only null is skipped; an empty string is stored as given.
        if (value != null) {
            editor.putString(key, value);
        }
    }

    /**
     * Shared completion path for password sign-in, account creation and sign-up.
     */
    private void handleAuthResponse(Object object, ErrorMessage errorMessage, UserAuthenticationDelegate delegate){

        // Cast before the error check; on an error the response may be null, and the branches
        // below handle that.
        User userResponse = (User) object;
        String message;
        if (errorMessage == null) {
            saveUserSession(userResponse);
            // A blank email leaves the previously stored email unchanged.
            if (!DataUtils.isBlank(userResponse.getEmail())) {
                prefs.edit()
                        .putString("UserEmail", userResponse.getEmail()).apply();
            }


            // Copied to a final local so the anonymous map initializer below can read it.
            final String lotameUserId = userResponse.getGuid();
            Logger.getInstance().logEventMap(
                    new HashMap<String, Object>() {
                        {
                            put("KeyEventId", LoggerEventId.LOTAME_SIGNED_IN);
                            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
                            put("KeyLotameUserId", lotameUserId);
                        }
                    }
            );

            delegate.onAuthenticationSucceeded();
        } else {

            // 400 always goes to handleAuthError, and 404 does so only when a user came back; a
            // 404 without a user falls through to the default branch.
            switch (errorMessage.getCode()) {
                case 400:
                    handleAuthError(userResponse, errorMessage, delegate);
                    message = String.format(Locale.getDefault(), "%d Bad request", errorMessage.getCode());
                    break;
                case 404:
                    if (userResponse != null) {
                        handleAuthError(userResponse, errorMessage, delegate);
                        message = String.format(Locale.getDefault(), "%d Conflict", errorMessage.getCode());
                        break;
                    }
                    // without a user the not found response is handled like any other error
                default:
                    message = "No Internet connection";
                    // The ErrorMessage is rewritten in place, so any unmapped code, for example
                    // 500, reaches the delegate as code -1 with the no-connection text.
                    errorMessage.setCode(-1);
                    errorMessage.setMessage("No Internet connection");
                    delegate.onAuthenticationFailed(null, errorMessage);
                    break;
            }

            Logger.getInstance().logError(message);
        }
    }

    /**
     * Prefers the error text carried on the returned user over the ErrorMessage and saves the
     * session ids from that user before reporting the failure.
     */
    private void handleAuthError(User userResponse, ErrorMessage errorMessage, UserAuthenticationDelegate delegate) {
        if (userResponse != null) {
            saveUserSession(userResponse);

            if (userResponse.getError() != null) {
                delegate.onAuthenticationFailed(userResponse.getError(), null);
            } else {
                delegate.onAuthenticationFailed(null, errorMessage);
            }
        } else {
            delegate.onAuthenticationFailed(null, errorMessage);
        }
    }
}
