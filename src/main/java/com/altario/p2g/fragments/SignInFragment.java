/*
 * Shows the sign-in form, checks the typed email and password, and hands valid credentials to the
 * injected flow resolver, then reacts to SignInFlowEvent results in onEvent. Lifecycle order
 * matters: onAttach takes the host activity as the register and forgot-password callback, and
 * onCreate injects the resolver. onCreateView inflates the layout, and onDestroyView clears the
 * bound fields again. Validation runs both when a field loses focus and when submit is clicked,
 * and failures show as inline field errors and are logged to analytics. Notifications are switched
 * off while the fragment is resumed and back on when it pauses.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.User;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.gui.misc.RetailerTermsAndConditionsView;
import com.altario.p2g.gui.misc.SignInFlowEvent;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * A fragment extending the SignIn base fragment that is shown to provide UI to sign in if user has already registered
 */
public class SignInFragment extends AuthenticationBaseFragment {

    /**
     * Set through MWGApp's component in onCreate and null before that call, so no handler may use
     * it earlier.
     */
    @Inject
    AuthenticationFlowResolver flowResolver;

    /**
     * The host activity, captured in onAttach; register and forgot-password clicks go straight to
     * it.
     */
    private SignInViewCallback viewCallback;

    @InjectView(R.id.signin_email_editText) @Optional protected EditText mEmailEditText;
    @InjectView(R.id.signin_password_editText) @Optional protected EditText mPasswordEditText;
    @InjectView(R.id.signin_retailer_agreement) @Optional protected RetailerTermsAndConditionsView mRetailerAgreementView;
    @InjectView(R.id.signin_forgotPassword_button) @Optional protected TextView mForgotPasswordButton;
    @InjectView(R.id.register_container) @Optional protected LinearLayout mRegisterContainer;

    public SignInFragment() {
    }

    /**
     * Create a new {@link SignInFragment} instance to display a UI for
     * user to enter their login details.
     * @return a new instance of the sign in fragment
     */
    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than with a null or cast error on the first register or
        // forgot-password click.
        if(activity instanceof SignInViewCallback) {
            viewCallback = (SignInViewCallback) activity;
        } else {
            throw new IllegalStateException("Must be attached to an Activity that implements SignInViewCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any click handler touches flowResolver.
        MWGApp.getAppComponent().inject(this);
        setTitle2(getString(R.string.signIn_title_text));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_sign_in_or_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConfigurationManager config = ConfigurationManager.getInstance();
        // A retailer flag can hide the forgot-password link; GONE also removes the space it took
        // in the layout.
        if(config.isRetailerFlagSet("FeatureForgotPasswordDisabled")) {
            mForgotPasswordButton.setVisibility(View.GONE);
        }

        UserManager uMan = UserManager.getInstance();
        boolean socialSignInEnabled = uMan.isFacebookSignInEnabled();
        // When Facebook sign-in is enabled the register container is hidden, and the null check
        // covers layouts that lack it.
        if ( socialSignInEnabled && mRegisterContainer != null ) {
            mRegisterContainer.setVisibility( View.GONE );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TuneLogger.trackContentView("Sign In", new String[]{});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so notifications are off only while this fragment is resumed.
        DataUtils.setNotificationEnabled(false);
        Logger.getInstance().logPageView("/general/sign in/");
        // Double-brace initialisation: an anonymous HashMap subclass fills the label and category
        // entries in its instance initialiser.
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {
            {
                put("KeyEventLabel", "Sign In");
                put("KeyEventCategory", "Sign In");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        DataUtils.setNotificationEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields through the injector's reset so no references to the destroyed
        // view hierarchy remain.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.signin_submitSignIn_button)
    @Optional
    void onSignInClicked() {
        // The click is logged before validation, so invalid attempts are counted too.
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
            {
                put("KeyEventLabel", "");
                put("KeyEventCategory", "Sign In");
                put("KeyEventAction", "Sign In");
                put("KeyEventValue", -1);
            }
        });
        String emailAddress = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        // Email is checked first and only one error is set per click: with a bad email and an
        // empty password, only the email field shows an error.
        if (!DisplayUtils.isValidEmail(emailAddress)) {
            mEmailEditText.setError(getString(R.string.message_emailInvalid));
        } else if (!DisplayUtils.isValidPassword(password)) {
            mPasswordEditText.setError(getString(R.string.message_passwordInvalid));
        } else {
            SignInManager mgr = SignInManager.getInstance();
            // Without a stored user email, the saved authorization token is blanked and the typed
            // credentials go to the resolver through updateActionBarTitle. Otherwise resolveSignIn
            // runs, and it takes none of the form values.
            if(!mgr.hasUserEmail()) {
                //clear any saved token
                ActivityUtil.showProgressDialog(getActivity());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                SharedPreferences.Editor editor = DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE).edit();
                editor.putString("authorization.token", null);
                editor.apply();
                updateActionBarTitle();
            } else {
                flowResolver.resolveSignIn();
            }
        }
    }

    @OnClick(R.id.signin_register_button)
    @Optional
    void onRegisterClicked() {
        viewCallback.onRegisterRequested();
    }

    @OnClick(R.id.signin_forgotPassword_button)
    @Optional
    void forgotPasswordClicked() {
        viewCallback.onForgotPasswordRequested();
    }

    @OnFocusChange(R.id.signin_email_editText)
    @Optional
    void onEmailEditTextFocusChanged(boolean hasFocus) {
        // Validates only on focus loss, so the error appears after the user leaves the field, not
        // while typing.
        if(!hasFocus && mEmailEditText != null) {
            if(!DisplayUtils.isValidEmail(mEmailEditText.getText().toString())) {
                mEmailEditText.setError(getString(R.string.message_emailInvalid));
                Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
                    {
                        put("KeyEventLabel", "");
                        put("KeyEventCategory", "Sign In");
                        put("KeyEventAction", "Email");
                        put("KeyEventValue", -1);
                    }
                });
            }
        }
    }

