// Stand-in only, no such class in the Facebook SDK: the device's local account that the stand-in sign-in
// logs in as, since no Facebook sign-in service is rebuilt here. Its fields are read at each login from the
// shared preferences "facebook_local_account" (keys id, email, first_name, last_name, access_token); when
// no id or access token is set, one is made up and kept.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class LocalAccount {

    private static final String PREFERENCES = "facebook_local_account";
    private static final String[] FIELDS = {"id", "email", "first_name", "last_name"};

    private final JSONObject fields = new JSONObject();

    private LocalAccount(SharedPreferences preferences) throws JSONException {
        for (String name : FIELDS) {
            String value = preferences.getString(name, null);
            if (value != null) {
                fields.put(name, value);
            }
        }
    }

    /** Logs the local account in: its access token becomes the current one. */
    public static AccessToken logIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains("id")) {
            preferences.edit().putString("id", UUID.randomUUID().toString()).apply();
        }
        if (!preferences.contains("access_token")) {
            preferences.edit().putString("access_token", UUID.randomUUID().toString()).apply();
        }
        try {
            AccessToken token = new AccessToken(preferences.getString("access_token", null), new LocalAccount(preferences));
            AccessToken.setCurrentAccessToken(token);
            return token;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public static void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    String getId() {
        return fields.optString("id");
    }

    String optString(String name) {
        return fields.optString(name, null);
    }

    /** The account's fields named in the comma-separated list, with its id always. */
    JSONObject select(String requested) throws JSONException {
        JSONObject selected = new JSONObject();
        selected.put("id", getId());
        if (requested != null) {
            for (String name : requested.split(",")) {
                if (fields.has(name.trim())) {
                    selected.put(name.trim(), fields.get(name.trim()));
                }
            }
        }
        return selected;
    }
}
