/*
 * Home screen. Its static helpers build intents that carry either an on-load message, or an alert
 * together with an intent to launch. On create it shows the matching dialog, sets up the ad
 * carousel, adds optional MyMixx and weekly-ad entries based on retailer configuration, and
 * commits the quick menu fragment. Every start logs the planning page view. Every resume may show
 * a one-time sign-in prompt when no user email is known, and SharedPreferences flags record
 * whether that prompt was shown.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.common.activities.BaseAdCarouselActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.QuickMenuFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.FragmentUtil;
import com.altario.util.logging.tune.TuneLogger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseAdCarouselActivity {

    /**
     * Read in the constructor, so it is ready before onCreate writes OnShop2Grow and before
     * onResume reads SignInAlertShown.
     */
    private final SharedPreferences prefs;

    public HomeActivity() {

        prefs = DataUtils.getAppPreferences();
    }

    /**
     * A blank message adds no key, so onCreate shows no message dialog; the bundle is attached to
     * the intent either way.
     */
    public static Intent createIntent( Context _v, String message ){

        Intent intent = new Intent(_v, HomeActivity.class);

        Bundle bundle = new Bundle();

        if( !DataUtils.isBlank(message)){
            bundle.putString("BUNDLE_MESSAGE_ON_LOAD", message);
        }
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * The message key ends with a space, and onCreate looks it up with the same exact string, so
     * any other code building this intent must match it character for character.
     */
    public static Intent createAlertIntent( Context _c, String message, Intent intent ) {

        Intent intentToHome = new Intent( _c, HomeActivity.class );
        Bundle bundle = new Bundle();
        bundle.putString( "BUNDLE_ALERT_DIALOG_MESSAGE ", message );
        bundle.putParcelable( "BUNDLE_INTENT_TO_FIRE_ON_POSITIVE_BUTTON_PRESS", intent );
        intentToHome.putExtras( bundle );
        return intentToHome;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Cleared each time the home screen is created, before the superclass onCreate runs.
        prefs.edit().putBoolean("OnShop2Grow", false).apply();

        ActivityUtil.resetActivityCount();

        super.onCreate(savedInstanceState);

        onItemsRetrieved();

        // A menuVisible extra of true opens the navigation drawer right after creation; false or
        // absent leaves the drawer closed.
        if(getIntent().hasExtra("menuVisible")){
            final boolean menuVisible = getIntent().getBooleanExtra("menuVisible", false);
            if(menuVisible) {
                toggleDrawer();
            }
        }
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        adSlot = 1;
        setupCarousel((ViewPager) findViewById(R.id.ad_view_pager), R.drawable.brandable_welcome_image );

        // Get an extras from the intent
        Bundle extras = getIntent().getExtras();

        // At most one dialog is shown. An on-load message takes precedence, and the alert needs
        // both its message key and its intent key. For example, an intent from createAlertIntent
        // has no on-load key, so it shows the OK/Cancel alert.
        if( extras != null ){
            // Check which extras are present in the intent
            if( extras.containsKey("BUNDLE_MESSAGE_ON_LOAD") ){
                // Construct the alert dialog and show it
                new AlertDialog.Builder(this)
                        .setMessage(extras.getString("BUNDLE_MESSAGE_ON_LOAD", ""))
                        .setPositiveButton(R.string.alert_ok, null).show();
            }
            // Check for alert dialog information
            else if ( extras.containsKey( "BUNDLE_ALERT_DIALOG_MESSAGE " ) &&
                    extras.containsKey( "BUNDLE_INTENT_TO_FIRE_ON_POSITIVE_BUTTON_PRESS" ) ) {
                // Get the intent to fire on positive button click
                final Intent positiveIntent = extras.getParcelable( "BUNDLE_INTENT_TO_FIRE_ON_POSITIVE_BUTTON_PRESS" );

                // Construct the alert dialog and show it
                new AlertDialog.Builder( this )
                        .setMessage( extras.getString( "BUNDLE_ALERT_DIALOG_MESSAGE " ) )
                        .setPositiveButton( R.string.alert_ok, new DialogInterface.OnClickListener() {
                            // OK launches the carried intent and Cancel only closes the alert;
                            // because setCancelable(false) is set, back cannot dismiss the alert
                            // without a choice.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(positiveIntent);
                            }
                        } )
                        .setNegativeButton( R.string.alert_cancel, null )
                        .setCancelable( false )
                        .show();
            }
        }

		// Only the blankness of P2G_MyMixxPosition is checked: any non-blank value shows the
		// MyMixx button.
		final String positionString = ConfigurationManager.getInstance().getRetailerProperty( "P2G_MyMixxPosition" );
        if( !DataUtils.isBlank( positionString ) ) {
            findViewById( R.id.my_mixx_feature_screen_layout ).setVisibility( View.VISIBLE );

            ImageButton buttonView = (ImageButton) findViewById(R.id.home_myMixx_imageButton);
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setOnClickListener( new View.OnClickListener() {
                // The MyMixx screen is opened through checkShoppingListAvailability rather than
                // launched directly.
                @Override
                public void onClick( View v ) {
                    checkShoppingListAvailability(MyMixxActivity.class);
                }
            });
        }

        // Both this flag and the MyMixx setting make the shared container visible, so the
        // container appears if at least one of them is on.
        if( ConfigurationManager.getInstance(). isFeatureEnabled( "ShowWeeklyAdOnHome" ) ) {

            findViewById( R.id.my_mixx_feature_screen_layout ).setVisibility( View.VISIBLE );
            RelativeLayout relativeLayout = ButterKnife.findById( this, R.id.home_myMixxCircular_layout );
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no selected store, CircularPageViewActivity is recorded as the store
                    // manager's target class and the select-store alert is shown instead of the
                    // circular.
                    if ( StoreManager.getInstance().getSelectedStore() == null ) {
                        StoreManager.getInstance().setTargetClass(CircularPageViewActivity.class);
                        showPleaseSelectStoreAlert();
                    } else {
                        ActivityUtil.launchActivityWithTransitionFlag(HomeActivity.this, CircularPageViewActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
                    }
                }
            });
        }

        FragmentUtil.commitFragment( getSupportFragmentManager(), new QuickMenuFragment(), R.id.quick_menu_container, null, false, false);

    } /* onCreate */

    private void onItemsRetrieved() {
        // Loads the AsyncTask class by name and ignores every failure, including errors as well as
        // exceptions, because Throwable is caught.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ex) {
            // async task class was not found
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_featured;
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes this screen directly instead of calling the superclass handler.
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // These analytics run on every start, so returning to home from another screen logs them
        // again.
        onRecipeCategoriesError();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        /********************** Check if we have to show the sign in user dialog ***********************/

        if( !prefs.getBoolean( "SignInAlertShown", false ) &&
                !SignInManager.getInstance().hasUserEmail() ) {

            // Shown only when the prompt has never been shown and no user email is stored;
            // showNewUserDialog sets SignInAlertShown, so later resumes skip it.
            showNewUserDialog();
        }

        if(isDrawerOpen()){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 2000);
        }

    }

    /**
     * Logs the /planning/ page view, a Lotame browse event carrying the retailer ChainID, and a
     * Tune content view named Home.
     */
    private void onRecipeCategoriesError(){

        Logger.getInstance().logPageView("/planning/");

        Logger.getInstance().logEventMap(new HashMap<String, Object>(){{
            put( "KeyEventId",
                    LoggerEventId.LOTAME_BROWSE_APP );
            put( "KeyLotameScreenName",
                    "/planning/" );
            put( "KeyLotameChainId",
                    ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }});
        TuneLogger.trackContentView("Home", new String[0]);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Shows new user dialog
     */
    private void showNewUserDialog() {
        //Set the notification to off
        DataUtils.setNotificationEnabled( false );

        // Page view logging
        Logger.getInstance().logPageView( "/general/new user popup/" );

        // Log for lotame
        Logger.getInstance().logEventMap( new HashMap<String, Object>() {{

            put( "KeyEventId", LoggerEventId.LOTAME_BROWSE_APP );
            put( "KeyLotameScreenName", "/general/new user popup/" );
            put( "KeyLotameChainId",
                    ConfigurationManager.getInstance().getRetailerProperty( "ChainID" ) );
        }});

        // Notifications stay off while the prompt is up, and both the sign-in path and the cancel
        // path turn them back on.
        final Dialog dialog = new Dialog( this, R.style.BenefitDialogTheme );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.p2g_retailer_custom_modal_alert );
        // The dialog uses the retailer modal frame, and its body is inflated into dialog_stub from
        // the benefit statement layout.
        ViewStub stub = (ViewStub) dialog.findViewById( R.id.dialog_stub );
        // sets the actual content for the dialog
        stub.setLayoutResource( R.layout.p2g_benefit_statement_alert_content );
        stub.inflate();

        dialog.show();

        // Sets the click listeners for the buttons for the dialog
        Button positiveButton = (Button) dialog.findViewById( R.id.retailer_custom_modal_positive_button );
        // Uses dismiss rather than cancel, so the cancel listener below does not fire and this
        // path logs only its own Sign In / Register event.
        positiveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                //Close the dialog
                dialog.dismiss();
                //Set the notifications on
                DataUtils.setNotificationEnabled( true );

                //Set target class for after sign in
                SignInManager.getInstance().setTargetClass( HomeActivity.class );

                //Launch the sign in screen
                ActivityUtil.launchActivityWithTransition( HomeActivity.this,
                        AuthenticationActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left );

                // Logging
                Logger.getInstance().logAnalytics( new HashMap<String, Object>() {{
                    put( "KeyEventCategory", "Register Home" );
                    put( "KeyEventAction", "Sign In / Register" );
                    put( "KeyEventLabel", "" );
                    put( "KeyEventValue", -1 );
                }} );
            }
        } );

        Button negativeButton = (Button) dialog.findViewById( R.id.retailer_custom_modal_negative_button );
        // cancel goes through the cancel listener, as does back while the dialog is showing, so
        // both paths re-enable notifications and log Just Browse.
        negativeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                //Cancel the dialog
                dialog.cancel();
            }
        } );

        // Sets the cancel listener for the dialog
        dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog ) {

                DataUtils.setNotificationEnabled( true );

                //Set the notification to on again
                DataUtils.setNotificationEnabled( true );

                // Logging
                Logger.getInstance().logAnalytics( new HashMap<String, Object>() {{
                    put( "KeyEventCategory", "Register Home" );
                    put( "KeyEventAction", "Just Browse" );
                    put( "KeyEventLabel", "" );
                    put( "KeyEventValue", -1 );
                }} );

            }
        } );

        // The flag is set as soon as the dialog is shown, whatever the user picks, so the prompt
        // appears at most once while this preference persists.
        prefs.edit().putBoolean( "SignInAlertShown", true ).apply();
    }
}
