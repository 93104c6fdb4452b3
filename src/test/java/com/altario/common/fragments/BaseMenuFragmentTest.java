/*
 * Tests the drawer rows seen by a signed-in shopper. Each test starts from a cold app, a
 * StubServer and an account created by signInAnn, then opens HomeActivity and clicks rows that the
 * recursive row helper finds by their text. Flows that leave home are followed with
 * AppDriver.follow, and asynchronous results are awaited with AppDriver.until. signInAnn is public
 * and static, so other test classes can reuse the same sign-in-then-restart sequence.
 */
package com.altario.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.activities.FsnBarcodeActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The drawer's rows for a signed-in shopper (sign out, loyalty card, edit preferences). */
@RunWith(RobolectricTestRunner.class)
public class BaseMenuFragmentTest {

    private StubServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The cold start comes before the server starts and before sign-in, so the account is
        // created in a fresh app.
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        // Sign-in has to finish before home starts, because the drawer shows these rows only for a
        // signed-in shopper.
        signInAnn();
        home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
    }

    /** Ann signs in, then the app starts afresh (a new process) and finds her stored. */
    public static void signInAnn() throws Exception {
        User credentials = new User();
        credentials.setEmail("ann@example.com");
        credentials.setPassword("secret1");
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().createAccount(credentials, new UserAuthenticationDelegate() {
            @Override public void onAuthenticationSucceeded() { signedIn[0] = true; }
            @Override public void onAuthenticationFailed(UserError state, ErrorMessage error) { }
        });
        // Waits until the delegate reports success. The failure callback does nothing, so a failed
        // sign-up shows only as this wait never seeing the flag set.
        AppDriver.until(() -> signedIn[0]);
        // The restart drops in-memory state, so the tests see the user only through what was
        // stored.
        AppDriver.coldStart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingOutForgetsTheShopperButKeepsTheStore() throws Exception {
        // Rows are matched by their visible text, so a changed label makes row return null and the
        // click fail.
        row("Sign Out").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is formatted with the app's display name.
        assertEquals(home.getString(R.string.message_signOut, home.getString(R.string.retailerConfig_appDisplayName)),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sign-out reopens home. The new drawer offers sign-in, the stored "UserEmail" is removed
        // and the selected store is kept.
        Activity after = AppDriver.follow(home, HomeActivity.class);
        assertTrue(AppDriver.texts(after.findViewById(R.id.menu_container), false).contains("Sign In / Register"));
        assertFalse(DataUtils.getAppPreferences().contains("UserEmail"));
        assertNotNull(StoreManager.getInstance().getSelectedStore());
    }

    @Test
    public void myCardShowsTheCardNumberAndItsBarcode() throws Exception {
        row(home.getString(R.string.homeScreen_barcode_text)).performClick();

        Activity card = AppDriver.follow(home, FsnBarcodeActivity.class);
        assertEquals("41234567890", ((TextView) card.findViewById(R.id.fsn_barcode_screen_fsn_text)).getText().toString());
        ImageView barcode = card.findViewById(R.id.fsn_barcode_screen_barcode_image);
        // The barcode image is filled in asynchronously, so the test waits for a BitmapDrawable
        // before checking that it is visible.
        AppDriver.until(() -> barcode.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, barcode.getVisibility());
    }

    @Test
    public void editProfileOpensThePreferencesPage() throws Exception {
        // with Facebook sign-in offered, the page opens outside the app, in the browser
        String url = ConfigurationManager.getInstance().getAppProperty("EditPreferencesURL");
        // A browser is installed for that URL so the view intent resolves; startedOutside then
        // returns the intent sent outside the app.
        AppDriver.installBrowser(url);
        row(home.getString(R.string.homeScreen_editPreferences_text)).performClick();

        Intent page = AppDriver.startedOutside();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
    }

    /** With Acme Tribeca set as her store, Shop Online offers its partner store: the alert names Tribeca, then Midtown. */
    @Test
    public void shopOnlineAtAStoreWithoutTheShopOffersItsPartnerStore() throws Exception {
        // Chooses the Tribeca store through the locator: search by ZIP, wait for its row, press
        // its set-as-my-store button and confirm.
        Lists.clickable(home.findViewById(R.id.quick_menu_container), "Store Locator").performClick();
        Activity locator = AppDriver.follow(home, StoreLocatorActivity.class);
        EditText zip = locator.findViewById(R.id.storeLocator_enterZip_editText);
        zip.setText("10013");
        // The GO editor action runs the search, as the keyboard's action key would.
        zip.onEditorAction(EditorInfo.IME_ACTION_GO);
        ListView stores = locator.findViewById(R.id.store_locator_list);
        AppDriver.until(() -> Lists.rows(stores).stream().anyMatch(r -> r.startsWith("Acme Tribeca")));
        // The index found in the row texts is shifted by the header count, because the ListView's
        // positions include header views.
        int tribeca = Lists.rows(stores).indexOf(Lists.rows(stores).stream().filter(r -> r.startsWith("Acme Tribeca")).findFirst().get());
        Lists.view(stores, tribeca + stores.getHeaderViewsCount()).findViewById(R.id.storeLocator_setAsMyStore_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = AppDriver.follow(locator, HomeActivity.class);
        // Waits until the choice is stored, so the Shop Online click below runs with the store
        // already saved.
        AppDriver.until(() -> StoreManager.getInstance().getStoredSelectedStore() != null);

        row("Shop Online").performClick();
        // The alert names the chosen store first, then its partner store.
        assertEquals("Online orders for Acme Tribeca are served by a partner store. Continue with Acme Midtown?",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Signed out, the shopper taps Shop Online, signs in when asked, and back home is offered the shop. */
    @Test
    public void shopOnlineGoesOnAfterTheSignInItAskedFor() throws Exception {
        // Signing out first means Shop Online has to ask for sign-in; confirming its alert leads
        // to AuthenticationActivity.
        row("Sign Out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home = AppDriver.follow(home, HomeActivity.class);
        row("Shop Online").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity auth = AppDriver.follow(home, AuthenticationActivity.class);
        // home pauses under the sign-in screen and resumes when it closes, as on a device
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        // This button brings up the email form, and the wait below holds off typing until its
        // fields exist.
        auth.findViewById(R.id.facebook_submitSignIn_button).performClick();
        AppDriver.until(() -> auth.findViewById(R.id.signin_email_editText) != null);
        ((EditText) auth.findViewById(R.id.signin_email_editText)).setText("ann@example.com");
        ((EditText) auth.findViewById(R.id.signin_password_editText)).setText("secret1");
        auth.findViewById(R.id.signin_submitSignIn_button).performClick();

        // The sign-in screen finishes itself after success; only then is home resumed, and the
        // offer appears after that resume.
        AppDriver.until(auth::isFinishing);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        String offer = home.getString(R.string.message_enterS2GSection);
        // until polls because the offer's alert shows only after home has resumed.
        AppDriver.until(() -> offer.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    /** The clickable drawer row that holds the text. */
    private View row(String text) {
        // The search starts at the drawer container, not at the whole activity.
        return row((ViewGroup) home.findViewById(R.id.menu_container), text);
    }

    /**
     * Depth-first in child order. A clickable view is tested before its children, so the outermost
     * clickable view whose texts include the string is returned.
     */
    private static View row(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.hasOnClickListeners() && AppDriver.texts(child, false).contains(text)) return child;
            if (child instanceof ViewGroup) {
                View found = row((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        // Returns null when no clickable view holds the text, and the caller then fails on
        // performClick.
        return null;
    }
}
