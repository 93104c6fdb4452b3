// Stand-in for the Facebook SDK's CallbackManagerImpl. The stand-in sign-in opens no screen (see
// com.facebook.LocalAccount), so no screen result ever belongs to it.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {

    public enum RequestCodeOffset {
        Login;

        /** Request codes of the sign-in screens, one per kind, above those the app uses. */
        private static final int FIRST_REQUEST_CODE = 0xFB00;

        public int toRequestCode() {
            return FIRST_REQUEST_CODE + ordinal();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
