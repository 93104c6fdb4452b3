/*
 * Drives a configurable registration form: it builds the fields into a layout, loads email
 * campaigns and then clubs, resolves a store through location lookup or a store locator, validates
 * the input and submits a User object. onCreate must run before onCreateView, because injected
 * collaborators and the prefilled social user are read while the layout is built. State is shared
 * through the fragment's user object, the StoreManager singleton's selected store and search
 * radius, and the embedded clubsFragment. Asynchronous results come back through the delegate
 * callbacks, and sign-in outcomes arrive through onEvent.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.callback.ScanNavigationCallback;
import com.altario.p2g.business.AuthenticationFlowResolver;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.EmailCampaignsDelegate;
import com.altario.p2g.business.callbacks.StoresRetrieveDelegate;
import com.altario.p2g.fragments.dialogs.RegisterStoreDialogFragment;
import com.altario.p2g.gui.misc.EmailCampaignView;
import com.altario.p2g.gui.misc.RegisterEditText;
import com.altario.p2g.gui.misc.RegistrationPopup;
import com.altario.p2g.gui.misc.SignInFlowEvent;
import com.altario.p2g.gui.misc.SocialSignOnPlugin;
import com.altario.p2g.misc.LocationModule;
import com.altario.p2g.misc.SingleSignOnPlugins;
import com.altario.s2g.activities.StoreLocatorModalActivity;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.RegisterEditTextBuilder;
import com.altario.util.TintUtils;
import com.altario.util.collections.ViewComparator;
import com.altario.util.logging.tune.TuneLogger;

import com.squareup.picasso.Picasso;

import icepick.Icepick;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RegisterFragment extends AuthenticationBaseFragment implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        EmailCampaignsDelegate,
        StoresRetrieveDelegate,
        RegisterStoreDialogFragment.StoreDialogNavigationCallback,
        EmailCampaignView.EmailCampaignDelegate,
        LocationModule.GetLocationListener,
        LocationModule.ProviderDisabledDialogListener {

    // Public Static Methods/////////////////////////////////////////

    /**
     * Create an instance of RegisterFragment, additionally passing along a {@link SocialUser} object to prefill any fields in the form.
     */
    public static RegisterFragment newInstance(SocialUser prefilledUser) {
        // Arguments are set only for a non-null user; otherwise getArguments() is null in
        // onCreate, prefilledUser stays null, the SSO section is hidden and completion is logged
        // as "Regular".
        RegisterFragment fragment = new RegisterFragment();
        if (prefilledUser != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_PREFILLED_USER, prefilledUser);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    // Injections/////////////////////////////////////////

    LocationModule locationModule;

    /**
     * Non-null only for a social sign-in; it controls SSO visibility, field prefill in the builder
     * and the provider label in analytics.
     */
    SocialUser prefilledUser;

    SocialSignOnPlugin socialSignOnPlugin;

    AuthenticationFlowResolver authenticationFlowResolver;

    SingleSignOnPlugins singleSignOnPlugins;

    // Views /////////////////////

    private RegisterEditText emailField;
    private RegisterEditText confirmEmailField;
    private RegisterEditText phoneField;
    private RegisterEditText myMixxField;
    private RegisterEditText firstNameField;
    private RegisterEditText lastNameField;
    private RegisterEditText addressField;
    private RegisterEditText cityField;
    /**
     * Filled from a picker dialog rather than by typing; see setupStateSpinner.
     */
    RegisterEditText stateField;
    private RegisterEditText zipField;
    private RegisterEditText fsnField;
    private RegisterEditText passwordField;

    /**
     * Null when the builder creates no store field; checkStoreThenSubmit requires a selected store
     * only when this exists.
     */
    EditText storeEditText;

    // Callbacks /////////////////////
    DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openStoreLocator();
        }
    };

    // Private fields /////////////////////

    private RegistrationPopup registrationPopup;

    /**
     * Kept so that showErrorDialog does not open a second dialog while one is still showing.
     */
    private AlertDialog alertDialog;
    private ScanNavigationCallback scanCallback;

    private static final String ARG_PREFILLED_USER = "ARG_PREFILLED_USER";

    private ClubsFragment clubsFragment;

    /**
     * Index checked in the state picker; -1 means none, and it is reset each time the view is
     * created.
     */
    int selectedIndex;

    /**
     * Replaced in each onCreateView and handed to the field builder; email campaigns are set on
     * it, and it is what gets submitted or saved.
     */
    private User user;

    /**
     * Created once and reused across view recreation, with this fragment as target so it can call
     * onStoreConfirmed or onStoreCancelled.
     */
    RegisterStoreDialogFragment storeDialogFragment;

    @InjectView(R.id.registration_email_campaign_layout)
    LinearLayout mEmailCampaignsLayout;

    @InjectView(R.id.registration_email_campaigns_header)
    TextView mEmailHeaderTextView;

    @InjectView(R.id.register_submitRegister_button)
    Button mSubmitButton;

    @InjectView(R.id.delimiter2)
    View mDelimiter2;

    @InjectView(R.id.delimiter3)
    View mDelimiter3;

    @InjectView(R.id.registration_sso_layout)
    LinearLayout mSSOLayout;

    @InjectView(R.id.delimiter_sso)
    View mSsoDelimiter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because locationModule and the other injected fields are null
        // until it runs.
        MWGApp.getAppComponent().inject(this);
        locationModule.attachTo(this);
        locationModule.setProviderDisabledDialogListener(this);
        if (getArguments() != null) {
            this.prefilledUser = getArguments().getParcelable(ARG_PREFILLED_USER);
        }
        // Restores saved state after the arguments are read, so values saved in
        // onSaveInstanceState are reapplied.
        Icepick.restoreInstanceState(this, savedInstanceState);
        setTitle2(getString(R.string.register_title_text));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The scan button calls scanCallback without a null check, so attaching to any other
        // activity fails immediately.
        if (activity instanceof ScanNavigationCallback) {
            scanCallback = (ScanNavigationCallback) activity;
        } else {
            throw new IllegalStateException("you must implement ScanNavigationCallback to attach this Fragment to your Activity.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must exist before inflateLayout, because the field builder is constructed with this
        // user.
        user = new User();
        View rootView = inflateLayout(inflater, container);
        selectedIndex = -1;

        // The null check keeps the same dialog fragment when the view is recreated.
        if (storeDialogFragment == null) {
            storeDialogFragment = new RegisterStoreDialogFragment();
            storeDialogFragment.setTargetFragment(this, 0);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        trackPageView();
    }

    @Override
    public void onResume() {
        super.onResume();
        DataUtils.setNotificationEnabled(false);
        // Re-reads the selected store from StoreManager on every resume, for example after coming
        // back from the store locator activity.
        updateStoreField();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        Icepick.saveInstanceState(this, state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*----------START: CALL-BACK METHODS--------------------------------------------------------------------------*/

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change closes an open field popup before the new field is handled.
        dismissPopup();
        if (!(v instanceof EditText)) {
            return;
        }

        // The cast relies on this listener being passed only to RegisterEditText fields in
        // initFields.
        RegisterEditText field = (RegisterEditText) v;
        if (hasFocus) {
            onFieldFocusGained(v, field);
        }
    }

    @Override
    public void onClick(View view) {
        dismissPopup();
        // The submit button and the scan layout share this listener, so they are told apart by id;
        // a scan is requested with code 1.
        int i = view.getId();
        if (i == mSubmitButton.getId()) {
            onSubmitClicked();
        } else if (i == R.id.registration_btn_scan) {
            scanCallback.onScanRequested(1);
        }
    }

    /**
     * Callback for retrieving the list of email campaigns
     */
    @Override
    public void onEmailCampaignsRetrieved(List<EmailCampaign> emailCampaigns) {
        bindEmailCampaigns(emailCampaigns);
    }

    @Override
    public void onEmailCampaignsError() {
        handleNoEmailCampaigns();
    }

    @Override
    public void onStoresRetrieved() {
        showStoreDialog();
    }

    @Override
    public void onStoresError(int responseCode) {
        handleStoreSearchError(responseCode);
    }

    /**
     * Called when the client's location could not be retrieved.
     */
    @Override
    public void onLocationError() {
        // Closes any progress dialog first; confirming the alert falls back to choosing a store by
        // hand.
        ActivityUtil.dismissDialog(getActivity());
        final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStoreLocator();
            }
        };
        DisplayUtils.showAlertDialog(getActivity(),
                R.string.register_store_alert_location_failed, onClick);
    }

    @Override
    public void onLocationReceived(Location location) {
        // Results come back to onStoresRetrieved or onStoresError, because this fragment is the
        // delegate.
        StoreManager.getInstance().findStoresNear(location.getLatitude(), location.getLongitude(), this);
    }

    /**
     * Callback for when the clubs were retrieved.
     */
    @Override
    public void handleGetClubsSuccess() {
        // Reached after fetchClubs from loadClubsSection; the clubs form is embedded as a child
        // fragment in the registration layout.
        clubsFragment = ClubsFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the commit go through even if the callback arrives after
        // state has been saved.
        transaction.add(R.id.registration_clubs_fragment_container, clubsFragment, RegisterFragment.class.getName());
        /* Don't add to backstack; {@link ClubsFragment} is embedded in {@link RegisterFragment}*/
        transaction.commitAllowingStateLoss();
    }

    /**
     * Callback to handle an error that was retrieved trying to retrieve clubs
     */
    @Override
    public void handleGetClubsError(ErrorMessage errorMessage) {
        ActivityUtil.dismissDialog(getActivity());
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.clubs_get_register_connection_error))
                .setPositiveButton(R.string.alert_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clubs are required for this path, so a failure pops registration
                                // off the back stack.
                                getFragmentManager().popBackStack();
                            }
                        })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Callback for when the user confirms that the store displayed in the store dialog is correct.
     */
    @Override
    public void onStoreConfirmed() {
        updateStoreField();
    }

    /**
     * Callback for when the user indicates that the store displayed in the store dialog is NOT correct.
     */
    @Override
    public void onStoreCancelled() {
        openStoreLocator();
    }

    /*----------END: CALL-BACK METHODS--------------------------------------------------------------------------*/

    /*----------START: REGISTRATION CALL-BACK METHODS--------------------------------------------------------------------------*/

    /**
     * Show the registration store dialog
     */
    private void showStoreDialog() {
        ActivityUtil.dismissDialog(getActivity());
        // Takes the first store in the list; this assumes a successful retrieval leaves at least
        // one store.
        Store store = StoreManager.getInstance().getStoreList().get(0);
        storeDialogFragment.setStore(store);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Added through the activity's fragment manager as a dialog without a container.
        ft.add(storeDialogFragment, storeDialogFragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Handle error scenarios when searching for stores
     */
    private void handleStoreSearchError(int responseCode) {

        // The cap is 6400 in the same units as StoreManager's radius string.
        int MAX_RADIUS = 160 * 40;
        int radius = Integer.parseInt(StoreManager.getInstance().getRadius());

        // A response code of -1 means no connection, which only gets an error dialog with no
        // retry.
        if (responseCode == -1) {

            showErrorDialog(R.string.message_connectionError);

        } else if ((responseCode == 404) && (radius < MAX_RADIUS)) {

            // Widen the search radius and retry
            int newRadius = (radius * 2 < MAX_RADIUS) ? radius * 2 : MAX_RADIUS;
            // Doubles the radius up to the cap and searches again around the last location; for
            // example 1000, then 2000, 4000 and 6400, after which another 404 falls to the store
            // locator alert.
            StoreManager.getInstance().setRadius(String.valueOf(newRadius));
            StoreManager.getInstance().findStoresNear(
                    locationModule.getLastLocation().getLatitude(),
                    locationModule.getLastLocation().getLongitude(),
                    this);

        } else {

            showAlert(R.string.register_store_alert_redirect_storeLocator);

        }
    }

    /**
     * count carries the response code; a non-null message is a server validation message, 409
     * means the account exists, and anything else is treated as a connection failure.
     */
    private void handleSubmitError(String errorMessage, int count) {

        if (errorMessage != null) {
            validateRegistration(errorMessage);
        } else {
            switch (count) {
                case 409:
                    showAccountExistsDialog();
                    break;
                default:
                    showConnectionError2();
                    break;
            }
        }

    }

    private void showAccountExistsDialog() {
        ActivityUtil.dismissDialog(getActivity());
        // Fills the chain name into the message; OK leaves the screen through the activity's back
        // handling.
        String message = String.format(getString(R.string.message_accountAlreadyExists),
                getString(R.string.retailerConfig_chainName));
        final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        };
        DisplayUtils.showAlertDialog(getActivity(), message, onClick);
    }

    private void showConnectionError2() {
        ActivityUtil.dismissDialog(getActivity());
        DisplayUtils.showAlertDialog(getActivity(), R.string.message_connectionError);
    }

    /**
     * Handles the email campaigns
     */
    private void bindEmailCampaigns(List<EmailCampaign> emailCampaigns) {
        // Clubs are loaded only after the campaigns answer, whether it succeeds or fails, so the
        // progress dialog spans both requests.
        loadClubsSection();
        user.setEmailCampaigns(emailCampaigns);
        addEmailCampaignViews(this, mEmailCampaignsLayout, emailCampaigns);
    }

    private void handleNoEmailCampaigns() {
        // We didn't get any back
        hideEmailSections();
        loadClubsSection();
    }

    /*----------END: REGISTRATION CALL-BACK METHODS--------------------------------------------------------------------------*/

    /*----------START: PRIVATE HELPER METHODS--------------------------------------------------------------------------*/

    /**
     * Shows the error the server returned for the registration, or saves the user when there is none to show.
     */
    private void validateRegistration(String message) {
        // Maps server messages: "Zip" and "FsnNumber" become localized errors, a message equal to
        // the EmailProgramName property counts as success and saves the user, any other non-blank
        // text is shown as is, and a blank message becomes a connection error.
        final String msg;
        boolean hasError = false;
        if (message != null) {
            ActivityUtil.dismissDialog(getActivity());

            if (message.equals("Zip")) {
                msg = getString(R.string.message_zipCodeInvalid);
                hasError = true;
            } else if (message.equals("FsnNumber")) {
                msg = getString(R.string.message_invalidFSN);
                hasError = true;
            } else if (message.equals(ConfigurationManager.getInstance().getAppProperty("EmailProgramName"))) {
                msg = "";
            } else if (!DataUtils.isBlank(message)) {
                msg = message;
                hasError = true;
            } else {
                msg = getString(R.string.message_connectionError);
                hasError = true;
            }
        } else {
            // A null message is not an error, so the user is saved.
            msg = "";
        }

        if (hasError) {
            ActivityUtil.dismissDialog(getActivity());
            DisplayUtils.showAlertDialog(getActivity(), msg);
        } else {
            UserManager.getInstance().saveUser(user);
        }
    }

    private void showStatePicker(final ArrayAdapter<CharSequence> adapter) {
        // Preselects the previous choice, or nothing when selectedIndex is -1.
        new AlertDialog.Builder(getActivity()).
                setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;

                        String content = adapter.getItem(which).toString();
                        int SHORT_STATE_CODE = 2;
                        // Keeps the first two characters of the chosen entry, so an entry like "NY
                        // New York" is written as "NY"; entries must have at least two characters.
                        stateField.setText(content.substring(0, SHORT_STATE_CODE));
                        dialog.dismiss();
                    }
                }).create().show();

    }
    /*----------END: PRIVATE HELPER METHODS--------------------------------------------------------------------------*/

    /*----------START: PUBLIC METHODS--------------------------------------------------------------------------*/

    @Override
    public void onProviderDialogAllowed() {
        trackEvent("Allow");
    }

    @Override
    public void onProviderDialogDenied() {
        trackEvent("Geolocation Don't allow");
        // With location denied, the store can only be chosen in the store locator.
        openStoreLocator();
    }

    @Override
    public void onDetailsClicked(final EmailCampaignView view, final EmailCampaign emailCampaign) {
        // Shows the campaign description in a popup anchored to the campaign row.
        showPopupMessage(view, emailCampaign.getDescription());
    }

    @Override
    public void onCampaignChecked(EmailCampaign campaign, boolean hasCheckedCampaigns) {
        // The opt-in flag is stored on the campaign object passed from the view.
        campaign.setOptedIn(hasCheckedCampaigns);
    }

    /*----------END: PUBLIC METHODS--------------------------------------------------------------------------*/

    private void trackPageView() {
        trackPageLoad();
        TuneLogger.trackContentView("Registration");
    }

    /*----------START: VIEW RELATED METHODS--------------------------------------------------------------------------*/

    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, since the fragment framework attaches the returned view.
        View registrationLayout = inflater.inflate(R.layout.common_registration, container, false);
        LinearLayout content = (LinearLayout) registrationLayout.findViewById(R.id.registration_layout);
        mDelimiter2 = registrationLayout.findViewById(R.id.delimiter2);
        mDelimiter3 = registrationLayout.findViewById(R.id.delimiter3);
        // Injection must come before mSubmitButton and the other injected views are used below.
        ButterKnife.inject(this, registrationLayout);

        RelativeLayout relativeLayout = (RelativeLayout) registrationLayout.findViewById(R.id.registration_relative_layout);
        // The scroll view is the direct parent of the relative layout, so it can be reached
        // without an id of its own.
        ScrollView scrollView = (ScrollView) relativeLayout.getParent();

        RegisterEditTextBuilder registerEditTextBuilder = new RegisterEditTextBuilder(content, user, prefilledUser);

        /*
         * Set a touch listener on the scroll view so that we can dismiss the popup window that describes
         * edit texts when the user touches any view.
         */
        if (scrollView != null) {
            // Letting the scroll view take focus before its children means a touch outside the
            // fields moves focus off them, and the returned false leaves scrolling unaffected.
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.requestFocusFromTouch();
                    dismissPopup();
                    return false;
                }
            });
        }

        // The redundant title is hidden when its string resource is blank.
        if (DataUtils.isBlank(getString(R.string.register_title_redundant))) {
            registrationLayout.findViewById(R.id.register_text_redundant).setVisibility(View.GONE);
        }

        initFields(registerEditTextBuilder);
        List<View> registerEditTexts = registerEditTextBuilder.getFieldViews();

        // Display order comes from ViewComparator, not from the order the builder created the
        // fields.
        Collections.sort(registerEditTexts, new ViewComparator());
        addViewsToLayout(content, registerEditTexts);
        hideMyMixxImage(registrationLayout);
        setupEmailCampaigns(registrationLayout);
        setupSsoSection(registrationLayout);
        mSubmitButton.setOnClickListener(this);

        // The scan button exists only next to the FSN field and is shown only when the retailer
        // property parses as true, ignoring case.
        if (fsnField != null) {
            RelativeLayout rlScan = (RelativeLayout) content.findViewById(R.id.registration_btn_scan);
            if (Boolean.parseBoolean(ConfigurationManager.getInstance().getRetailerProperty("RegisterFSNScanButtonAvailable"))) {
                rlScan.setOnClickListener(this);
            } else {
                rlScan.setVisibility(View.GONE);
            }
        }

        return registrationLayout;
    }

    private void setupSsoSection(View registrationLayout) {
        // The SSO header appears only for a prefilled social user; otherwise it and its delimiter
        // are hidden.
        if (prefilledUser == null) {
            mSSOLayout.setVisibility(View.GONE);
            mSsoDelimiter.setVisibility(View.GONE);
        } else {
            mSSOLayout.setVisibility(View.VISIBLE);
            mSsoDelimiter.setVisibility(View.VISIBLE);
            // The plugin is chosen by the user's provider id and is later used by
            // onClickInfoButton.
            socialSignOnPlugin = singleSignOnPlugins.findPlugin(prefilledUser.getProviderId());

            final ImageView profileImage = ButterKnife.findById(registrationLayout, R.id.registration_sso_profile_picture);
            final Drawable placeholder = TintUtils.tint(ResourcesCompat.getDrawable(getResources(),
                            R.drawable.brandable_email_contact_icon, getActivity().getTheme()),
                    R.color.branded_color_primary);
            // The picture loads asynchronously; Picasso shows the tinted contact icon until the
            // image arrives.
            socialSignOnPlugin.loadProfilePicture(getActivity(), new SocialSignOnPlugin.ProfilePictureListener() {
                @Override
                public void onProfilePictureLoaded(Uri uri) {
                    Picasso.with(getActivity()).load(uri).placeholder(placeholder).into(profileImage);
                }
            });

            TextView registrationSsoText = ButterKnife.findById(registrationLayout, R.id.registration_sso_text);
            registrationSsoText.setText(getString(R.string.registration_sso_text, prefilledUser.getDisplayName()));
        }
    }

    @OnClick(R.id.registration_sso_more_info_button)
    void onClickInfoButton() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.sso_link_accounts_info_text, socialSignOnPlugin.getDisplayName()))
                .setPositiveButton(R.string.alert_ok, null)
                .setTitle(getString(R.string.sso_link_accounts_info_title, socialSignOnPlugin.getDisplayName()))
                .create().show();
    }

    /**
     * Adds all RegisterEditText views to the layout.
     */
    private void addViewsToLayout(LinearLayout layout, List<View> list) {
        for (View view : list) {
            layout.addView(view);
            // The test is true only for a view that became the layout's first child, so when the
            // layout already had children no line is hidden.
            if (view == layout.getChildAt(0)) {
                // The first field doesn't show its separator line
                View line = view.findViewById(R.id.registration_field_line);
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Initializes all the fields
     */
    private void initFields(RegisterEditTextBuilder registerEditTextBuilder) {
        // Each builder call gets the current field and this fragment as focus listener; fields can
        // come back null, which later code checks for.
        emailField = registerEditTextBuilder.buildEmailField(getActivity(), emailField, this);
        phoneField = registerEditTextBuilder.buildPhoneField(getActivity(), phoneField, this);
        cityField = registerEditTextBuilder.buildCityField(getActivity(), cityField, this);
        lastNameField = registerEditTextBuilder.buildLastNameField(getActivity(), lastNameField, this);
        firstNameField = registerEditTextBuilder.buildFirstNameField(getActivity(), firstNameField, this);
        stateField = registerEditTextBuilder.buildStateField(getActivity(), stateField, this);
        addressField = registerEditTextBuilder.buildAddressField(getActivity(), addressField, this);
        // The store and FSN fields get no focus listener, so focusing them triggers no popup or
        // tracking.
        storeEditText = registerEditTextBuilder.buildStoreField(getActivity(), storeEditText);
        myMixxField = registerEditTextBuilder.buildMyMixxField(getActivity(), myMixxField, this);
        fsnField = registerEditTextBuilder.buildFsnField(getActivity(), fsnField);
        zipField = registerEditTextBuilder.buildZipField(getActivity(), zipField, this);
        passwordField = registerEditTextBuilder.buildPasswordField(getActivity(), passwordField, this);
        confirmEmailField = registerEditTextBuilder.buildConfirmEmailField(getActivity(), confirmEmailField, this);

        // The state picker is set up only when a state field was built.
        if (stateField != null) {
            setupStateSpinner();
        }
    }

    /**
     * Sets up the state spinner
     */
    private void setupStateSpinner() {
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice,
                UserManager.getInstance().getSuggestions());
        adapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

        stateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatePicker(adapter);
            }
        });

        stateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Every touch is consumed, so no keyboard or cursor appears; on release the first
                // tap only focuses the field, which opens the picker through onFieldFocusGained,
                // and a tap on an already focused field clicks it.
                if (MotionEvent.ACTION_UP == action) {
                    if (v.hasFocus()) {
                        v.performClick();
                    } else {
                        v.requestFocus();
                    }
                }
                return true;
            }
        });
    }

    private void submitToServer() {
        // Nothing is returned here; outcomes are handled in onEvent.
        authenticationFlowResolver.resolveUserRegistration(user, prefilledUser);
    }

    /**
     * Kicks off the call to load email campaigns
     */
    private void loadEmailCampaigns() {
        // The progress dialog is closed later by loadClubsSection or by the error paths.
        ActivityUtil.showProgressDialog(getActivity());
        UserManager.getInstance().fetchEmailCampaigns(this);
    }

    /**
     * Attempts to submit the user to the server.
     */
    private void attemptSubmit() {
        if (validateFields()) {
            checkStoreThenSubmit();
        }
        user.setSubscribed(true);
    }

    /**
     * Validates the fields and focuses the first invalid one
     *
     * @return true if all fields are valid
     */
    private boolean validateFields() {
        // The list order decides which invalid field gets focus: if phone and zip both fail, phone
        // is focused.
        List<RegisterEditText> fields = Arrays.asList(
                emailField,
                phoneField,
                cityField,
                lastNameField,
                firstNameField,
                stateField,
                addressField,
                myMixxField,
                fsnField,
                zipField,
                passwordField,
                confirmEmailField);

        RegisterEditText focusField = null;

        for (RegisterEditText field : fields) {

            if (field != null) {
                // Every non-null field is validated, not just the first invalid one, and null
                // fields are skipped.
                if (!field.validate() && (focusField == null)) {
                    focusField = field;
                }
            }
        }
        if (focusField != null) {
            focusField.requestFocus();
        }
        return (focusField == null);
    }

    /**
     * Checks to see that the user selected a store then submits to the server
     */
    private void checkStoreThenSubmit() {
        // A store is required only when the form has a store field and StoreManager has no
        // selected store.
        if ((storeEditText != null) && (StoreManager.getInstance().getSelectedStore() == null)) {
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is briefly made focusable so requestFocus can move to it, then
                    // made non-focusable again so later taps still act as clicks.
                    storeEditText.setFocusable(true);
                    storeEditText.setFocusableInTouchMode(true);
                    storeEditText.requestFocus();
                    storeEditText.setFocusable(false);
                }
            };
            DisplayUtils.showAlertDialog(getActivity(), getString(R.string.register_store_alert_storeRequired), onClick);
        } else {
            // The progress dialog stays up until a later response path closes it.
            ActivityUtil.showProgressDialog(getActivity());
            submitToServer();
        }
    }

    /**
     * Shows a popup message
     */
    private void showPopupMessage(View view, String message) {
        dismissPopup();

        RelativeLayout container = (RelativeLayout) getActivity().findViewById(R.id.registration_relative_layout);
        // Html.fromHtml strips markup, so the popup shows plain text.
        message = Html.fromHtml(message).toString();
        registrationPopup = new RegistrationPopup(getActivity(), view, container, message);
        registrationPopup.showBelow(view);
    }

    /**
     * Hides the popup message showing
     */
    final void dismissPopup() {
        if (registrationPopup != null) {
            registrationPopup.dismiss();
        }
    }

    /**
     * Saves the user's clubs if clubs are enabled in config, otherwise tells the callback that registration is finished
     */
    private void loadClubs2() {
        // When clubs are enabled, the embedded clubs form is saved through UserManager; otherwise
        // the callback is told clubs are disabled.
        if (ConfigurationManager.getInstance().isAppFlagSet("ClubsEnabled")) {
            UserManager.getInstance().putClubs(clubsFragment);
        } else {
            callback.onClubsDisabled();
        }
    }

    /**
     * Handles all logic for when a field gains focus
     */
    private void onFieldFocusGained(View view, RegisterEditText editText) {

        // Fields with a log action report focus as an analytics event.
        if (editText.getLogKeyAction() != null) {
            trackEvent(editText.getLogKeyAction());
        }

        // Focusing the state field opens its picker right away through its click listener.
        if (view.getId() == stateField.getId()) {
            view.performClick();
        } else if (view.getId() == myMixxField.getId()) {
            // The phone popup is shown only when the P2G_MyMixxPosition property is set, which
            // matches the rule in hideMyMixxImage.
            if (!DataUtils.isBlank(ConfigurationManager.getInstance().getRetailerProperty("P2G_MyMixxPosition"))) {
                showPopupMessage(view, getString(R.string.register_phonePopupMessage));
            }

            if (myMixxField.isMobilePhone()) {
                trackKeyEvent("Phone Number", "Mobile");
            } else {
                trackKeyEvent("Phone Number", "Home Phone");
            }
        } else if (view == confirmEmailField) {
            trackEvent("Confirm Email");
        }
    }

    /**
     * Hides the "My Mixx" image if the P2G_MyMixxPosition configuration property is empty
     */
    private void hideMyMixxImage(View registrationLayout) {
        ImageView myMixx = (ImageView) registrationLayout.findViewById(R.id.my_mixx_image);
        if (DataUtils.isBlank(ConfigurationManager.getInstance().getRetailerProperty("P2G_MyMixxPosition"))) {
            myMixx.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the email campaign views
     */
    private void setupEmailCampaigns(View registrationLayout) {
        // Only when the feature is on does the email campaign request start, along with the
        // progress dialog.
        if (!ConfigurationManager.getInstance().isFeatureEnabled("RegisterShowEmailCampaigns")) {
            hideEmailCampaigns(registrationLayout);
        } else {
            loadEmailCampaigns();
        }
    }

    /**
     * Hides the email campaign views when email campaigns are disabled
     */
    private void hideEmailCampaigns(View registrationLayout) {
        mEmailHeaderTextView.setVisibility(View.GONE);
        mEmailCampaignsLayout.setVisibility(View.GONE);
        mDelimiter3.setVisibility(View.GONE);
        registrationLayout.findViewById(R.id.delimiter4).setVisibility(View.GONE);
    }

    private void showAlert(int message) {
        DisplayUtils.showAlertDialog(getActivity(), message, alertClickListener);
    }

    private void showErrorDialog(int msg) {
        ActivityUtil.dismissDialog(getActivity());
        // A new dialog is created only when none exists or the last one was closed.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = DisplayUtils.createAlertDialog(getActivity(), msg);
            alertDialog.show();
        }
    }


    private void onSubmitClicked() {
        trackEvent("Submit Registration");
        // Only submit if there is no clubs fragment or its input is valid
        if (clubsFragment == null || clubsFragment.validate()) {
            attemptSubmit();
        }
    }

    private void hideEmailSections() {
        mEmailHeaderTextView.setVisibility(View.GONE);
        mDelimiter2.setVisibility(View.GONE);
        mDelimiter3.setVisibility(View.GONE);
    }

    private void addEmailCampaignViews(EmailCampaignView.EmailCampaignDelegate delegate,
                                       ViewGroup parent,
                                       List<EmailCampaign> emailCampaigns) {
        EmailCampaignView emailCampaignView;
        for (EmailCampaign e : emailCampaigns) {
            emailCampaignView = new EmailCampaignView(getActivity());
            emailCampaignView.bind(e, delegate);
            parent.addView(emailCampaignView);
        }
    }

    private void trackEvent(String action) {
        // Events without a label are sent with an empty label.
        trackKeyEvent(action, "");
    }

    private void trackKeyEvent(final String action, final String label) {
        // Builds the analytics map with a double-brace initializer; the value is always -1.
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "Register");
            put("KeyEventAction", action);
            put("KeyEventLabel", label);
            put("KeyEventValue", -1);
        }});
    }

    /**
     * Logs the necessary analytics and logger events when this view is loaded
     */
    private void trackPageLoad() {
        Logger.getInstance().logPageView("/general/register/");
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/general/register/");
            // The screen name matches the page view logged above.
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }});
        Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + getClass().getSimpleName() + "</Name>");
    }

    /**
     * Loads the clubs section if it's enabled in the config
     */
    private void loadClubsSection() {
        // Clubs are fetched only when the retailer property is positive; otherwise the progress
        // dialog from loadEmailCampaigns is closed here.
        if (ConfigurationManager.getInstance().isRetailerPropertyPositive("RegisterClubsPosition")) {
            UserManager.getInstance().fetchClubs(this, false);
        } else {
            ActivityUtil.dismissDialog(getActivity());
        }
    }

    public void onEvent(SignInFlowEvent event) {
        switch (event.getAction()) {
            // A finished registration is logged with "Regular" or the stored social provider, then
            // clubs are saved or skipped through loadClubs2.
            case SUCCESS_LOGIN:
                if (prefilledUser == null) {
                    logRegistrationEvent("fb_mobile_complete_registration", "Regular");
                } else {
                    logRegistrationEvent("fb_mobile_complete_registration", DataUtils.getAppPreferences().getString("SocialSignInProvider", ""));
                }
                loadClubs2();
                break;
            case ERROR_GET_USER:
                // Fetching the user after submission failed; handled by the inherited connection
                // error display.
                showConnectionError();
                break;
            case ERROR_PUT_CREDENTIALS:
                handleSubmitError(event.getMessage(), event.getCount());
                break;
            default:
                break;
        }
    }

    /**
     * Checks for the store configuration, then if found updates the store. This will also add a click listener on the store
     * field
     */
    private void updateStoreField() {
        // The store field text is set only when RegisterStorePosition is positive; otherwise
        // storeEditText is not touched.
        if (ConfigurationManager.getInstance().isRetailerPropertyPositive("RegisterStorePosition")) {
            Store store = StoreManager.getInstance().getSelectedStore();
            String content;
            View.OnClickListener onClick;
            if (store != null) {
                // Shows the city and address, for example "Springfield, 12 Main St", and a tap
                // reopens the confirm dialog.
                content = store.getCity() + ", " + store.getAddress();

                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storeDialogFragment.show(getActivity().getSupportFragmentManager(), storeDialogFragment.getClass().getSimpleName());
                    }
                };
            } else {
                content = getString(R.string.register_store_defaultInfoText);
                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("Set My Store");
                        // Without a store, a tap starts the location lookup, which leads through
                        // onLocationReceived, findStoresNear and showStoreDialog to a store to
                        // confirm.
                        locationModule.requestLocation();
                    }
                };
            }
            storeEditText.setText(content);
            // The listener is replaced on each call, so it always matches whether a store is
            // currently selected.
            storeEditText.setOnClickListener(onClick);
        }
    }

    /**
     * Open the store locator where the user can select the store to register with
     */
    final void openStoreLocator() {
        // Opened as a separate activity; the chosen store is picked up again when onResume calls
        // updateStoreField.
        startActivity(new Intent(getActivity(), StoreLocatorModalActivity.class));
    }

    /*----------END: VIEW RELATED METHODS--------------------------------------------------------------------------*/

}
