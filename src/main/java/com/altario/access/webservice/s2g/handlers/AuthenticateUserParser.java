/*
 * Reports the result of a user authentication request through
 * AuthorizationDelegate.onUserAuthenticated, passing an ErrorMessage or null along with the HTTP
 * status. handleStatus stores the status as position and always goes on to handleResponse,
 * whatever the code. The body, if any, is read and handed to parseError, and a JSONException
 * becomes notifyFailure.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthenticateUserParser extends JSONParser {
    private AuthorizationDelegate delegate;
    private ErrorMessage error;

    public AuthenticateUserParser(AuthorizationDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void handleStatus(HttpResponse response) throws IOException {
        // Every status, success or error, takes the same path, and the delegate tells them apart
        // by position.
        position = response.getStatusLine().getStatusCode();
        try {
            handleResponse(response);
        } catch (JSONException e) {
            notifyFailure();
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(HttpResponse response) throws JSONException, IOException {
        // A 204 has no entity: reported with no error message.
        if (response.getEntity() == null) {
            delegate.onUserAuthenticated(null, position);
            return;
        }
        String json = readStream(response.getEntity().getContent());
        JSONTokener tokener = new JSONTokener(json);
        // nextValue accepts an object, an array or a bare value; a bare value matches neither
        // branch in parseError.
        Object responseObject = tokener.nextValue();
        delegate.onUserAuthenticated(parseError(responseObject), position);
    }

    @Override
    public void notifyFailure() {
        delegate.onUserAuthenticated(null, position);
    }

    /**
     * Takes the Text of a top-level object, or of the first element of an array, as the error
     * message, so [{"Text":"Invalid login"}] gives "Invalid login". The result is the error field,
     * which is set only when such a Text is found.
     */
    public ErrorMessage parseError(Object responseObject) throws JSONException {
        JSONArray jResponseAry = null;
        JSONObject jResponseObj = null;
        if (responseObject instanceof JSONArray) {
            jResponseAry = (JSONArray) responseObject;

        } else if (responseObject instanceof JSONObject) {
            jResponseObj = (JSONObject) responseObject;
        }

        if (jResponseAry != null && jResponseAry.length() > 0) {
            JSONObject response = jResponseAry.getJSONObject(0);
            if (response.has("Text") && !response.isNull("Text")) {
                error = new ErrorMessage();
                error.setMessage(response.getString("Text"));
            }
        } else if (jResponseObj != null) {
            if (jResponseObj.has("Text") && !jResponseObj.isNull("Text")) {
                error = new ErrorMessage();
                error.setMessage(jResponseObj.getString("Text"));
            }
        }

        return error;
    }

}
