/*
 * Lets a user who signed in through a social provider link that identity to an existing store
 * account by entering the account password, plus an email when the emails did not match.
 * newInstance packs the action and the social user into arguments. onCreate reads them back, picks
 * the plugin for the user's provider and sets the title; onViewCreated binds the views and fills
 * in the instructions. The continue button validates the fields, starts the matching
 * authentication call and shows a progress dialog. The outcome arrives on the bus as a
 * SignInFlowEvent, which closes the dialog and either reports success to the host activity or
 * shows an error.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.common.MWGApp;
import com.altario.common.activities.NavigationActivity;
import com.altario.common.fragments.BaseFragment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.gui.misc.SignInFlowEvent;
import com.altario.p2g.gui.misc.SocialSignOnActionEnum;
import com.altario.p2g.gui.misc.SocialSignOnPlugin;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.util.ActivityUtil;
import com.altario.util.Bus;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.TintUtils;

import icepick.Icepick;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import javax.inject.Inject;

public class SingleSignOnLinkAccountsFragment extends BaseFragment {
    @InjectView(R.id.sso_link_accounts_profile_picture) ImageView mProfilePicture;
    @InjectView(R.id.sso_link_accounts_question_text) TextView mInstructionsTextView;
    @InjectView(R.id.sso_link_accounts_email) EditText mEmailEditText;
    @InjectView(R.id.sso_link_accounts_password) EditText mPasswordEditText;
    @InjectView(R.id.sso_link_accounts_forgotPassword) TextView mForgotPasswordTextView;

    private SocialSignOnPlugin plugin;
    private boolean emailsMatch;
    private SingleSignOnLoginCallback loginCallback;
    private SignInFragment.SignInViewCallback signInViewCallback;

    @Inject Bus bus;
    @Inject ConfigurationManager configurationManager;
    @Inject SingleSignOnPlugins singleSignOnPlugins;
    @Inject AuthenticationFlowResolver authenticationFlowResolver;

    SocialSignOnActionEnum action;
    SocialUser socialUser;

    /**
     * Only the two link actions are accepted, and any other action throws before a fragment is
     * built, so onCreate can treat every non-match action as the no-match case.
     */
    public static SingleSignOnLinkAccountsFragment newInstance(SocialSignOnActionEnum action, SocialUser socialUser) {
        if (action != SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_EMAILS_MATCH &&
                action != SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_NO_MATCH) {
            throw new IllegalArgumentException(
                    "mAction must be one of ACTION_LINK_ACCOUNTS_EMAILS_MATCH or ACTION_LINK_ACCOUNTS_NO_MATCH");
        }

        SingleSignOnLinkAccountsFragment fragment = new SingleSignOnLinkAccountsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("actionToTake", action);
        arguments.putParcelable("mSocialUser", socialUser);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.getInstance().logPageView("/general/LinkAccounts/");

        // Injection has to run before the plugin loop below, which reads singleSignOnPlugins.
        MWGApp.getAppComponent().inject(this);

        // Both keys must be present. Otherwise action and socialUser stay null and emailsMatch
        // ends up false.
        if (getArguments() != null && getArguments().containsKey("actionToTake") && getArguments()
                .containsKey("mSocialUser")) {
            Bundle args = getArguments();
            action = (SocialSignOnActionEnum) args.getSerializable("actionToTake");
            socialUser = args.getParcelable("mSocialUser");
        }

        emailsMatch = (action == SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_EMAILS_MATCH);

        // Pick the plugin whose provider matches the social user's provider
        for(SocialSignOnPlugin plugin : singleSignOnPlugins.getPlugins()) {
            // The loop has no break, so when several plugins share the provider name (ignoring
            // case), the last match in the list is kept.
            if (plugin.getName().equalsIgnoreCase(socialUser.getProvider())) {
                this.plugin = plugin;
            }
        }
        // Without a plugin for the provider the fragment fails here, because the title, the
        // instructions, the error texts and the picture loading all read plugin.
        if(plugin == null) {
            throw new NullPointerException("No SSO plugin found!");
        }
        plugin.initialize();

        setTitle2(getString(R.string.sso_link_title, plugin.getDisplayName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p2g_single_sign_on_link_accounts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be bound before the emailsMatch branch below writes to them.
        ButterKnife.inject(this, view);
        Icepick.restoreInstanceState(this, savedInstanceState);

        // When the social email already matches an account, that email is filled in and locked, so
        // the user only types a password; validateFields still checks the locked email.
        if (emailsMatch) {
            mInstructionsTextView.setText(getString( R.string.sso_link_accounts_query_registered_found_match_text,
                                                    socialUser.getName(),
                                                    socialUser.getEmail(),
                                                    plugin.getDisplayName()));
            mEmailEditText.setText(socialUser.getEmail());
            mEmailEditText.setEnabled(false);
        }
        else {
            mInstructionsTextView.setText(getString(
                    R.string.sso_link_accounts_query_registered_no_match_text, plugin.getDisplayName()));
        }

        mForgotPasswordTextView.setText(Html.fromHtml(getString(R.string.sso_link_accounts_forgot_password)));

        loadProfilePicture();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.getInstance().logInfo(
                LoggerEventId.PAGE_LOAD, "<Name>" + SingleSignOnLinkAccountsFragment.class.getSimpleName() + "</Name>");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with bus.unregister in onStop, so SignInFlowEvent handling is
        // tied to the started state.
        bus.register(this);

        // The two toolbar buttons hidden here are shown again in onStop, and both steps happen
        // only when the host is a NavigationActivity.
        if(getActivity() instanceof NavigationActivity) {
            Toolbar navBar = ((NavigationActivity) getActivity()).getToolbar();
            navBar.findViewById(R.id.nav_bar_btn_add_to_list).setVisibility(View.GONE);
            navBar.findViewById(R.id.nav_bar_btn_shopping_list).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both callback types are checked at attach time, so onEvent and the forgot-password
        // handlers can call them without further checks.
        if(!(activity instanceof SingleSignOnLoginCallback)) {
            throw new IllegalStateException("Must be attached to an Activity that implements SingleSignOnLoginCallback");
        }
        loginCallback = (SingleSignOnLoginCallback)activity;

        if(!(activity instanceof SignInFragment.SignInViewCallback)) {
            throw new IllegalStateException("Must be attached to an Activity that implements SignInViewCallback");
        }
        signInViewCallback = (SignInFragment.SignInViewCallback)activity;
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();

        if(getActivity() instanceof NavigationActivity) {
            Toolbar navBar = ((NavigationActivity) getActivity()).getToolbar();
            navBar.findViewById(R.id.nav_bar_btn_add_to_list).setVisibility(View.VISIBLE);
            navBar.findViewById(R.id.nav_bar_btn_shopping_list).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    public void onEvent(SignInFlowEvent event) {
        // Events arriving while the fragment has no activity are ignored. Otherwise the progress
        // dialog opened by onClickContinueButton is closed before the outcome is handled.
        if (getActivity() != null) {
            ActivityUtil.dismissDialog(getActivity());
            switch (event.getAction()) {
                case SUCCESS_LOGIN:
                    // The stored provider defaults to an empty string and is added as
                    // fb_registration_method only when non-empty. With no stored provider,
                    // LoginComplete is logged with an empty bundle.
                    String authType = DataUtils.getAppPreferences().getString("SocialSignInProvider","");

                    Bundle facebookParams = new Bundle();
                    if (!TextUtils.isEmpty(authType)) {
                        facebookParams.putString("fb_registration_method", authType);
                    }
                    Logger.getInstance().getFacebookLogger().logEvent(getActivity(), "LoginComplete",
                            facebookParams);
                    loginCallback.onLoginSuccess();
                    break;
                case ERROR_PUT_CREDENTIALS:
                    String nop_message = getString(R.string.message_accountNotFound);
                    showErrorDialog(nop_message);
                    break;
                case ERROR_BAD_TOKEN:
                    String bt_message = getString(R.string.sso_provider_error_text, plugin.getDisplayName(), getString(R.string.aboutScreen_chainButton_text));
                    showErrorDialog(bt_message);
                    break;
                case ERROR_DIFFERENT_ACCOUNT:
                    // A missing RetailerCustomerSupportNumber leaves an empty string in the
                    // message. When a number is configured, showErrorDialog linkifies it so the
                    // user can tap it.
                    String customerSupport = configurationManager.getAppPropertyOrDefault("RetailerCustomerSupportNumber", "");
                    String da_message = getString(R.string.sso_link_accounts_different_account_error_text,
                            plugin.getDisplayName(), customerSupport);
                    showErrorDialog(da_message);
                    break;
                case ERROR_UNKNOWN:
                default:
                    // A null message makes showErrorDialog fall back to message_connectionError,
                    // and this branch also catches any action not listed above.
                    String message = null;
                    showErrorDialog(message);
                    break;
            }
        }
    }

    @OnClick(R.id.sso_link_accounts_continue_button)
    void onClickContinueButton() {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "Link Accounts");
            put("KeyEventAction", "Link Accounts");
        }});

        // Both fields are read before validation. In the emails-match case the email is not passed
        // on, because resolveSocialSignInWithProvider takes only the social user and the password.
        String password = mPasswordEditText.getText().toString();
        String userName = mEmailEditText.getText().toString();

        if(validateFields()) {
            if(emailsMatch) {
                authenticationFlowResolver.resolveSocialSignInWithProvider(socialUser, password);
            } else {
                authenticationFlowResolver.linkSocialAccount(socialUser, userName, password);
            }
            // The progress dialog is shown only when a call was started, and onEvent closes it.
            ActivityUtil.showProgressDialog(getActivity());
        }
    }

    @OnClick(R.id.sso_link_accounts_info)
    void onClickInfoButton() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.sso_link_accounts_info_text, plugin.getDisplayName()))
                .setPositiveButton(R.string.alert_ok, null)
                .setTitle(getString(R.string.sso_link_accounts_info_title, plugin.getDisplayName()))
                .create().show();
    }

    @OnClick(R.id.sso_link_accounts_forgotPassword)
    void onClickForgotPassword() {
        signInViewCallback.onForgotPasswordRequested();
    }

    /**
     * This handler is bound only when the layout contains the sign-in forgot-password id, and it
     * does the same as onClickForgotPassword.
     */
    @OnClick(R.id.signin_forgotPassword_button)
    @Optional
    void forgotPasswordClicked() {
        signInViewCallback.onForgotPasswordRequested();
    }

    @OnFocusChange(R.id.sso_link_accounts_email)
    @Optional
    void onEmailEditTextFocusChanged(boolean hasFocus) {
        // Losing focus with an invalid email sets an error; any other change, including gaining
        // focus, logs an analytics event instead. Example: tapping into the empty field logs Link
        // Accounts / Email, and leaving it still empty sets message_emailInvalid.
        if (!hasFocus && mEmailEditText != null
                && !DisplayUtils.isValidEmail(mEmailEditText.getText()
                .toString())) {
            mEmailEditText.setError(getString(R.string.message_emailInvalid));
        } else {
            trackEvent("Link Accounts", "Email");
        }
    }

    @OnFocusChange(R.id.sso_link_accounts_password)
    @Optional
    void onPasswordEditTextFocusChanged(boolean hasFocus) {
        // The password follows the same rule as the email: an invalid value on losing focus sets
        // an error, and every other focus change logs Link Accounts / Password.
        if (!hasFocus && mPasswordEditText != null
                && !DisplayUtils.isValidPassword(mPasswordEditText.getText()
                .toString())) {
            mPasswordEditText.setError(getString(R.string.message_passwordInvalid));
        } else {
            trackEvent("Link Accounts", "Password");
        }
    }

    /**
     * The map carries exactly two keys, KeyEventCategory and KeyEventAction, the same shape that
     * onClickContinueButton logs.
     */
    private void trackEvent(final String category, final String action) {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", category);
            put("KeyEventAction", action);
        }});
    }

    /**
     * The email is checked first and the password only when the email is valid, so at most one
     * field gets an error per call. Example: an invalid email with an empty password marks only
     * the email field and returns false.
     */
    private boolean validateFields() {
        boolean result = false;

        if (!DisplayUtils.isValidEmail(mEmailEditText.getText()
                                 .toString())) {
            mEmailEditText.setError(getString(R.string.message_emailInvalid));
        } else if (!DisplayUtils.isValidPassword(mPasswordEditText.getText()
                                            .toString())) {
            mPasswordEditText.setError(getString(R.string.message_passwordInvalid));
        } else {
            result = true;
        }

        return result;
    }

    private void loadProfilePicture() {

        // The tinted contact icon is built once, before the request, and serves as Picasso's
        // placeholder while the picture loads.
        final Drawable drawable = TintUtils.tint(
                ResourcesCompat.getDrawable(getResources(), R.drawable.brandable_email_contact_icon,getActivity().getTheme())
                , R.color.branded_color_primary);

        // The plugin reports the picture URI through the listener; Picasso then loads it into
        // mProfilePicture and shows the placeholder until the picture arrives.
        plugin.loadProfilePicture(getActivity(), new SocialSignOnPlugin.ProfilePictureListener() {
            @Override
            public void onProfilePictureLoaded(Uri params) {
                Picasso.with(getActivity())
                        .load(params)
                        .placeholder(drawable)
                        .into(mProfilePicture);
            }
        });
    }

    private void showErrorDialog(String message) {
        String defaultMessage = getString(R.string.message_connectionError);
        // Blank messages, null included, fall back to message_connectionError.
        String assignedMessage = DataUtils.isBlank(message) ? defaultMessage : message;
        AlertDialog alertDialogObj = new AlertDialog.Builder(getActivity()).
                setMessage(assignedMessage)
                .setPositiveButton(R.string.alert_ok, null).setCancelable(false).create();
        alertDialogObj.show();

        // The message view is linkified after show, so web addresses and phone numbers in the
        // text, such as the support number, can be tapped.
        TextView messageView = (TextView) alertDialogObj.findViewById(android.R.id.message);
        Linkify.addLinks(messageView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    }

    /**
     * Implemented by the host activity and called on each SUCCESS_LOGIN event to hand control back
     * once linking has succeeded.
     */
    public interface SingleSignOnLoginCallback {
        void onLoginSuccess();
    }
}
