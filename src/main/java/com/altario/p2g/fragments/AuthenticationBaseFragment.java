/*
 * Base for sign-in and registration fragments that share club loading and error dialogs. The host
 * activity must implement AuthenticationCallback, which onAttach checks. loadClubs either starts a
 * club fetch, whose outcome returns through the ClubsGetDelegate methods, or reports clubs as
 * disabled; both paths end at that callback. The event bus is registered only between onStart and
 * onStop. The club-fetch error path, showSignInError and showConnectionError each dismiss the open
 * dialog via ActivityUtil, sign the user out and show a non-cancelable alert.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.common.MWGApp;
import com.altario.common.fragments.BaseFragment;
import com.altario.logging.Logger;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.Bus;
import com.altario.util.DataUtils;

import javax.inject.Inject;

public abstract class AuthenticationBaseFragment extends BaseFragment implements ClubsGetDelegate {

    /**
     * Implemented by the host activity: onClubsLoaded follows a successful fetch, and
     * onClubsDisabled follows an unset ClubsEnabled flag.
     */
    public interface AuthenticationCallback {
        void onClubsLoaded();
        void onClubsDisabled();
    }

    @Inject Bus bus;
    AuthenticationCallback callback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWGApp.getAppComponent().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity throws IllegalStateException, so callback is set once
        // onAttach returns.
        if (activity instanceof AuthenticationCallback) {
            callback = (AuthenticationCallback) activity;
        } else {
            throw new IllegalStateException("Must be attached to an Activity that implements AuthenticationCallback");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the fragment off the bus while
        // it is stopped.
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    /**
     * If the clubs flag is set, calls fetchClubs in UserManager. Otherwise, tells
     * the Activity that clubs are disabled.
     */
    protected void loadClubs() {
        if (ConfigurationManager.getInstance().isAppFlagSet("ClubsEnabled")) {
            // The fetch reports back to this fragment through handleGetClubsSuccess or
            // handleGetClubsError.
            UserManager.getInstance().fetchClubs(this,false);
        } else {
            callback.onClubsDisabled();
        }
    }

    @Override
    public void handleGetClubsSuccess() {
        callback.onClubsLoaded();
    }

    @Override
    public void handleGetClubsError(ErrorMessage error) {
        // A failed club fetch signs the user out and closes any open dialog before showing the
        // clubs error alert.
        UserManager.getInstance().signOut();
        ActivityUtil.dismissDialog(getActivity());
        showClubsConnectionError();
    }

    protected void showSignInError(String errorLabel) {
        ActivityUtil.dismissDialog(getActivity());

        // A blank label falls back to the signInAlert_updateUser string.
        String error = DataUtils.isBlank(errorLabel) ?
                getString(R.string.signInAlert_updateUser) : errorLabel;

        UserManager.getInstance().signOut();
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog
                .setMessage(error)
                .setPositiveButton(R.string.alert_ok, null);
        dialog.create().show();
    }

    protected void showConnectionError() {
        ActivityUtil.dismissDialog(getActivity());

        UserManager.getInstance().signOut();
        AlertDialog.Builder signInError = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(getString(R.string.message_connectionError))
                .setPositiveButton(getString(R.string.alert_ok),null);
        signInError.create().show();
    }

    private void showClubsConnectionError() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.clubs_get_connection_error))
                .setPositiveButton(R.string.alert_ok, null)
                .setCancelable(false)
                .create().show();
    }


    protected void logRegistrationEvent(String eventName, String registrationMethod) {
        final Bundle parameters = new Bundle();
        // An empty method leaves the bundle without the registration-method parameter, so only the
        // event name is logged.
        if(!TextUtils.isEmpty(registrationMethod)){
            parameters.putString("fb_registration_method", registrationMethod);
        }

        Logger.getInstance().getFacebookLogger().logEvent(getActivity(),eventName, parameters);
    }



}
