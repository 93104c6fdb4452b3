/*
 * Handles the reply to an authorization token request and reports through
 * AuthorizationDelegate.onAuthorizationToken, echoing back the retry, secure and remember flags
 * given to the constructor. After the base class's handling, a 201 body is read as a JSON object
 * and parseToken turns it into a token map. 400, 404 and 500 pass errorMessage with a null token,
 * and 403 gets no callback. Other codes, and JSON errors, pass a null token and a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.AuthenticationDelegate;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationParser extends MainJSONParser {
    private AuthorizationDelegate delegate;
    /**
     * The three flags play no part in parsing and are passed through unchanged on every callback.
     */
    private boolean secure;
    private boolean remember;
    private boolean retry;

    public AuthorizationParser(AuthorizationDelegate delegate, boolean retry, boolean secure, boolean remember) {
        super(delegate);
        this.delegate = delegate;
        this.secure = secure;
        this.remember = remember;
        this.retry = retry;
    }

    /**
     * Sets only the base class's delegate: this class's delegate field stays null and the three
     * flags stay false.
     */
    public AuthorizationParser(AuthenticationDelegate delegate) {
        super(delegate);
    }

    @Override
    public void handleStatus(HttpResponse response) throws IOException {
        super.handleStatus(response);

        switch (position) {
            case 201:
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    // A JSON error on a 201 is reported as a failure with no token.
                    notifyFailure();
                    e.printStackTrace();
                }
                break;
            case 400:
            case 404:
            case 500:
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    notifyFailure();
                    e.printStackTrace();
                }
                break;
            case 403:
                // no callback for 403
                break;
            default:
                // Unlisted statuses skip the body and report no token and no error.
                delegate.onAuthorizationToken(null, retry, secure, remember, null, position);
                break;
        }
    }

    @Override
    public void handleResponse(HttpResponse response) throws JSONException, IOException {
        super.handleResponse(response);

        switch (position) {
            case 201: {
                String json = readStream(response.getEntity().getContent());
                JSONObject jObj = new JSONObject(json);
                delegate.onAuthorizationToken(parseToken(jObj), retry, secure, remember, null, position);

                break;
            }
            case 403:
                // no callback for 403
                break;
            default:
                delegate.onAuthorizationToken(null, retry, secure, remember, errorMessage, position);
                break;
        }
    }

    @Override
    public void notifyFailure() {
        // A failed 201 is reported as -1, so the delegate does not read it as an issued token.
        delegate.onAuthorizationToken(null, retry, secure, remember, null, position == 201 ? -1 : position);
    }

    /**
     * Copies Token to authorization_token and Secret to authorization_secret.
     * {"Token":"t1","Secret":"s1"} gives both entries, and a body with neither gives an empty map,
     * not null.
     */
    public Map<String, String> parseToken(JSONObject jObject) throws JSONException {
        Map<String, String> authorizationToken = new HashMap<>();

        if (jObject.has("Token")) {
            authorizationToken.put("authorization_token", jObject.getString("Token"));
        }

        if (jObject.has("Secret")) {
            authorizationToken.put("authorization_secret", jObject.getString("Secret"));
        }

        return authorizationToken;
    }
}
