/*
 * Shows a social sign-on user's picture and first name with a yes/no choice, and on continue hands
 * the user and a screen title to the host's SingleSignOnOptionsCallback. newInstance packs the
 * action and user into arguments. onCreate reads them back, injects dependencies and picks the
 * plugin whose name matches the user's provider; onViewCreated then fills the views from that user
 * and plugin. Selecting a radio button only logs and enables continue, and pressing continue
 * decides which action to report. onAttach requires the activity to implement the callback before
 * either report can happen.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.common.MWGApp;
import com.altario.common.activities.NavigationActivity;
import com.altario.common.fragments.BaseFragment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.gui.misc.SocialSignOnActionEnum;
import com.altario.p2g.gui.misc.SocialSignOnPlugin;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.util.TintUtils;

import com.squareup.picasso.Picasso;

import icepick.Icepick;

import java.util.HashMap;

/**
 * Lets a social sign-on user choose between signing in to an existing account and registering a
 * new one, then reports the choice to the hosting activity.
 */
public class SingleSignOnLinkOptionsFragment extends BaseFragment {
    /**
     * Filled by the members injector during onCreate and used here only to find selectedPlugin.
     */
    SingleSignOnPlugins ssoPlugins;
    @InjectView(R.id.sso_link_options_profile_picture) ImageView profilePicture;
    @InjectView(R.id.sso_link_options_welcome_text) TextView welcomeTextView;
    @InjectView(R.id.sso_link_accountPrompt_radiogroup) RadioGroup selectionRadioGroup;
    @InjectView(R.id.sso_link_options_continue_button) Button continueButton;
    /**
     * The plugin matching socialUser's provider, set in onCreate and needed for the title, the
     * profile picture and the link-accounts report.
     */
    SocialSignOnPlugin selectedPlugin;
    private SingleSignOnOptionsCallback callback;
    SocialSignOnActionEnum mAction;
    SocialUser socialUser;

