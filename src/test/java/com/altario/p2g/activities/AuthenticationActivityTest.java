/*
 * Walks the sign-in flows from the home screen against a local server started fresh for each test.
 * openSignIn accepts the first-run pitch and follows into AuthenticationActivity, and
 * openEmailSignIn goes on to the e-mail form. Fields are filled either by id (type) or, on the
 * registration form, by hint through a recursive search (fill). Success is judged by
 * assertSignedInHome, which expects home again with "Sign Out" in the drawer, together with a
 * stored UserEmail and a non-blank authorization token where the test checks them.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.Lists;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Sign in with e-mail and password, Facebook sign-in and linking, register, forgot password, join clubs. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home, then "Sign in" on the first-run pitch: the choice of Facebook, e-mail or registering. */
    private static Activity openSignIn() throws Exception {
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        // The latest dialog is expected to be the first-run pitch shown on a fresh home; its
        // positive button is the path to sign-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.retailer_custom_modal_positive_button).performClick();
        return AppDriver.follow(home, AuthenticationActivity.class);
    }

    /** The choice, then signing in with e-mail. */
    private static Activity openEmailSignIn() throws Exception {
        Activity auth = openSignIn();
        // The e-mail choice sits under the id facebook_submitSignIn_button, so the text check
        // confirms that this id holds the e-mail button.
        Button email = auth.findViewById(R.id.facebook_submitSignIn_button);
        assertEquals("Sign In with Email", email.getText().toString());
        email.performClick();
        return AppDriver.follow(auth, 300);
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Each field gets focus before its text is set, as when a user taps into it.
        field.requestFocus();
        field.setText(text);
    }

    /** Home again, with the drawer offering to sign out. */
    private static Activity assertSignedInHome(Activity auth) throws Exception {
        Activity home = AppDriver.follow(auth, HomeActivity.class);
        // Being signed in is judged only by "Sign Out" being among the drawer's texts.
        assertTrue(AppDriver.texts(home.findViewById(R.id.menu_container), false).contains("Sign Out"));
        return home;
    }

    @Test
    public void signInWithEmailAndPasswordReturnsHomeSignedIn() throws Exception {
        Activity auth = openEmailSignIn();
        type(auth, R.id.signin_email_editText, "ann@example.com");
        type(auth, R.id.signin_password_editText, "secret1");
        auth.findViewById(R.id.signin_submitSignIn_button).performClick();

        assertSignedInHome(auth);
        assertEquals("ann@example.com", DataUtils.getAppPreferences().getString("UserEmail", null));
        // the shop's session, which the account's email and password got
        assertFalse(DataUtils.isBlank(DataUtils.getAuthToken("authorization.token")));
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPagesInTheBrowser() throws Exception {
        Activity auth = openEmailSignIn();
        String terms = ConfigurationManager.getInstance().getAppProperty("RetailerTermsOfUse");
        String policy = ConfigurationManager.getInstance().getAppProperty("RetailerPolicyLink");
        // Both URLs are set up before the clicks, since each span opens its page outside the app.
        AppDriver.installBrowser(terms, policy);

        Spanned agreement = (Spanned) ((TextView) auth.findViewById(R.id.signin_retailer_agreement)).getText();
        assertTrue(agreement.toString().contains("Terms of Use and Privacy Policy"));
        ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        // The test expects the first clickable span to open the terms URL and the second to open
        // the policy URL.
        links[0].onClick(auth.findViewById(R.id.signin_retailer_agreement));
        assertEquals(terms, AppDriver.startedOutside().getDataString());
        links[1].onClick(auth.findViewById(R.id.signin_retailer_agreement));
        assertEquals(policy, AppDriver.startedOutside().getDataString());
    }

    @Test
    public void aWrongPasswordSaysTheAccountWasNotFound() throws Exception {
        Activity auth = openEmailSignIn();
        type(auth, R.id.signin_email_editText, "ann@example.com");
        type(auth, R.id.signin_password_editText, "wrong12");
        auth.findViewById(R.id.signin_submitSignIn_button).performClick();
        AppDriver.follow(auth, 1000);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // A refused password is reported with the account-not-found message, read from the alert's
        // standard message view.
        assertEquals(auth.getString(R.string.message_accountNotFound),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void facebookSignInLinksTheFacebookAccountToTheShoppersAccount() throws Exception {
        // Seeds the "facebook_local_account" preferences with an e-mail and names, which the
        // social sign-in is expected to read; the first name "Ann" shows up again in the welcome
        // text.
        RuntimeEnvironment.getApplication().getSharedPreferences("facebook_local_account", Context.MODE_PRIVATE).edit()
                .putString("email", "ann.s@facebook.example").putString("first_name", "Ann").putString("last_name", "S").commit();
        Activity auth = openSignIn();

        ViewGroup socialButtons = auth.findViewById(R.id.social_sign_on_container);
        // The social button is taken as the container's last child, and the text check confirms
        // it.
        Button facebook = (Button) socialButtons.getChildAt(socialButtons.getChildCount() - 1);
        assertEquals(auth.getString(R.string.sso_facebook_button), facebook.getText().toString());
        facebook.performClick();
        // The link options appear inside the same AuthenticationActivity, so the test waits for
        // their view rather than for a new screen.
        AppDriver.until(() -> auth.findViewById(R.id.sso_link_options_welcome_text) != null);
        assertEquals(auth.getString(R.string.sso_link_welcome_text, "Ann"),
                ((TextView) auth.findViewById(R.id.sso_link_options_welcome_text)).getText().toString());
        // Answering yes and continuing leads to a form for the existing account's e-mail and
        // password, and submitting it links the two accounts.
        auth.findViewById(R.id.sso_link_options_radioGroup_yes).performClick();
        auth.findViewById(R.id.sso_link_options_continue_button).performClick();
        AppDriver.until(() -> auth.findViewById(R.id.sso_link_accounts_email) != null);
        type(auth, R.id.sso_link_accounts_email, "ann@example.com");
        type(auth, R.id.sso_link_accounts_password, "secret1");
        auth.findViewById(R.id.sso_link_accounts_continue_button).performClick();

        Activity home = assertSignedInHome(auth);
        // The provider that was linked is stored under SocialSignInProvider.
        assertEquals("Facebook", DataUtils.getAppPreferences().getString("SocialSignInProvider", null));

        // signed out, the linked Facebook account signs in again at once
        Lists.clickable(home.findViewById(R.id.menu_container), "Sign Out").performClick();
        // The sign-out takes effect only after its confirmation dialog's positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity out = AppDriver.follow(home, HomeActivity.class);
        Lists.clickable(out.findViewById(R.id.menu_container), "Sign In / Register").performClick();
        Activity again = AppDriver.follow(out, AuthenticationActivity.class);
        socialButtons = again.findViewById(R.id.social_sign_on_container);
        // Once the accounts are linked, the same social button signs in straight away, with no
        // link step.
        socialButtons.getChildAt(socialButtons.getChildCount() - 1).performClick();
        assertSignedInHome(again);
    }

    @Test
    public void aShopperNewToTheTermsJoinsAClubAfterSigningIn() throws Exception {
        Activity auth = openEmailSignIn();
        type(auth, R.id.signin_email_editText, "cy@example.com");
        type(auth, R.id.signin_password_editText, "secret3");
        auth.findViewById(R.id.signin_submitSignIn_button).performClick();

        Activity clubs = AppDriver.follow(auth, ClubsActivity.class);
        // The club at index 1 of the container is expected to be Pet Club, and the name check
        // guards that position.
        ViewGroup petClub = (ViewGroup) ((ViewGroup) clubs.findViewById(R.id.preferences_screen_clubs_container)).getChildAt(1);
        assertEquals("Pet Club", ((TextView) petClub.findViewById(R.id.register_clubCardNumber_textView)).getText().toString());
        ((CheckBox) petClub.findViewById(R.id.register_clubCardNumber_checkbox)).setChecked(true);
        ((EditText) petClub.findViewById(R.id.register_clubCardNumber_editText)).setText("Rex");
        clubs.findViewById(R.id.preferences_screen_save).performClick();
        // Saving is expected to finish ClubsActivity, and the test waits for that before it reads
        // the result.
        AppDriver.until(clubs::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(clubs).getResultCode());
        // Robolectric does not pass results back on its own, so RESULT_OK is handed to the sign-in
        // screen, which then goes on to home.
        shadowOf(auth).receiveResult(clubs.getIntent(), Activity.RESULT_OK, null);
        assertSignedInHome(auth);
    }

    @Test
    public void registeringANewShopperSignsThemIn() throws Exception {
        Activity auth = openSignIn();
        auth.findViewById(R.id.signin_register_button).performClick();
        AppDriver.follow(auth, 500);

        // Registration fields are found by the text of their hints, not by id.
        fill(auth, R.string.register_field_email, "bob@example.com");
        fill(auth, R.string.register_field_confirmEmail, "bob@example.com");
        fill(auth, R.string.register_field_password, "hunter22");
        fill(auth, R.string.register_field_firstName, "Bob");
        fill(auth, R.string.register_field_lastName, "Builder");
        fill(auth, R.string.register_field_myMixx, "2125550123");
        // Focusing the state field opens a list dialog, and clicking position 0 in it picks the
        // first state.
        field(auth, R.string.register_field_state).requestFocus();
        ListView states = ShadowAlertDialog.getLatestAlertDialog().getListView();
        states.performItemClick(states, 0, 0);
        auth.findViewById(R.id.register_submitRegister_button).performClick();

        assertSignedInHome(auth);
        assertEquals("bob@example.com", DataUtils.getAppPreferences().getString("UserEmail", null));
        assertFalse(DataUtils.isBlank(DataUtils.getAuthToken("authorization.token")));
    }

    @Test
    public void forgotPasswordSendsTheResetMailAndGoesBack() throws Exception {
        Activity auth = openEmailSignIn();
        auth.findViewById(R.id.signin_forgotPassword_button).performClick();
        AppDriver.follow(auth, 300);
        type(auth, R.id.forgotPassword_email_editText, "ann@example.com");
        auth.findViewById(R.id.forgotPassword_submitForgotPassword_button).performClick();
        AppDriver.follow(auth, 500);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(auth.getString(R.string.recovery_successAlert_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK on the success alert must bring back the sign-in form, shown by its submit
        // button being visible again.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.follow(auth, 300);
        assertTrue(auth.findViewById(R.id.signin_submitSignIn_button).isShown());
    }

    private static EditText field(Activity activity, int hint) {
        // The hint's resource id is resolved to its string, and the search is limited to the
        // registration layout.
        return field(activity.findViewById(R.id.registration_layout), activity.getString(hint));
    }

    private static EditText field(View view, String hint) {
        // A depth-first search where the first match in child order wins, and null is returned
        // when no view matches; String.valueOf turns a missing hint into "null", so no
        // NullPointerException is thrown here.
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void fill(Activity activity, int hint, String text) {
        // When no field carries the hint, field returns null and the next line throws, failing the
        // test.
        EditText field = field(activity, hint);
        field.requestFocus();
        field.setText(text);
    }
}
