// Stand-in for the Facebook SDK's LoginManager.
package com.facebook.login;

import com.facebook.LocalAccount;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        LocalAccount.logOut();
    }
}
