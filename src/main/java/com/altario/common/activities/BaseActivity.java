package com.altario.common.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.activities.AuthenticationActivity;
import com.altario.p2g.activities.ClubsActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.SplashActivity;
import com.altario.p2g.activities.SessionSignInActivity;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StartUpManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;
import com.altario.p2g.fragments.PlanningMenuFragment;
import com.altario.p2g.fragments.dialogs.AppRatingDialogFragment;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.s2g.business.CartManager;
import com.altario.util.ActivityUtil;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.AppRatingConstants;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.HashMap;

/**
 * Base activity with the shared lifecycle handling, dialogs, ads and
 * analytics logging used by the app's activities.
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener,
		AppEventListener, ClubsGetDelegate, UserRetrieveDelegate, UserUpdateDelegate{

	protected AppRatingConstants.AppRatingEnumScreens ratingScreen;
	
	/**
	 * {@link BroadcastReceiver} used to receive callbacks for
	 * {@link BusinessConstants#B} and {@link WSConstants#ACTION_AUTHORIZATION_REQUIRED}.
	 */
	private BroadcastReceiver sessionReceiver;

	/**
	 * IntentFilter used to receive callbacks for
	 * {@link BusinessConstants#B}.
	 */
	private IntentFilter signInRequiredFilter;

	/**
	 * IntentFilter used to receive callbacks for
	 * {@link WSConstants#ACTION_AUTHORIZATION_REQUIRED}.
	 */
	private IntentFilter sessionExpiredFilter;
	
	/**
	 * AdView to handle ad creation and loading
	 */
	public PublisherAdView adView = null;
	
	/**
	 * Ad format passed to the ad parameters.
	 */
	protected short adFormat = 1;
	
	/**
	 * Slot of the last requested ad.
	 */
	protected short adSlot;
	
	/**
	 * Set when the app went to the background; cleared on the next resume.
	 */
	public boolean wasSentToBackGround;

	/**
	 * Used to access the app preferences.
	 */
	private final SharedPreferences preferences = DataUtils.getAppPreferences();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the same "OnShop2Grow" preference as isOnShop2Grow(). If the preference is missing
		// it is treated as false and MainTheme is used.
		setTheme(DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false) ? R.style.MainTheme_S2G : R.style.MainTheme);
		// Resets the rating screen on every create. A subclass that wants its own screen must
		// assign ratingScreen after calling super.onCreate(), or this line overwrites it;
		// onResume() reads the value.
		ratingScreen = AppRatingConstants.AppRatingEnumScreens.RATING_DEFAULT_CLASS;
		// onCreate keeps running after a redirect that finished the activity, so the activity
		// count below is still incremented.
		redirectToSplashIfNeeded();
		ActivityUtil.incrementActivityCount();

		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logger.getInstance().getFacebookLogger().activateApp(this);
		if(AppRatingUtils.canRateOnScreen(this, ratingScreen)){
			// The tag lookup keeps a second rating dialog from stacking on top of one that is
			// already showing after a resume.
			if(getSupportFragmentManager().findFragmentByTag(AppRatingDialogFragment.class.getSimpleName()) == null) {
				AppRatingUtils.showRatingDialog(getSupportFragmentManager());
			}
		}
		// The extra is removed once handled, so a later resume with the same intent does not log
		// the notification again.
		if (getIntent().hasExtra("notificationID")) {
			TypeNotificationEnum type = (TypeNotificationEnum) getIntent().getSerializableExtra("typeNotification");
			if (type != null) {
				handleNotificationOpened(getIntent().getStringExtra("notificationID"), type);
			}
			// This acknowledgement is logged even when the notification type is missing, and it
			// always uses fixed Geofence/Coupon text.
			Logger.getInstance().logInfo(LoggerEventId.NOTIFICATION_ACK,
					"<notificationSource>Geofence</notificationSource><notificationType>Coupon</notificationType><notificationAction>Opened</notificationAction> ");
			getIntent().removeExtra("notificationID");
		}
		if (adView != null) {
			adView.resume();
		}
		// Registered on every resume and unregistered in onPause(), so session broadcasts reach
		// only the foreground activity.
		registerSessionReceivers();

		// onStop() sets this flag on this instance only when the whole app went to the background.
		// It is cleared at the end of this block, so the refresh runs once per return to the
		// foreground.
		if (wasSentToBackGround) {
			// onStop() stopped the logger, so it must be configured again before the "became
			// active" event below is logged.
			initLogger();
			Logger.getInstance().logInfo(LoggerEventId.APPLICATION_BECAME_ACTIVE, null);

			// The suppressed flag is set before the app configuration is reloaded.
			StartUpManager.getInstance().setSuppressed(true);
			StartUpManager.getInstance().loadAppConfig();
			// The user is refetched only when an email is stored. The result comes back through
			// onUserRetrievedWithSuccess/WithError.
			if(SignInManager.getInstance().hasUserEmail()) {
				UserManager.getInstance().retrieveUser(this);
			}

			wasSentToBackGround = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// Mirrors the registration in onResume(); this runs before super.onPause().
		ActivityUtil.unregisterReceiver(this, sessionReceiver);
		Logger.getInstance().getFacebookLogger().deactivateApp(this);
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	protected void onStop() {
		// Is the app in background?
		if (ActivityUtil.isAppInBackground(this)) {
			wasSentToBackGround = true;
			Logger.getInstance().logInfo(LoggerEventId.APPLICATION_BECAME_INACTIVE, null);
			// Stops the logger only after the "became inactive" event is logged.
			Logger.getInstance().stop();
		}
		super.onStop();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Finish bookkeeping runs before the framework finishes the activity.
		ActivityUtil.onActivityFinished(this);
		super.finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentManager.OnBackStackChangedListener#
	 * onBackStackChanged()
	 */
	@Override
	public void onBackStackChanged() {
		// Default behavior... nothing to do
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.android.gms.ads.doubleclick.AppEventListener#onAppEvent
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public void onAppEvent(String name, String info) {
		// Default behavior... nothing to do
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.p2g.business.callbacks.UserRetrieveDelegate#
	 * onUserRetrievedWithSuccess(com.altario.CircularData.p2g.data.User)
	 */
	@Override
	public void onUserRetrievedWithSuccess(User user) {
		DisplayUtils.updateUserOptIn(this, user.getOptIn());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.p2g.business.callbacks.UserRetrieveDelegate#
	 * onUserRetrievedWithError()
	 */
	@Override
	public void onUserRetrievedWithError() {
		// Default behavior... nothing to do
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.p2g.business.callbacks.UserUpdateDelegate#onUserUpdatedWithSuccess()
	 */
	@Override
	public void onUserUpdatedWithSuccess() {
		// A successful user update leads to a clubs fetch. handleGetClubsSuccess/Error receive the
		// result.
		UserManager.getInstance().fetchClubs(this, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.p2g.business.callbacks.UserUpdateDelegate#onUserUpdatedWithError(java.lang.String)
	 */
	@Override
	public void onUserUpdatedWithError(String errorMessage) {
		ActivityUtil.dismissDialog(this);
		// The user is signed out before the alert appears. The alert cannot be cancelled, so OK,
		// which opens the Home screen, is the only way out.
		UserManager.getInstance().signOut();
		// A blank message falls back to the generic update error string.
		String message = DataUtils.isBlank(errorMessage) ? getString(R.string.terms_user_update_error) : errorMessage;
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityUtil.launchActivityWithTransitionFlag(BaseActivity.this, HomeActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
							}
						}).show();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.p2g.business.callbacks.ClubsGetDelegate#handleGetClubsSuccess()
	 */
	@Override
	public void handleGetClubsSuccess() {
		ActivityUtil.dismissDialog(this);
		ActivityUtil.launchActivityWithTransitionFlag(this, ClubsActivity.class, false, R.anim.slide_in_bottom, R.anim.no_slide, true);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.altario.p2g.business.callbacks.ClubsGetDelegate#handleGetClubsError(com.altario.CircularData.s2g.data.ErrorMessage)
	 */
	@Override
	public void handleGetClubsError(ErrorMessage error) {
		ActivityUtil.dismissDialog(this);
		new AlertDialog.Builder(this).setMessage(R.string.clubs_terms_get_connection_error).setCancelable(false)
				.setPositiveButton(getString(R.string.alert_ok), null).show();
	}

	/**
	 * shows an alert for sign in is required
	 * 
	 * @param signInOnly
	 * @param message
	 * @param checkStoreLocator
	 */
	public void showSignInMessageAlert(boolean signInOnly, String message, final boolean checkStoreLocator) {
		// if message is null, use the default message from getMessage()
		String alertMessage = message == null ? getMessage() : message;
		// With signInOnly false, Sign In passes a "StoreLocator" extra. It is true only when
		// checkStoreLocator is set and no store is selected. Cancel clears both target classes.
		if (!signInOnly) {
			new AlertDialog.Builder(this).setMessage(alertMessage).setCancelable(false)
					.setPositiveButton(getString(R.string.alert_signIn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SignInManager.getInstance().setSignedIn(true);
							Bundle extras = new Bundle();

							// request the store locator only when checkStoreLocator
							// is true and no store is selected
							if (!(checkStoreLocator && StoreManager.getInstance().getSelectedStore() == null)) {
								extras.putBoolean("StoreLocator", false);
							} else {
								extras.putBoolean("StoreLocator", true);
							}
							launchSignIn(extras);
						}
					}).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SignInManager.getInstance().setTargetClass(null);
							StoreManager.getInstance().setTargetClass(null);
						}
					}).create().show();
		} else {
			// With signInOnly true, sign-in is launched without extras, and Cancel clears the
			// pending sign-in methods.
			new AlertDialog.Builder(this).setMessage(alertMessage).setCancelable(false)
					.setPositiveButton(getString(R.string.alert_signIn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SignInManager.getInstance().setSignedIn(true);
							launchSignIn(null);
						}
					}).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							SignInManager.getInstance().getPendingMethods().clear();
						}
					}).create().show();
		}
	}

	/**
	 * Shows alert to ask user to select a store.
	 */
	public void showPleaseSelectStoreAlert() {
		new AlertDialog.Builder(this).setMessage(R.string.message_selectStore)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Store locator extras held by StoreManager are forwarded when present.
						if (StoreManager.getInstance().getExtras() != null) {
							ActivityUtil.launchActivityWithBundleTransitionFlag(BaseActivity.this,
									StoreLocatorActivity.class, false, StoreManager.getInstance().getExtras(),
									R.anim.slide_in_right, R.anim.slide_out_left, true);
						} else {
							ActivityUtil.launchActivityWithTransitionFlag(BaseActivity.this, StoreLocatorActivity.class,
									false, R.anim.slide_in_right, R.anim.slide_out_left, true);
						}
					}
				}).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StoreManager.getInstance().setTargetClass(null);
					}
				}).setCancelable(false).create().show();
	}
	
	/**
	 * Returns empty string as default message for sign in alerts. Override this method to show a custom
	 * sign in message.
	 * 
	 * @return the sign in alert message
	 */
	public String getMessage() {
		return "";
	}

	/**
	 * Launches sign in screen.
	 * 
	 * @param extras
	 *            the extras to be carried to sign in.
	 */
	public void launchSignIn(Bundle extras) {
		// Null extras choose the launcher overload that takes no bundle.
		if (extras != null) {
			ActivityUtil.launchActivityWithBundleTransition(this, AuthenticationActivity.class, false, extras,
					R.anim.slide_in_bottom, R.anim.no_slide);
		} else {
			ActivityUtil.launchActivityWithTransition(this, AuthenticationActivity.class, false,
					R.anim.slide_in_bottom, R.anim.no_slide);
		}
	}

	/**
	 * Returns the Ad View used for ad creation and loading
	 * 
	 * @return PublisherAdView
	 */
	public PublisherAdView getAdView() {
		return adView;
	}

	/**
	 * Asks the user for confirmation if he/she wants to navigate to P2G.
	 * After the alert has been shown five times the app navigates without asking.
	 */
	public void showP2GNavigationAlert() {
		// Each time the alert is shown the counter goes up, whatever the user answers. Stored
		// values 0 to 4 show the alert, so it appears five times. For example, a stored 4 shows
		// the alert and saves 5, and the next call goes straight to the else branch.
		int notShowAlertMessageCounter = this.preferences.getInt("P2GAlertMessageCounter", 0);
		if (notShowAlertMessageCounter <= 4) {
			SharedPreferences.Editor editor = this.preferences.edit();
			notShowAlertMessageCounter++;
			editor.putInt("P2GAlertMessageCounter", notShowAlertMessageCounter).apply();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.message_enterP2GSection)).setCancelable(false)
					.setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// GA Tag: user answered Yes
							Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
								{
									put("KeyEventCategory", "mComm Home Navigation");
									put("KeyEventAction", "Home Page");
									put("KeyEventLabel", "Warning Continue Yes");
									put("KeyEventValue", -1);
								}
							});
							// The cart refresh timer is cancelled before leaving for the Home
							// screen.
							CartManager.getInstance().cancelRefreshTimer();

							Bundle extras = new Bundle();
							extras.putBoolean("menuVisible", true);
							ActivityUtil.launchActivityWithBundleTransitionFlag(BaseActivity.this, HomeActivity.class, true, extras,
									R.anim.slide_in_left, R.anim.slide_out_right, true);
						}
					}).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// GA Tag: user answered No
							Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
								{
									put("KeyEventCategory", "mComm Home Navigation");
									put("KeyEventAction", "Home Page");
									put("KeyEventLabel", "Warning Continue No");
									put("KeyEventValue", -1);
								}
							});
						}
					});
			builder.create().show();
		} else {
			// Logged with the same "Warning Continue Yes" label as an explicit Yes, because
			// skipping the alert counts as continuing.
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
				{
					put("KeyEventCategory", "mComm Home Navigation");
					put("KeyEventAction", "Home Page");
					put("KeyEventLabel", "Warning Continue Yes");
					put("KeyEventValue", -1);
				}
			});
			CartManager.getInstance().cancelRefreshTimer();

			Bundle extras = new Bundle();
			extras.putBoolean("menuVisible", true);
			ActivityUtil.launchActivityWithBundleTransitionFlag(BaseActivity.this, HomeActivity.class, true, extras,
					R.anim.slide_in_left, R.anim.slide_out_right, true);
		}
	}
	
	/**
	 * Requests an ad to be loaded in the given layout.
	 * 
	 * @param adSlot
	 * @param layoutId
	 */
	public void loadAd(int adSlot, int layoutId) {
		AdParams adParams = new AdParams.Builder().setAdFormat(this.adFormat).setAdSlot(adSlot).build();
		
		AdViewHelper adViewHelper = new AdViewHelper();
		// The slot is narrowed to short, so values outside -32768..32767 wrap.
		this.adSlot = (short) adSlot;
		adView = adViewHelper.createAdView(this, adParams, this);
		
		// The view with layoutId must be a LinearLayout, or this cast throws.
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		
		// addView throws if the view still has a parent, so an ad view that is already attached is
		// removed first, loaded, then added again.
		if (adView.getParent() != null) { 
			layout.removeView(adView);
			adViewHelper.loadAd(this, adView, adParams);
			layout.addView(adView);
		} else {
			layout.addView(adView);
			adViewHelper.loadAd(this, adView, adParams);
		}
	}
	
	/**
	 * Logs an analytic tag event with the given label.
	 * 
	 * @param label
	 */
	public void logCategoryHeaderGAEvent(final String label) {
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
			{
				put("KeyEventCategory", "Header Navigation");
				put("KeyEventAction", label);
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}
		});
	}
	
	/**
	 * Logs an analytic tag event with the given parameters.
	 * 
	 * @param category
	 * @param action
	 * @param label
	 */
	public void logCategoryMenuGAEvent(final String category, final String action, final String label) {
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
			{
				put("KeyEventCategory", category);
				put("KeyEventAction", action);
				put("KeyEventLabel", label);
				put("KeyEventValue", -1);
			}
		});
	}
	
	/**
	 * Logs a BI event with the given parameters.
	 * 
	 * @param eventId
	 * @param subEvent
	 */
	public void logMenuBIEvent(LoggerEventId eventId, String subEvent) {
		// For example, subEvent "Menu" is logged as <ActionSource>Menu</ActionSource>.
		Logger.getInstance().logInfo(eventId, "<ActionSource>" + subEvent + "</ActionSource>");
	}
	
	/**
	 * Refreshes the Planning Menu fragment, if it is attached.
	 */
	protected void refreshPlanningMenu() {
		PlanningMenuFragment planningMenu = (PlanningMenuFragment) getSupportFragmentManager().findFragmentByTag(PlanningMenuFragment.class.getSimpleName());
		if (planningMenu != null) {
			planningMenu.shouldShowS2GAlert();
		}
	}
	
	/**
	 * Shows error collecting ad products message
	 */
	protected void showGetAdProductsFailedAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_getAdProductsFailed);
		builder.setPositiveButton(R.string.alert_ok, null);
		builder.create().show();
	}
	
	/**
	 * Finishes current activity and kills the app
	 */
	protected void exitApp() {
		// The activity is finished first, then the app process is killed.
		finish();
		MWGApp.killApp();
	}
	
	/**
	 * Checks if the app is on the Shop2Grow section
	 * 
	 * @return true when on the Shop2Grow section
	 */
	protected boolean isOnShop2Grow(){
		return preferences.getBoolean("OnShop2Grow", false);
	}
	
	/**
	 * Initialize the logger.
	 */
	private void initLogger() {
		try {
			// Errors are printed and swallowed, so a logger setup failure does not stop
			// onResume().
			LoggerUtils.getInstance(this.getApplicationContext())
					.configure(ConfigurationManager.getInstance().toMap());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleNotificationOpened(final String notificationId, TypeNotificationEnum type) {
		// Only BEACON and GEOFENCE types are logged; other types log nothing.
		if (type == TypeNotificationEnum.BEACON) {
			logNotificationEvent(notificationId, "Beacon",
					"beacon_[Notification ID]");
		} else if (type == TypeNotificationEnum.GEOFENCE) {
			logNotificationEvent(notificationId, "Geofence",
					"geofence_[Notification ID]");
		}
	}

	private void logNotificationEvent(final String notificationId, final String category, final String label) {
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
			{
				put("KeyEventCategory", category);
				put("KeyEventAction", "Notification clicked");
				// The placeholder is replaced with the id. For example, Beacon with id "42" gives
				// the label "beacon_42".
				put("KeyEventLabel", label.replace("[Notification ID]", notificationId));
				put("KeyEventValue", -1);
			}
		});
	}

	/**
	 * Register receivers for {@link BusinessConstants#B}
	 * and {@link WSConstants#ACTION_AUTHORIZATION_REQUIRED}. Contructs the receiver to
	 * handle these events (show sign in alert/ navigate to sign in screen).
	 */
	private void registerSessionReceivers() {
		// The receiver and filters are built once per instance and reused on later resumes.
		if (sessionReceiver == null) {
			sessionReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Any open dialog is dismissed before the sign-in alert is shown or the
					// session sign-in screen is launched.
					ActivityUtil.dismissDialog(BaseActivity.this);
					if (intent.getAction().equalsIgnoreCase(BusinessConstants.ACTION_SIGN_IN_REQUIRED)) {
						showSignInMessageAlert(true, null, false);
					} else if (intent.getAction().equalsIgnoreCase(WSConstants.ACTION_AUTHORIZATION_REQUIRED)) {
						ActivityUtil.launchActivityWithTransitionFlag(BaseActivity.this,
								SessionSignInActivity.class, false,
								R.anim.slide_in_bottom, R.anim.no_slide, true);
					}
				}
			};
		}

		if (signInRequiredFilter == null) {
			signInRequiredFilter = new IntentFilter(BusinessConstants.ACTION_SIGN_IN_REQUIRED);
		}

		if (sessionExpiredFilter == null) {
			sessionExpiredFilter = new IntentFilter(WSConstants.ACTION_AUTHORIZATION_REQUIRED);
		}

		// One receiver is registered under two filters. The single unregister in onPause() removes
		// both.
		registerReceiver(sessionReceiver, signInRequiredFilter);
		registerReceiver(sessionReceiver, sessionExpiredFilter);
	}

	/**
	 * Redirects the app to the splash screen in case the app was initialized
	 * without passing by it.
	 */
	private void redirectToSplashIfNeeded() {
		// Only acts when isInitialized() returns true. A launch from a notification or deep link
		// clears the flag and stays on this screen. Any other launch opens the splash screen and
		// closes the app.
		if(((MWGApp)DataUtils.getAppContext()).isInitialized()){
			// Launches from a notification or a deep link skip the splash screen
			if (getIntent().getBooleanExtra("fromNotification", false) 
					|| getIntent().getBooleanExtra("fromDeeplink", false)) {
				((MWGApp)DataUtils.getAppContext()).setInitialized(false);
			} else {
				// The splash screen is started with CLEAR_TOP before exitApp() finishes this
				// activity and calls killApp(), so the start request is issued before the app goes
				// down.
				Intent intent = new Intent(this, SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				exitApp();
			}
		}
	}
}
