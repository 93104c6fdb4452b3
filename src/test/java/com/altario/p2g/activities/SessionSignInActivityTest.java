/*
 * Tests that a request refused with 403 hands over to SessionSignInActivity and is retried after
 * the password is entered again. BaseMenuFragmentTest signs the seed user in. The stored
 * authorization token and secret are then swapped for an anonymous token the server issues, so the
 * Receipts request is made with a session that may not make it. The session screen opens with the
 * e-mail prefilled. After the password is typed and submitted, the screen finishes and the held
 * receipts request completes, filling two rows.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.common.fragments.BaseMenuFragmentTest;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request the session may not make (403) waits while the shopper re-enters the password, then goes through. */
@RunWith(RobolectricTestRunner.class)
public class SessionSignInActivityTest {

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
    public void reEnteringThePasswordSignsTheSessionInAndRetriesTheHeldRequest() throws Exception {
        BaseMenuFragmentTest.signInAnn();
        // the device still holds the anonymous session it had before Ann signed in
        String anonymous = server.newToken("");
        // commit writes the preferences synchronously, so the swapped token and its matching
        // secret are in place before Home launches.
        DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE).edit()
                .putString("authorization.token", anonymous).putString("authorization.secret", server.secretOf(anonymous)).commit();
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        // The click starts Receipts through an intent; getNextStartedActivity takes that intent
        // and AppDriver.launch creates the activity from it.
        Lists.clickable(home.findViewById(R.id.menu_container), "Receipts").performClick();
        Activity receipts = AppDriver.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The refused request brings up the session sign-in screen over Receipts.
        Activity session = AppDriver.follow(receipts, SessionSignInActivity.class);
        EditText email = session.findViewById(R.id.signin_email_editText);
        // The e-mail must already be filled in with the signed-in user's address; the test enters
        // only the password.
        assertEquals("ann@example.com", email.getText().toString());
        ((EditText) session.findViewById(R.id.signin_password_editText)).setText("secret1");
        session.findViewById(R.id.signin_submitSignIn_button).performClick();

        // The screen finishing marks a successful sign-in. Only then is the held request expected
        // to be sent again and fill the list with its two receipts.
        AppDriver.until(session::isFinishing);
        AppDriver.until(() -> Lists.rows((ListView) receipts.findViewById(R.id.receipts_list_view)).size() == 2);
    }
}
