// Stand-in for the Facebook SDK's LoginButton. No Facebook sign-in service is rebuilt here: a tap runs the
// app's click listener, then logs the device's local account in (com.facebook.LocalAccount) and hands the
// registered callback its result.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalAccount;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private Fragment fragment;
    private List<String> readPermissions;
    private FacebookCallback<LoginResult> callback;
    private OnClickListener appClickListener;

    public LoginButton(Context context) {
        super(context);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appClickListener != null) {
                    appClickListener.onClick(view);
                }
                if (callback != null) {
                    callback.onSuccess(new LoginResult(LocalAccount.logIn(getContext())));
                }
            }
        });
    }

    /** The app's listener runs before the sign-in starts. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        appClickListener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        this.readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
