/*
 * Implements Facebook sign-in for the SocialSignOnPlugin contract. initialize sets up the SDK and
 * a CallbackManager. createLoginButton builds a styled LoginButton whose callback requests the
 * user's profile fields and passes a filled SocialUser to the listener. onActivityResult feeds
 * login results back into that CallbackManager. initialize must run before createLoginButton,
 * because the callback is registered on callbackManager. Provider errors are posted to the bus as
 * a SignInFlowEvent.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.logging.Logger;
import com.altario.util.ActivityUtil;
import com.altario.util.Bus;
import com.altario.util.DataUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

/**
 *
 * Sign in with Facebook plugin
 * @see com.altario.p2g.gui.misc.SocialSignOnPlugin
 *
 */
public class FacebookSignOnPlugin implements SocialSignOnPlugin {
	private final Context context;

	/**
	 * Created in initialize, then used both by the button's callback registration and by
	 * onActivityResult.
	 */
	CallbackManager callbackManager;
	LoginButton loginButton;
	/**
	 * One SocialUser is reused across logins: its token is set on login success, and its profile
	 * fields when the Graph request completes.
	 */
	SocialUser user;
	private final Bus bus;


	public FacebookSignOnPlugin(final Context context, final Bus bus) {

		this.context = context;
		this.bus = bus;
		user = new SocialUser();
	}

	@Override
	public void initialize() {
		FacebookSdk.sdkInitialize(context);
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void logOut() {
		Log.e("tag", "FACEBOOK PLUGIN CALLED LOG OUT");
		LoginManager.getInstance().logOut();
	}

	@Override
	public String getAccessToken() {
		return AccessToken.getCurrentAccessToken().getToken();
	}

	//The login button's own callback notifies the SocialLoginListener
	@Override
	public View createLoginButton(final Fragment fragment, final SocialLoginListener listener) {
		loginButton = new LoginButton(fragment.getActivity());
		loginButton.setFragment(fragment);
		loginButton.setReadPermissions(Collections.singletonList("email"));
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This listener only logs an analytics event for the click.
				Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
					{
						put("KeyEventCategory", "Sign in Landing");
						put("KeyEventAction", "Facebook Login");
					}
				});
			}
		});
		// Register a callback to respond to the user

		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			// Cancelling does nothing: no event is posted and the listener is not called.
			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException exception) {


					reportError();


			}

			@Override
			public void onSuccess(final LoginResult loginResult) {

				// Shows a progress dialog and stores the token before asking the Graph API for the
				// current user's profile.
				ActivityUtil.showProgressDialog(fragment.getActivity());
				user.setAccessToken(loginResult.getAccessToken().getToken());
				final GraphRequest request = GraphRequest.newMeRequest( loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(final JSONObject jsonObject, final GraphResponse response) {
						if (response.getError() != null) {

								reportError();

						} else {
							// optString gives an empty string for a missing key, so fields the
							// response lacks are stored as empty strings, not null.
							final String email = jsonObject.optString("email");
							final String firstName = jsonObject.optString("first_name");
							final String lastName = jsonObject.optString("last_name");
							final String id = jsonObject.optString("id");
							user.setEmail(email);
							user.setFirstName(firstName);
							user.setLastName(lastName);
							user.setUserId(id);
							user.setProvider("Facebook");
							listener.onLoginSuccess(user);
						}

					}
				} );
				// The request asks only for email, first and last name; onCompleted reads these
				// plus id.
				final Bundle params = new Bundle();
				params.putString("fields", "email,first_name,last_name");
				request.setParameters(params);
				request.executeAsync();
			}
		});
		styleButton(fragment.getActivity());
		return loginButton;
	}

	@Override
	public void loadProfilePicture(final Context context, final ProfilePictureListener listener) {
		// The picture is requested as a square whose side is the sso_profile_picture dimension in
		// pixels.
		final int size = context.getResources().getDimensionPixelOffset(R.dimen.sso_profile_picture);
		Profile.fetchProfileForCurrentAccessToken();
		listener.onProfilePictureLoaded(Profile.getCurrentProfile().getProfilePictureUri(size, size));
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only results carrying the Facebook login request code go to the CallbackManager, which
		// then calls the FacebookCallback registered in createLoginButton.
		if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public String getName() {
		return "Facebook";
	}

	@Override
	public String getDisplayName() {
		return context.getString(R.string.facebook);
	}

	private void styleButton(final Context context) {
		Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
				com.facebook.R.drawable.com_facebook_button_icon, context.getTheme());
		Drawable background = ResourcesCompat.getDrawable(context.getResources(),
				R.drawable.brandable_action_button, context.getTheme());

		int vPad = context.getResources().getDimensionPixelOffset(R.dimen.sso_facebook_button_padding);
		int hPad = context.getResources().getDimensionPixelOffset(R.dimen.spacingMedium);

		loginButton.setBackgroundDrawable(background);
		// The icon is scaled to 1.45 times its intrinsic size, and setCompoundDrawables uses these
		// bounds as given. For example, a 24 px icon becomes 34 px (34.8 truncated).
		drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()* 1.45f), (int)(drawable.getIntrinsicHeight()* 1.45f));
		loginButton.setCompoundDrawables(drawable, null, null, null);
		loginButton.setPadding(hPad, vPad, hPad, vPad);
		loginButton.setText(context.getText(R.string.sso_facebook_button));
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.regular_textSize));
		// SRC_IN keeps the background drawable's shape but replaces its colour with the Facebook
		// button colour.
		background.setColorFilter(context.getResources().getColor(
						com.facebook.R.color.com_facebook_button_background_color),
				PorterDuff.Mode.SRC_IN);
	}

	final void reportError() {

		// The error text is built from this provider's display name and the chain button string,
		// both read through the application context.
		bus.post(new SignInFlowEvent(SocialSignOnActionEnum.ERROR_PROVIDER,
				DataUtils.getAppContext().getString(R.string.sso_provider_error_text,
						getDisplayName(), DataUtils.getAppContext().getString(R.string.aboutScreen_chainButton_text))));

	}
}
