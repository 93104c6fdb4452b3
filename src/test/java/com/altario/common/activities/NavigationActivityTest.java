/*
 * Drives the home screen's shopping-list button through AppDriver against a StubServer in two
 * states. With no store and no user, it shows a sign-in alert, and confirming that alert opens
 * AuthenticationActivity with ShoppingListActivity kept as the target. After an account is created
 * and the app is cold-started, the same button opens the list directly. coldStart runs before the
 * server starts in setup, so each test begins from a restarted app.
 */
package com.altario.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shopping list needs a store and a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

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

    @Test
    public void withoutStoreOrUserTheListAsksToSignInFirst() throws Exception {
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);

        // At this point neither a store nor a user exists, which selects the no-store sign-in
        // message.
        home.findViewById(R.id.nav_bar_btn_shopping_list).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.signInAlert_shoppingList_noStore),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity signIn = AppDriver.follow(home, AuthenticationActivity.class);
        // The sign-in screen is opened with the StoreLocator flag set, and SignInManager keeps
        // ShoppingListActivity as the class to open after sign-in.
        assertTrue(signIn.getIntent().getBooleanExtra("StoreLocator", false));
        assertEquals(ShoppingListActivity.class, SignInManager.getInstance().getTargetClass());
    }

    @Test
    public void aSignedInUserWithAStoreGoesStraightToTheList() throws Exception {
        User credentials = new User();
        credentials.setEmail("ann@example.com");
        credentials.setPassword("secret1");
        final boolean[] signedIn = new boolean[1];
        // The one-element array lets the anonymous delegate report success. The failure callback
        // does nothing, so a failed sign-up only shows as the flag never being set.
        UserManager.getInstance().createAccount(credentials, new UserAuthenticationDelegate() {
            @Override public void onAuthenticationSucceeded() { signedIn[0] = true; }
            @Override public void onAuthenticationFailed(UserError state, ErrorMessage error) { }
        });
        AppDriver.until(() -> signedIn[0]);
        // A cold start after sign-in, so home finds the user through what was stored rather than
        // through in-memory state.
        AppDriver.coldStart();
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);

        home.findViewById(R.id.nav_bar_btn_shopping_list).performClick();

        // The list activity is started straight away, with no alert in between.
        assertEquals(ShoppingListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
