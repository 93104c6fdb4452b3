/*
 * Tests the app start driven by the launcher intent, with a StubServer. A first start refreshes
 * the app configuration and opens Home with no store selected. A newer LatestVersion shows the
 * update dialog before Home. A return from the background refreshes the configuration without
 * showing dialogs. A stored sign-in restores the user and their store. Where a test seeds
 * StoreLocatorRadius with "5", reading "20" afterwards shows the configuration was fetched again.
 */
package com.altario.p2g.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.common.activities.BaseActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The start through SplashActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartUpManagerTest {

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
    public void firstStartRefreshesTheAppConfigAndOpensHome() throws Exception {
        // Seeded with "5", so reading "20" after the start proves the refresh.
        ConfigurationManager.getInstance().setAppProperty("StoreLocatorRadius", "5");

        AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);

        assertEquals("20", ConfigurationManager.getInstance().getAppProperty("StoreLocatorRadius"));
        assertTrue(StartUpManager.getInstance().isStartUpComplete());
        // No one has signed in, so no store is selected; the last test asserts the opposite after
        // a sign-in.
        assertNull(StoreManager.getInstance().getSelectedStore());
    }

    @Test
    public void aNewerVersionAsksForTheUpdateBeforeGoingOn() throws Exception {
        // A LatestVersion of "999" makes the start show the update message.
        ConfigurationManager.getInstance().setAppProperty("LatestVersion", "999");

        // launch is used rather than start because the dialog appears on the splash screen, before
        // Home.
        Activity splash = AppDriver.launch(AppDriver.launcherIntent());
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.message_appUpdate),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button lets the start go on to Home.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.follow(splash, HomeActivity.class);
        // The database counts the new-version message as shown once.
        assertEquals(1, ApplicationDatabaseAdapter.getInstance().getNewVersionDisplayNumber());
    }

    @Test
    public void backFromTheBackgroundTheConfigIsRefreshedWithoutItsDialogs() throws Exception {
        // Home is started before the properties are seeded, so the start-up refresh has already
        // run and cannot overwrite them.
        BaseActivity home = (BaseActivity) AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        ConfigurationManager.getInstance().setAppProperty("StoreLocatorRadius", "5");
        ConfigurationManager.getInstance().setAppProperty("LatestVersion", "999");

        // The flag is set by hand, so the pause and resume that follow run as a return from the
        // background.
        home.wasSentToBackGround = true;
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        // The radius going back to "20" shows that the refresh ran on resume.
        AppDriver.until(() -> "20".equals(ConfigurationManager.getInstance().getAppProperty("StoreLocatorRadius")));
        AppDriver.follow(home, 300);

        // "999" was seeded for LatestVersion, yet no alert dialog is showing after the resumed
        // refresh.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aStoredSignInBringsBackTheUserAndTheirStore() throws Exception {
        // signed in as SignInFragment does it, in an earlier run of the app
        User credentials = new User();
        credentials.setEmail("ann@example.com");
        credentials.setPassword("secret1");
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().createAccount(credentials, new UserAuthenticationDelegate() {
            @Override public void onAuthenticationSucceeded() { signedIn[0] = true; }
            @Override public void onAuthenticationFailed(UserError state, ErrorMessage error) { }
        });
        // Waits until the account is created, then restarts cold, so the launch finds only the
        // stored sign-in.
        AppDriver.until(() -> signedIn[0]);
        AppDriver.coldStart();

        AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);

        // The selected store comes back with the user and is checked by its name.
        assertEquals("Acme Midtown", StoreManager.getInstance().getSelectedStore().getName());
        assertNotNull(UserManager.getInstance().getUser());
    }
}
