/*
 * Drives the authorization API singleton against the local ShopServer rule: it gets a session
 * token, signs that session in with a password, and checks that the signed-in token then opens the
 * services entry. Each request is followed by shop.await(), whose Recorder holds the callback
 * name, status, payload and error that the delegate below passed on. The steps must run in order,
 * because the token and secret from the first answer go into every later URL.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.apis.WSManagerServicesEntryApi;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;
import com.altario.stubserver.Reply;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An anonymous session token, signed in with the shopper's e-mail and password
 * (AuthorizationParser, AuthenticateUserParser), and a signed-in token asked for at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizationParserTest {

    @Rule
    public final ShopServer shop = new ShopServer();

    private final WSManagerAuthorizationApi api = WSManagerAuthorizationApi.getInstance();

    /**
     * Forwards each callback to the shared recorder with its name, payload, error and status code;
     * the retry, secure and remember flags are dropped, so no test can check them.
     */
    private final AuthorizationDelegate delegate = new AuthorizationDelegate() {
        @Override
        public void onAuthorizationToken(Map<String, String> tokenMap, boolean retry, boolean secure, boolean remember, ErrorMessage e, int p) {
            shop.delegate.record("onAuthorizationToken", tokenMap, e, p);
        }

        @Override
        public void onUserAuthenticated(ErrorMessage e, int p) {
            shop.delegate.record("onUserAuthenticated", null, e, p);
        }

        @Override
        public void onServiceError(ErrorMessage e, int p) {
            shop.delegate.record("onServiceError", null, e, p);
        }
    };

    /**
     * The session URL is the sessions path plus the token, so the token from an earlier
     * requestAuthorization must be passed in; the e-mail and the "1" are the same on every call.
     */
    private void authenticate(String token, String secret, String password) {
        api.authenticateUser(delegate, shop.server.base() + "/auth/sessions/" + token, "ann@example.com", password, "1", secret, "application/json");
    }

    @Test
    public void anonymousSessionIsSignedInWithTheShoppersPassword() throws Exception {
        // With an empty string where the last test passes a user id, the server answers 201 with a
        // new session holding a token and a secret.
        api.requestAuthorization(delegate, shop.server.base() + "/auth/sessions", "", "local-auth-key", "vnd.altario.session+json", "application/json");
        ShopServer.Recorder issued = shop.await();
        assertEquals("onAuthorizationToken", issued.method);
        assertEquals(201, issued.status);
        Map<String, String> session = issued.payload();
        String token = session.get("authorization_token"), secret = session.get("authorization_secret");

        // A wrong password is refused with 400 and an error, and the same token and secret are
        // then used again, so a refusal leaves the session open to a second try.
        authenticate(token, secret, "wrong");
        ShopServer.Recorder refused = shop.await();
        assertEquals("onUserAuthenticated", refused.method);
        assertEquals(400, refused.status);
        assertEquals("The e-mail or password is incorrect", refused.error.getMessage());
        authenticate(token, secret, "secret1");
        ShopServer.Recorder signedIn = shop.await();
        assertEquals(204, signedIn.status);
        assertNull(signedIn.error);

        // A 200 here shows the signed-in token is accepted by a later request; the services entry
        // reports straight to shop.delegate, not through the delegate above.
        WSManagerServicesEntryApi.getInstance().getServicesEntry(shop.delegate, shop.shop, token, "application/json");
        assertEquals(200, shop.await().status);
    }

    /** A session service that answers 201 without a readable token gives no token (-1), so sign-in does not wait on. */
    @Test
    public void createdSessionWithoutATokenGivesNone() throws Exception {
        // The route is replaced so that the 201 answer carries plain text instead of a session
        // body.
        shop.server.route("POST", "/auth/gateway/sessions", c -> Reply.text(201, "Created"));
        api.requestAuthorization(delegate, shop.server.base() + "/auth/gateway/sessions", "", "local-auth-key", "vnd.altario.session+json", "application/json");
        ShopServer.Recorder created = shop.await();
        assertEquals("onAuthorizationToken", created.method);
        // -1 is the status reported when a success answer holds no token, and it cannot be
        // mistaken for an HTTP code.
        assertEquals(-1, created.status);
        assertNull(created.payload);
    }

    @Test
    public void unknownShopperGetsNoTokenAndKnownCredentialsGetOne() throws Exception {
        // A user id the server does not know turns the session request into a 404 with an error
        // and no token map.
        api.requestAuthorization(delegate, shop.server.base() + "/auth/sessions", "6f1c2a3e-0000-4000-8000-00000000ffff", "local-auth-key",
                "vnd.altario.session+json", "application/json");
        ShopServer.Recorder unknown = shop.await();
        assertEquals("onAuthorizationToken", unknown.method);
        assertEquals(404, unknown.status);
        assertNull(unknown.payload);
        assertEquals("Unknown user", unknown.error.getMessage());

        api.postAuthenticatedAuthorizationToken(shop.server.base() + "/auth/sessions/authenticated",
                "{\"Email\":\"ann@example.com\",\"Password\":\"secret1\"}", "local-auth-key", "vnd.altario.session+json", "application/json",
                (result, error) -> shop.delegate.record("onComplete", result, error, 201));
        ShopServer.Recorder token = shop.await();
        assertNull(token.error);
        // Unlike the anonymous flow, this token is signed in by one request, so it goes straight
        // to the services entry.
        String signedIn = ((Map<String, String>) token.payload()).get("authorization_token");
        WSManagerServicesEntryApi.getInstance().getServicesEntry(shop.delegate, shop.shop, signedIn, "application/json");
        assertEquals(200, shop.await().status);
    }
}
