/*
 * Runs the sign-in flow as a modal screen that swaps one fragment at a time into
 * R.id.fragment_container. It starts on the social choice screen or the plain sign-in form,
 * depending on whether Facebook sign-in is enabled. From there it moves to the register,
 * forgot-password or account-linking screens as the fragments call back through the interfaces it
 * implements, and every screen choice goes through createFragmentFor. After a login succeeds, a
 * clubs save completes or a clubs screen returns OK, onClubsDisabled picks the next destination
 * from state held by SignInManager and from the storeLocatorPending flag set once in onCreate.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.common.MWGApp;
import com.altario.common.activities.ModalActivity;
import com.altario.common.fragments.BaseFragment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.callback.ScanNavigationCallback;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.fragments.AuthenticationBaseFragment;
import com.altario.p2g.fragments.AuthenticationChoiceFragment;
import com.altario.p2g.fragments.ClubsFragment;
import com.altario.p2g.fragments.ForgotPasswordFragment;
import com.altario.p2g.fragments.RegisterFragment;
import com.altario.p2g.fragments.SignInFragment;
import com.altario.p2g.fragments.SingleSignOnLinkAccountsFragment;
import com.altario.p2g.fragments.SingleSignOnLinkOptionsFragment;
import com.altario.p2g.gui.misc.SocialSignOnActionEnum;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.s2g.activities.StoreLocatorModalActivity;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.FragmentUtil;

import java.util.HashMap;

/**
 * Handle authentication needs:
 * * * Log-in
 * * * Registration
 * * * Forgot password
 */