    @OnFocusChange(R.id.signin_password_editText)
    @Optional
    void onPasswordEditTextFocusChanged(boolean hasFocus) {
        if(!hasFocus && mPasswordEditText != null) {
            if(!DisplayUtils.isValidPassword(mPasswordEditText.getText().toString())) {
                mPasswordEditText.setError(getString(R.string.message_passwordInvalid));
                Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
                    {
                        put("KeyEventLabel", "");
                        put("KeyEventCategory", "Sign In");
                        put("KeyEventAction", "Password");
                        put("KeyEventValue", -1);
                    }
                });
            }
        }
    }

    /**
     * Builds a new User from the current text of both fields and passes it to the resolver; both
     * fields must be bound or this throws NullPointerException.
     */
    private void updateActionBarTitle() {

        User user = new User();
        user.setEmail(mEmailEditText.getText().toString());
        user.setPassword(mPasswordEditText.getText().toString());

        flowResolver.resolveUserSignIn(user);
    }

    /**
     * Handles the resolver's outcomes; actions not listed fall to default and are ignored.
     * callback, loadClubs and the other error helpers come from the base fragment.
     */
    public void onEvent(SignInFlowEvent event) {
        switch (event.getAction()) {
            case SUCCESS_LOGIN:
                logRegistrationEvent("LoginComplete", "Regular");
                callback.onClubsDisabled();
                break;

            case SUCCESS_CHECK_CLUBS:
                loadClubs();
                break;

            case ERROR_PUT_CREDENTIALS:
                showLoginError(event.getCount());
                break;

            case ERROR_UPDATE_USER:
                showSignInError(event.getMessage());
                break;

            case ERROR_GET_USER:
                showConnectionError();
                break;
            default: break;
        }
    }

    /**
     * First dismisses the progress dialog shown in onSignInClicked; any status other than -1, such
     * as 401, picks the account-not-found message.
     */
    private void showLoginError(int httpStatusCode) {
        ActivityUtil.dismissDialog(getActivity());
        // -1 means the request could not reach the server
        int errMessage = httpStatusCode == -1 ? R.string.message_connectionError : R.string.message_accountNotFound;
        new AlertDialog.Builder(getActivity())
                .setMessage(errMessage)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the password is cleared, so the user can retry with the same email.
                        mPasswordEditText.setText("");
                    }
                }).create().show();
    }

    /**
     * Must be implemented by the host activity, as onAttach enforces.
     */
    public interface SignInViewCallback {
        void onRegisterRequested();
        void onForgotPasswordRequested();
    }
}
