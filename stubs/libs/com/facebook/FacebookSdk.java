// Stand-in for the Facebook SDK's FacebookSdk. No Facebook service is rebuilt here (see LocalAccount), so
// there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
