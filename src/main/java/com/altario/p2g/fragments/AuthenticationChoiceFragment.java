/*
 * Sign-in landing screen that offers a standard login, a registration and one button per social
 * sign-on plugin. Button taps go to the host activity through AuthChoiceCallback, which onAttach
 * requires. Social logins go through plugin buttons to AuthenticationFlowResolver. The outcome
 * comes back as SignInFlowEvent objects to onEvent, which shows an error, loads clubs, finishes
 * login or asks the activity to start an account-linking step. The injected plugin set is shared
 * by setup, onActivityResult and finishSocialPlugins, so dependency injection has to run before
 * any of them.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.gui.misc.SignInFlowEvent;
import com.altario.p2g.gui.misc.SocialSignOnActionEnum;
import com.altario.p2g.gui.misc.SocialSignOnPlugin;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.HashMap;

import javax.inject.Inject;

public class AuthenticationChoiceFragment extends AuthenticationBaseFragment {

	/**
	 * Implemented by the host activity. The String overload carries a screen title for the login
	 * and register flows, and the SocialUser overload carries the user for the account-linking
	 * flows.
	 */
	public interface AuthChoiceCallback {
		void startAction(SocialSignOnActionEnum action, String titleText);

		void startAction(SocialSignOnActionEnum action, SocialUser data);
	}

	private AuthChoiceCallback authChoiceCallback;

	/**
	 * Optional binding: it is null if the inflated layout has no social container.
	 */
	@InjectView(R.id.social_sign_on_container) @Optional protected LinearLayout mSocialButtonsContainer;

	/**
	 * Filled by MWGApp's component in onViewCreated, not in the constructor, so these fields are
	 * null before the view is created.
	 */
	@Inject SingleSignOnPlugins singleSignOnPlugins;
	@Inject AuthenticationFlowResolver authenticationFlowResolver;

	public static AuthenticationChoiceFragment newInstance() {
		return new AuthenticationChoiceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle2(getString(R.string.signIn_title_text));
        Logger.getInstance().logPageView("/general/Sign");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The check fails fast at attach time rather than at the first button tap, which would
		// otherwise fail on the cast or on a null callback.
		if (!(activity instanceof AuthChoiceCallback)) {
			throw new IllegalStateException("Must be attached to an Activity that implements AuthChoiceCallback");
		}

		authChoiceCallback = (AuthChoiceCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.p2g_authentication_choice, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Injection must come before the plugin loop below, because singleSignOnPlugins is null
		// until this runs.
		MWGApp.getAppComponent().inject(this);

		for (SocialSignOnPlugin plugin : singleSignOnPlugins.getPlugins()) {
			plugin.initialize();
			// Each plugin adds its own login button. On success it hands the SocialUser to the
			// resolver, whose result later arrives in onEvent.
			mSocialButtonsContainer.addView(plugin.createLoginButton(this, new SocialSignOnPlugin.SocialLoginListener() {
				@Override
				public void onLoginSuccess(SocialUser user) {
					authenticationFlowResolver.resolveSocialSignIn(user);
				}
			}));
			// Logging each plugin out right after setup starts every visit from a signed-out
			// social session.
			plugin.logOut();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		TuneLogger.trackContentView("Sign In Landing");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results from provider login activities reach this fragment, and they are forwarded to
		// every plugin so the one that started the request can finish its login.
		for (SocialSignOnPlugin plugin : singleSignOnPlugins.getPlugins()) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ************************************
	// Event listeners
	// ************************************
	@OnClick(R.id.facebook_submitSignIn_button) @Optional void onSignInClicked() {
		trackEvent("Sign in Landing", "Sign in");
		authChoiceCallback.startAction(SocialSignOnActionEnum.ACTION_STANDARD_LOGIN, getString(R.string.signIn_title_text));
	}

	@OnClick(R.id.signin_register_button) @Optional void onRegisterClicked() {
		trackEvent("Sign in Landing", "Register");
		authChoiceCallback.startAction(SocialSignOnActionEnum.ACTION_REGISTER, getString(R.string.register_title_text));
	}

	// ************************************
	// Event listeners
	// ************************************
	public void onEvent(final SignInFlowEvent event) {
		// Any progress dialog is dismissed first, so every event outcome, success or error, leaves
		// the screen without it.
		ActivityUtil.dismissDialog(getActivity());

		switch (event.getAction()) {
			case SUCCESS_CHECK_CLUBS:
				loadClubs();
				break;

			case SUCCESS_LOGIN:
                // The provider name is read from the "SocialSignInProvider" app preference, and an
                // empty string is used when it is not set.
                logRegistrationEvent("LoginComplete", DataUtils.getAppPreferences().getString("SocialSignInProvider", ""));
				callback.onClubsDisabled();
				break;

			case ERROR_PROVIDER:
				showError(event.getMessage());
				finishSocialPlugins();
				break;

			case ERROR_BAD_TOKEN:
				// The plugin matching the user's provider supplies the display name that is put
				// into the bad-token message.
				showError(getString(R.string.sso_error_bad_token, singleSignOnPlugins.findPlugin(event.getUser().getProvider()).getDisplayName()));
				finishSocialPlugins();
				break;

			case ERROR_GET_USER:
				finishSocialPlugins();
				showConnectionError();
				break;

			// Unlike the other error cases, this one keeps the plugins signed in.
			case ERROR_PUT_CREDENTIALS:
				showError(event.getMessage());
				break;

			case ERROR_UPDATE_USER:
				finishSocialPlugins();
				showSignInError(event.getMessage());
				break;

			case ACTION_LINK_ACCOUNTS_OPTIONS:
				authChoiceCallback.startAction(SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_OPTIONS, event.getUser());
				break;

			case ACTION_LINK_ACCOUNTS_EMAILS_MATCH:
				authChoiceCallback.startAction(SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_EMAILS_MATCH, event.getUser());
				break;

			// Any other action shows the generic connection-error text, because showError replaces
			// a null message, and signs the plugins out.
			default:
				showError(null);
				finishSocialPlugins();
				break;
		}
	}

	private void trackEvent(final String category, final String action) {
		// Builds an analytics map with exactly the two keys KeyEventCategory and KeyEventAction.
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
			put("KeyEventCategory", category);
			put("KeyEventAction", action);
		}});
	}

	// ***********************************
	// Helper methods
	// ***********************************
	private void showError(String error) {
		// A null or blank message falls back to the connection-error string, so the dialog is
		// never empty.
		if (DataUtils.isBlank(error)) {
			error = getString(R.string.message_connectionError);
		}

		AlertDialog alert = new AlertDialog.Builder(getActivity())
				.setMessage(error)
				.setPositiveButton(R.string.alert_ok, null)
				.setCancelable(false).create();
		// show() must come before findViewById, because the dialog's message view exists only
		// after the dialog is shown. Linkify then makes any web URLs in the message tappable.
		alert.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		Linkify.addLinks(messageText, Linkify.WEB_URLS);
	}

	/**
	 * Called on most error paths so that a failed social login does not leave a provider session
	 * open.
	 */
	private void finishSocialPlugins() {
		for (SocialSignOnPlugin plugin : singleSignOnPlugins.getPlugins()) {
			plugin.logOut();
		}
	}
}