    /**
     * These keys must match the ones read in onCreate; the action is stored as a Serializable and
     * the user as a Parcelable, so both survive the system recreating the fragment.
     */
    public static SingleSignOnLinkOptionsFragment newInstance(SocialSignOnActionEnum action,
                                                              SocialUser socialUser) {
        SingleSignOnLinkOptionsFragment frag = new SingleSignOnLinkOptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("actionToTake", action);
        bundle.putParcelable("mSocialUser", socialUser);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWGApp.getAppComponent().inject(this);
        Logger.getInstance().logPageView("general/LinkAccounts/Options/");

        // The fields are set only when both keys are present; the plugin lookup below reads
        // socialUser, so the fragment needs the arguments newInstance provides.
        if (getArguments() != null) {
            if (getArguments().containsKey("actionToTake") && getArguments()
                .containsKey("mSocialUser")) {
                final Bundle bundle = getArguments();
                mAction = (SocialSignOnActionEnum) bundle.getSerializable("actionToTake");
                socialUser = bundle.getParcelable("mSocialUser");
            }
        }

        // Provider names match ignoring case, so a plugin named "Google" matches a provider
        // "google"; if several plugins match, the last one in the list is kept.
        for (SocialSignOnPlugin plugin : ssoPlugins.getPlugins()) {
            if (plugin.getName().equalsIgnoreCase(socialUser.getProvider())) {
                selectedPlugin = plugin;
            }
        }

        if (selectedPlugin == null) {
            // If this happens, things are very wrong.
            throw new NullPointerException("No SSO plugin found!");
        }

        // The plugin is initialized here, before onViewCreated asks it for the profile picture.
        selectedPlugin.initialize();
        setTitle2(getString(R.string.sso_link_title, selectedPlugin.getName()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the host cannot take the chosen action, because both continue
        // paths call callback.
        if (!(activity instanceof SingleSignOnOptionsCallback)) {
            throw new IllegalStateException(
                "Must be attached to an Activity that implements SingleSignOnLoginCallback");
        }
        callback = (SingleSignOnOptionsCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p2g_single_sign_on_link_options_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the lines below, which use welcomeTextView and, through
        // loadProfilePicture, profilePicture.
        ButterKnife.inject(SingleSignOnLinkOptionsFragment.this, view);

        Log.d("facebook", "Link fragment received mAction " + mAction.name());
        Log.d("facebook", "Link fragment received user email " + socialUser.getEmail());

        welcomeTextView.setText(getString(R.string.sso_link_welcome_text, socialUser.getFirstName()));

        loadProfilePicture();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD,
                new StringBuilder().append("<Name>")
                        .append(SingleSignOnLinkOptionsFragment.class.getSimpleName())
                        .append("</Name>")
                        .toString());
    }

    /**
     * Hides two toolbar buttons while this screen is visible; onStop shows them again, so the two
     * methods must stay paired.
     */
    @Override public void onStart() {
        super.onStart();
        if (getActivity() instanceof NavigationActivity) {
            final Toolbar toolbar = ((NavigationActivity) getActivity()).getToolbar();
            toolbar.findViewById(R.id.nav_bar_btn_add_to_list).setVisibility(View.GONE);
            toolbar.findViewById(R.id.nav_bar_btn_shopping_list).setVisibility(View.GONE);
        }
    }

    @Override public void onStop() {
        super.onStop();
        if (getActivity() instanceof NavigationActivity) {
            final Toolbar toolbar = ((NavigationActivity) getActivity()).getToolbar();
            toolbar.findViewById(R.id.nav_bar_btn_add_to_list).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.nav_bar_btn_shopping_list).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @OnCheckedChanged({R.id.sso_link_options_radioGroup_yes, R.id.sso_link_options_radioGroup_no})
    public void onSelectOption() {
        // Reads the group's current choice rather than which button changed, so the log matches
        // the final state; with nothing checked nothing is logged, but continue is still enabled.
        switch (selectionRadioGroup.getCheckedRadioButtonId()) {
            case R.id.sso_link_options_radioGroup_yes:
                logOptionSelected("Link Accounts Options", "Sign in");
                break;
            case R.id.sso_link_options_radioGroup_no:
                logOptionSelected("Link Accounts Options", "Register");
                break;
            default:
                break;
        }

        continueButton.setEnabled(true);
    }

    @OnClick(R.id.sso_link_options_continue_button)
    public void onClickContinue() {
        // Yes reports the link-accounts action with the plugin title, no reports registration, and
        // with nothing checked the press does nothing.
        switch (selectionRadioGroup.getCheckedRadioButtonId()) {
            case R.id.sso_link_options_radioGroup_yes:
                updateActionBarTitle();
                break;
            case R.id.sso_link_options_radioGroup_no:
                navigateToRegister();
                break;
            default:
                break;
        }
    }

    private void logOptionSelected(final String eventCategory, final String eventAction){
        // An anonymous HashMap filled in its initializer carries the two analytics keys, for
        // example category "Link Accounts Options" with action "Register".
        Logger.getInstance().logAnalytics(new HashMap<String, Object>(){{
            put("KeyEventCategory", eventCategory);
            put("KeyEventAction", eventAction);
        }});
    }

    private void updateActionBarTitle() {
        // Reports the link-accounts action to the host, together with the same plugin-based title
        // that onCreate set.
        callback.onSocialActionChosen(SocialSignOnActionEnum.ACTION_LINK_ACCOUNTS_NO_MATCH,
            socialUser, getString(R.string.sso_link_title, selectedPlugin.getName()));
    }

    private void navigateToRegister() {
        callback.onSocialActionChosen(SocialSignOnActionEnum.ACTION_REGISTER,
                socialUser,
                getString(R.string.register_title_text));
    }

    private void loadProfilePicture() {
        // The tinted default icon is the placeholder Picasso shows until the plugin's URI has
        // loaded into profilePicture.
        final Drawable defaultIcon = TintUtils.tint(ResourcesCompat.getDrawable(getResources(), R.drawable.brandable_email_contact_icon, getActivity().getTheme()), R.color.branded_color_primary);

        selectedPlugin.loadProfilePicture(getActivity(), new SocialSignOnPlugin.ProfilePictureListener() {
            @Override
            public void onProfilePictureLoaded(Uri path) {
                Picasso.with(getActivity()).load(path).placeholder(defaultIcon).into(profilePicture);
            }
        });
    }

    /**
     * Implemented by the hosting activity; screenTitle is the title the host should show for the
     * next step, built here from a string resource.
     */
    public interface SingleSignOnOptionsCallback {
        public void onSocialActionChosen(SocialSignOnActionEnum action, SocialUser socialUser, String screenTitle);
    }
}