public class AuthenticationActivity extends ModalActivity implements
        ScanNavigationCallback,
        AuthenticationBaseFragment.AuthenticationCallback,
        AuthenticationChoiceFragment.AuthChoiceCallback,
        ClubsFragment.ClubsNavigationCallback,
        SignInFragment.SignInViewCallback,
        SingleSignOnLinkAccountsFragment.SingleSignOnLoginCallback,
        SingleSignOnLinkOptionsFragment.SingleSignOnOptionsCallback {

    /**
     * Filled in by the members injector when onCreate calls the app component's inject.
     */
    SingleSignOnPlugins singleSignOnPlugins;
    /**
     * True only when the launching intent asked for the store locator and no store was selected
     * yet; onClubsDisabled reads it to decide whether to show the success dialog that leads to the
     * store locator.
     */
    private boolean storeLocatorPending;

    /**
     * Screens a caller can ask for on top of the first one; the value travels as its enum name and
     * onCreate turns it back with valueOf.
     */
    public enum OpenTo {
        Register,
    }

    /**
     * Construct an Intent to launch this activity to either Register or Sign in pages.
     *
     * @param context application context.
     * @param openTo adjust activity navigation flow.
     * @param message message to be displayed.
     * @return authentication activity intent.
     */
    public static Intent createIntent(Context context, OpenTo openTo, String message) {

        Intent intent = new Intent(context, AuthenticationActivity.class);

        Bundle bundle = new Bundle();
        // The open-to name is stored only when given and the message only when not blank, so
        // onCreate can use containsKey to tell whether either was supplied.
        if (openTo != null) {
            bundle.putString("BUNDLE_OPEN_TO", openTo.name());
        }
        if (!DataUtils.isBlank(message)) {
            bundle.putString("BUNDLE_MESSAGE_ON_LOAD", message);
        }
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs right after the base setup, so singleSignOnPlugins is set before any fragment is
        // created.
        MWGApp.getAppComponent().inject(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A missing StoreLocator extra reads as false; if a store is already selected the
            // detour is dropped, since there is nothing left to pick.
            storeLocatorPending = b.getBoolean("StoreLocator");
            if (storeLocatorPending) {
                if (StoreManager.getInstance().getSelectedStore() != null) {
                    storeLocatorPending = false;
                }
            }
        }

        String title;
        SocialSignOnActionEnum action;

        // With Facebook sign-in the choice screen is shown with an empty title; otherwise the
        // plain sign-in form is shown with the sign-in title.
        if (UserManager.getInstance().isFacebookSignInEnabled()) {
            action = SocialSignOnActionEnum.ACTION_SOCIAL_LOGIN;
            title = "";
        } else {
            action = SocialSignOnActionEnum.ACTION_STANDARD_LOGIN;
            title = getString(R.string.signIn_title_text);
        }

        // The first screen is committed with both trailing flags false, while every later screen
        // in this class passes true, true; keep that difference when adding screens.
        FragmentUtil.commitFragment(getSupportFragmentManager(),
                createFragmentFor(action, null),
                R.id.fragment_container,
                title,
                false,
                false);

        // The message dialog and the Register jump both run after the first screen is committed,
        // so the register screen is pushed on top of it.
        if (b != null) {
            if (b.containsKey("BUNDLE_MESSAGE_ON_LOAD")) {
                new AlertDialog.Builder(this)
                        .setMessage(b.getString("BUNDLE_MESSAGE_ON_LOAD", ""))
                        .setPositiveButton(R.string.alert_ok, null)
                        .show();
            }

            if (b.containsKey("BUNDLE_OPEN_TO")) {
                // Only Register is acted on; the name is read back from the intent extras.
                OpenTo openTo = OpenTo.valueOf(getIntent().getStringExtra("BUNDLE_OPEN_TO"));
                if (OpenTo.Register.equals(openTo)) {
                    onRegisterRequested();
                }
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // Logged on every resume, not only on first creation.
        Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD,
                "<Name>" + AuthenticationActivity.class.getSimpleName() + "</Name>");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1200 comes from ClubsActivity and 1202 from the store locator, and both are
        // handled alike: OK re-runs onClubsDisabled to pick the next destination, cancel closes
        // the whole flow with result 1825, and any other result is ignored.
        switch (requestCode) {

            case 1200:
            case 1202:
                switch (resultCode) {
                    case RESULT_OK:
                        onClubsDisabled();
                        break;
                    case RESULT_CANCELED:
                        setResult(1825);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The class of the fragment on screen decides which cancel event is logged before normal
        // back handling; any other screen logs nothing.
        final String name = getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName();

        if (name.equals(AuthenticationChoiceFragment.class.getName())) {
            logCancelEvent("Sign in Landing");
        } else if (name.equals(SingleSignOnLinkAccountsFragment.class.getName())) {
            logCancelEvent("Link Accounts");
        } else if (name.equals(SingleSignOnLinkOptionsFragment.class.getName())) {
            logCancelEvent("Link Accounts Options");
        }

        super.onBackPressed();
    }

    @Override
    public void onScanRequested(int key) {
        // Noop
    }

    /**
     * A finished save moves on exactly as a successful login does.
     */
    @Override
    public void onSaveComplete() {

        onClubsDisabled();
    }

    @Override
    public void showError(String message) {

        // The message argument is not shown; the dialog always uses the fixed clubs error text,
        // and its button reopens ClubsActivity with request code 1200 so the result comes back
        // through onActivityResult.
        DisplayUtils.showAlertDialog(this, R.string.clubs_put_register_error, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(AuthenticationActivity.this, ClubsActivity.class);
                startActivityForResult(intent, 1200);
            }
        });
    }

    @Override
    public void startAction(SocialSignOnActionEnum action, String message) {

        // The message argument is not used; the new screen gets no title and no social user.
        FragmentUtil.commitFragment(getSupportFragmentManager(),
                createFragmentFor(action, null),
                R.id.fragment_container,
                null,
                true,
                true);
    }

    @Override
    public void startAction(SocialSignOnActionEnum action, SocialUser socialUser) {

        FragmentUtil.commitFragment(getSupportFragmentManager(),
                createFragmentFor(action, socialUser),
                R.id.fragment_container,
                null,
                true,
                true);
    }

    @Override
    public void onForgotPasswordRequested() {

        // updateActionBarTitle supplies the fragment here, and the fragment's simple class name is
        // passed in the title slot.
        FragmentUtil.commitFragment(getSupportFragmentManager(),
                ForgotPasswordFragment.updateActionBarTitle(),
                R.id.fragment_container,
                ForgotPasswordFragment.class.getSimpleName(),
                true,
                true);
    }

    @Override
    public void onRegisterRequested() {

        // Analytics for the register tap, sent with an empty label and a value of -1.
        Logger.getInstance()
                .logAnalytics(new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Sign In");
                    put("KeyEventAction", "Register");
                    put("KeyEventLabel", "");
                    put("KeyEventValue", -1);
                }});

        FragmentUtil.commitFragment(getSupportFragmentManager(),
                createFragmentFor(SocialSignOnActionEnum.ACTION_REGISTER, null),
                R.id.fragment_container,
                getString(R.string.register_title_text),
                true,
                true);
    }

    @Override
    public void onClubsDisabled() {

        // Closes any progress dialog left open by the screen that just finished.
        ActivityUtil.dismissDialog(this);

        // Defaults the menu item only when nothing set one earlier.
        if (SignInManager.getInstance().getMenu() == null) {
            SignInManager.getInstance().setMenu(MenuEnum.SIGN_IN_ITEM);
        }

        // Destinations are tried in a fixed order: store pick, target class, task stack, plain
        // finish. Example: with storeLocatorPending true and no store selected, the success dialog
        // wins even if a target class is set; when the locator later returns OK with a store
        // chosen, this check fails and the target class is launched.
        if (storeLocatorPending && StoreManager.getInstance().getSelectedStore() == null) {

            showSignInSuccessDialog();

        } else if (SignInManager.getInstance().getTargetClass() != null) {

            ActivityUtil.launchActivityWithBundleTransitionFlag(this,
                    SignInManager.getInstance().getTargetClass(),
                    true,
                    SignInManager.getInstance().getExtras(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    true);

            // Cleared after use so a later sign-in does not reopen the same screen.
            SignInManager.getInstance().setTargetClass(null);

        } else if (SignInManager.getInstance().getTaskStackBuilder() != null) {

            SignInManager.getInstance().getTaskStackBuilder().startActivities();
            // Cleared after use, like the target class above.
            SignInManager.getInstance().setTaskStackBuilder((TaskStackBuilder) null);

        } else {

            // No intent or task stack provided to launch activity. Just get out of the sign in
            setResult(1825);
            finish();

            // Comes after finish so this exit uses the slide-out-top animation.
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
        }
    }

    @Override
    public void onClubsLoaded() {

        // The result comes back to onActivityResult under request code 1200.
        startActivityForResult(
                new Intent(this, ClubsActivity.class),
                1200);
    }

    @Override
    public void onLoginSuccess() {

        onClubsDisabled();
    }

    /**
     * To be called from a sub-fragment to launch other fragments.
     *
     * @param action   the action requested from the fragment.
     * @param socialUser your social user.
     * @param title    set the app bar title.
     */
    @Override
    public void onSocialActionChosen(SocialSignOnActionEnum action,
                                     SocialUser socialUser,
                                     String title) {

        // Same push as startAction, but with the title the calling fragment chose.
        Fragment fragment = createFragmentFor(action, socialUser);
        FragmentUtil.commitFragment(getSupportFragmentManager(),
                fragment,
                R.id.fragment_container,
                title,
                true,
                true);
    }

    /**
     * Create new fragment to match requested action.
     *
     * @return new fragment to match the requested {@link SocialSignOnActionEnum type}.
     */
    protected Fragment createFragmentFor(SocialSignOnActionEnum action, SocialUser socialUser) {

        BaseFragment fragment;

        // A null action throws here. Actions not listed fall back to the sign-in screen.
        // socialUser is null on every path except startAction(action, socialUser) and onSocialActionChosen.
        switch (action) {

            case ACTION_SOCIAL_LOGIN:
                fragment = AuthenticationChoiceFragment.newInstance();
                break;

            case ACTION_STANDARD_LOGIN:
                fragment = SignInFragment.newInstance();
                break;

            case ACTION_LINK_ACCOUNTS_EMAILS_MATCH:
            case ACTION_LINK_ACCOUNTS_NO_MATCH:
                fragment = SingleSignOnLinkAccountsFragment.newInstance(action, socialUser);
                break;

            case ACTION_LINK_ACCOUNTS_OPTIONS:
                fragment = SingleSignOnLinkOptionsFragment.newInstance(action, socialUser);
                break;

            case ACTION_REGISTER:
                fragment = RegisterFragment.newInstance(socialUser);
                break;

            default:
                fragment = SignInFragment.newInstance();
                break;
        }

        return fragment;
    }

    private void logCancelEvent(final String name) {

        // The category is the screen label passed in; unlike the register event, no label or value
        // is sent.
        Logger.getInstance()
                .logAnalytics(new HashMap<String, Object>() {{
                    put("KeyEventCategory", name);
                    put("KeyEventAction", "Cancel");
                }});
    }

    private void showSignInSuccessDialog() {

        // Not cancelable, so the only way on is the OK button, which opens the store locator.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(R.string.message_signInSuccessful)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStoreLocator();
                    }
                })
                .setCancelable(false)
                .create();
        alert.show();
    }

    final void openStoreLocator() {

        // Request code 1202 routes the result through the shared branch in onActivityResult.
        Intent intent = new Intent(this, StoreLocatorModalActivity.class);
        startActivityForResult(intent, 1202);
    }
}
