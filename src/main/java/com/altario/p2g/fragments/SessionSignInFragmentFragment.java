/*
 * Sign-in screen for re-entering a password, where the email comes from stored preferences and
 * cannot be edited. A sign-in attempt takes one of two paths. When the Volley manager holds a
 * pending request, session authentication reports back through the AuthorizationTokenPOSTDelegate
 * callbacks. Otherwise, broadcast receivers are registered and authenticateExistingToken is
 * called, and the result arrives as a success or error broadcast. On success, both paths mark the
 * user authenticated and finish the activity with a slide-up transition. On failure they show a
 * dialog whose retry button calls attemptSignIn again, and onPause and onDestroy clear the pending
 * state and the receivers.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.SessionConfig;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SignInManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class SessionSignInFragmentFragment extends SignInFragment implements AuthorizationTokenPOSTDelegate {


    /**
     * With Optional, injection leaves this field null instead of failing when the inflated layout
     * lacks the view.
     */
    @InjectView(R.id.signin_email_editText)
    @Optional
    EditText emailEditText;

    @InjectView(R.id.signin_password_editText)
    @Optional
    EditText passwordEditText;

    @InjectView(R.id.signin_forgotPassword_button)
    @Optional
    protected Button forgotPasswordButton;

    public SessionSignInFragmentFragment()
    {
    }

    /**
     * Creates the fragment with no arguments bundle; all of its state comes from preferences and
     * singletons.
     */
    public static SessionSignInFragmentFragment newInstance() {
        return new SessionSignInFragmentFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(
                R.layout.common_sign_in, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Clear the previous state
        ServicesApiEntryManager.getInstance().setAuthenticated(false);

        // The email is read from the app preferences key "UserEmail", and an empty string is used
        // when none is stored. The field is then dimmed to half opacity (128 of 255) and disabled,
        // so only the password can be typed.
        emailEditText.setText(DataUtils.getAppPreferences().getString("UserEmail",""));
        emailEditText.getBackground().setAlpha(128);
        //Do not let edit the email edit text
        emailEditText.setEnabled(false);
        final String analyticsSignInLabel = "/mcom/verifyPassword/SignIn";
        Logger.getInstance().logPageView(analyticsSignInLabel);
        // The double-brace map is an anonymous HashMap subclass filled in its initializer with the
        // event id, the screen label and the retailer chain id.
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {
            {
                put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                put("KeyLotameScreenName",analyticsSignInLabel);
                put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
            }
        });

        // When the retailer flag is set, GONE hides the forgot-password button and also removes
        // the space it takes in the layout.
        if(ConfigurationManager.getInstance().isRetailerFlagSet("FeatureForgotPasswordDisabled"))
            forgotPasswordButton.setVisibility(View.GONE);


    }

    @Override
    public void onPause(){
        super.onPause();

        // Leaving the screen resets the sign-in flag, drops queued service calls and clears the
        // pending Volley request that attemptSignIn checks to choose its path.
        SignInManager.getInstance().setSignedIn(false);
        ServicesApiEntryManager.getInstance().clearPendingCalls();
        VolleyWebServiceManager.getInstance().setPendingRequest(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers left registered because no broadcast arrived are released with the screen.
        if (successReceiver != null && errorReceiver != null) {
            ActivityUtil.unregisterReceiver(getActivity(), successReceiver);
            ActivityUtil.unregisterReceiver(getActivity(), errorReceiver);
        }
    }

    /**
     * These annotations match the click wiring in the generated injector, which calls these
     * methods on each debounced tap.
     */
    @OnClick(R.id.signin_submitSignIn_button)
    @Override
    void onSignInClicked() {
        attemptSignIn();
    }

    @OnClick(R.id.signin_forgotPassword_button)
    @Override
    void forgotPasswordClicked() {
        // Defers to the parent; the override exists so the click binding targets this class.
        super.forgotPasswordClicked();
    }


    //S2G
    @Override
    public void onTokenPosted(Boolean isAuth) {
        ServicesApiEntryManager.getInstance().setAuthenticated(true);
        ActivityUtil.dismissDialog(getActivity());
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    @Override
    public void onTokenPostError(Boolean isAuth,ErrorMessage errorMessage) {
        ActivityUtil.dismissDialog(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A 404 error gets only an OK button. Any other code offers Retry, which calls
        // attemptSignIn again with the current field text, plus Cancel. setCancelable(false)
        // forces the user to choose one of these buttons.
        if (errorMessage.getCode() == 404)
            builder.setPositiveButton(getString(R.string.alert_ok), null);
        else
            builder.setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    attemptSignIn();
                }
            })
            .setNegativeButton(getString(R.string.alert_cancel), null);

        builder.setMessage(errorMessage.getMessage());
        builder.setCancelable(false);
        builder.create().show();
    }

    protected void attemptSignIn(){

        // The progress dialog is shown before either path starts, and each success or error
        // handler dismisses it.
        ActivityUtil.showProgressDialog(getActivity());

        //Try to perform the session authentication first
        if(VolleyWebServiceManager.getInstance().getPendingRequest()!=null){

            SessionConfig config = new SessionConfig.SessionConfigBuilder(emailEditText.getText().toString(),
                    passwordEditText.getText().toString()).build();

            VolleyWebServiceManager.getInstance().authenticateWithSession(this, config);
        }else{
            // The receivers are registered before the request starts, so a result broadcast sent
            // right away is not missed.
            registerReceivers();
            ServicesApiEntryManager.getInstance().authenticateExistingToken(emailEditText.getText().toString(), passwordEditText.getText().toString());
        }
    }



    private void registerReceivers(){
        // Receivers and filters are created lazily once and reused on each retry; only the
        // registration is repeated.
        if (successReceiver == null) {
            successReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each handler unregisters both receivers, so only the first success or error
                    // broadcast is handled, and a retry re-registers from a clean state.
                    ActivityUtil.unregisterReceiver(context, successReceiver);
                    ActivityUtil.unregisterReceiver(context, errorReceiver);
                    ActivityUtil.dismissDialog(getActivity());
                    ServicesApiEntryManager.getInstance().setAuthenticated(true);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                }
            };
        }

        if (successFilter == null) {
            successFilter = new IntentFilter(BusinessConstants.ACTION_AUTHENTICATION_SUCCESS);
        }

        if (errorReceiver == null) {
            errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.unregisterReceiver(context, successReceiver);
                    ActivityUtil.unregisterReceiver(context, errorReceiver);
                    ActivityUtil.dismissDialog(getActivity());
                    // The message extra may be absent; each branch then supplies a default text
                    // from resources.
                    ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
                    // equals(404) autoboxes to Integer, so this branch is taken only when the
                    // "Error code" extra is an Integer of 404. That case reads as
                    // account-not-found with OK only; every other code is treated as a connection
                    // error with Retry and Cancel.
                    if (intent.getExtras().get("Error code").equals(404)) {
                        if(errorMessage == null) {
                            errorMessage = new ErrorMessage();
                            errorMessage.setMessage(getString(R.string.message_accountNotFound));
                        }
                        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                        dlg.setMessage(errorMessage.getMessage())
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.alert_ok), null)
                                .create()
                                .show();
                    } else {
                        if(errorMessage == null) {
                            errorMessage = new ErrorMessage();
                            errorMessage.setMessage(getString(R.string.message_genericConnectionError));
                        }
                        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                        dlg.setMessage(errorMessage.getMessage())
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.alert_retry),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                attemptSignIn();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.alert_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    }
                }
            };
        }

        if (errorFilter == null)
            errorFilter = new IntentFilter(BusinessConstants.ACTION_AUTHENTICATION_ERROR);

        // The receivers are registered on the activity, matching the ActivityUtil unregister calls
        // that use the activity or the receiving context.
        getActivity().registerReceiver(successReceiver, successFilter);
        getActivity().registerReceiver(errorReceiver, errorFilter);

        //analytics - track authentication
        final String analyticsCategory = "Verify Password";
        final String analyticsAction = "Sign In";
        // One analytics event is logged for each token-path attempt, with an empty label and -1 as
        // the value.
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
            {
                put("KeyEventCategory", analyticsCategory);
                put("KeyEventAction", analyticsAction);
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }
        });
    }

    /**
     * The receivers stay in fields across attempts so the handlers can unregister each other, and
     * onDestroy can release any still registered.
     */
    BroadcastReceiver successReceiver;
    BroadcastReceiver errorReceiver;
    private IntentFilter successFilter;
    private IntentFilter errorFilter;
}
