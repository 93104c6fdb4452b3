/*
 * Shows one store's details (address, phone, hours, services, an optional sister store and, when
 * S2G is enabled, a zip-code delivery check) and lets the user make that store the preferred one.
 * The store is taken from a retained fragment first, then from the arguments, then from
 * StoreManager's current selection. Receivers registered in onResume map the entry-point,
 * checkout-details and delivery-range success actions to reloadCheckout, loadDeliveryRange and
 * showDeliveryResult; each of these either issues the next request or shows the result, and the
 * failure actions go to matching error handlers. Progress dialogs shown before each request are
 * dismissed by those handlers. Choosing a preferred store clears cart and payment state, then
 * either notifies the host activity or launches another screen.
 */
package com.altario.s2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.common.fragments.BaseFragment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.AnalyticsEventMap;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.fragments.RetainedFragment;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreInformationFragment extends BaseFragment
{
    /**
     * Argument key for the serialized Store. With the simple class name it becomes
     * "StoreInformationFragment_extra_store".
     */
    private static final String STORE_EXTRA_KEY = StoreInformationFragment.class.getSimpleName() + "_extra_store";
    /**
     * Tag of the RetainedFragment that keeps the store across recreation. The key on the next line
     * is built from it, so both change together.
     */
    private static final String RETAINED_FRAGMENT_TAG = StoreInformationFragment.class.getSimpleName() + "_retained_fragment";
    private static final String RETAINED_STORE_KEY = RETAINED_FRAGMENT_TAG + "_retained_store";
    @InjectView(R.id.store_details_address_street_tv) TextView addressText;
    @InjectView(R.id.store_details_sister_store_layout_divider) View sisterStoreDivider;
    @InjectView(R.id.store_details_delivery_enter_zipcode_et) EditText zipCodeEditText;
    @InjectView(R.id.store_details_delivery_range_response_tv) TextView deliveryRangeResponseText;
    @InjectView(R.id.storeLocator_preferredStore_button) Button preferredStoreBtn;
    @InjectView(R.id.store_details_phone_layout) RelativeLayout phoneLayout;
    @InjectView(R.id.store_details_delivery_services_range_layout) LinearLayout deliveryRangeLayout;
    @InjectView(R.id.store_details_delivery_range_text) TextView deliveryRangeTitle;
    @InjectView(R.id.store_details_sister_store_tag) TextView sisterStoreTitle;
    @InjectView(R.id.store_details_sister_store_layout) RelativeLayout sisterStoreLayout;
    @InjectView(R.id.store_details_sister_store_tv) TextView sisterStoreInformationalText;
    /**
     * Read by nearly every helper below, so onCreateView assigns it before any view setup runs.
     */
    Store store;
    /**
     * Filled from the "delivery" entry of the checkout details by loadDeliveryRange and reused by
     * the zip-code action. It is only overwritten when that entry exists, so an earlier value
     * survives a later response that lacks it.
     */
    String deliveryPrefix;
    /**
     * True only when the arguments hold a non-null store. It separates browsing a given store
     * (with the preferred button and entry-point request) from viewing the current selection.
     */
    boolean hasStoreArgument;
    private StoreLocatorListingFragment.OnStoreSelectedListener storeSelectedListener;
    private StoreAddressButtonCallback addressButtonCallback;
    /**
     * Created once by registerReceivers and reused on later resumes; each is registered in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver storeReceiver, checkoutReceiver;
    /**
     * Each filter matches exactly one action and is created once, like the receivers.
     */
    private IntentFilter firstFilter, secondFilter, thirdFilter, fourthFilter, fifthFilter, sixthFilter;
    /**
     * Read at construction, so the preference object is fixed for the fragment's life; reads of
     * "OnShop2Grow" still see later writes such as the one in navigateToHome.
     */
    private final SharedPreferences preferences = DataUtils.getAppPreferences();

    /**
     * Both casts here are what later handlers rely on. An activity missing either interface gets
     * IllegalStateException; the first listener is stored before the second check runs.
     */
    @Override public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (!(activity instanceof StoreLocatorListingFragment.OnStoreSelectedListener)) {
            throw new IllegalStateException("Must be attached to an Activity that implements OnStoreSelectedListener");
        }

        storeSelectedListener = (StoreLocatorListingFragment.OnStoreSelectedListener)activity;

        if (!(activity instanceof StoreAddressButtonCallback)) {
            throw new IllegalStateException("Must be attached to an Activity that implements StoreAddressButtonCallback");
        }

        addressButtonCallback = (StoreAddressButtonCallback)activity;
    }

    /**
     * A null store leaves the fragment without arguments, so onCreateView falls back to the
     * selected store, hides the preferred button and loads checkout directly.
     */
    public static StoreInformationFragment newInstance(final Store store) {
        StoreInformationFragment fragment = new StoreInformationFragment();
        if (store != null) {
            final Bundle args = new Bundle();
            args.putSerializable(STORE_EXTRA_KEY, store);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.common_store_details, container, false);
        ButterKnife.inject(this, rootView);
        // Decided from the arguments alone, before any saved state is restored.
        hasStoreArgument = getArguments() != null && getArguments().getSerializable(STORE_EXTRA_KEY) != null;
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Filled before any delivery request, because loadDeliveryRange and the editor action both
        // read the typed zip from this field.
        zipCodeEditText.setText(getZipCode());
        CartManager.getInstance().cancelRefreshTimer();
        // A store put here by onSaveInstanceState wins over the arguments, so the same store is
        // shown again after the activity is recreated.
        RetainedFragment retained = RetainedFragment.getRetained(getActivity().getSupportFragmentManager(), RETAINED_FRAGMENT_TAG);
        if (retained != null && retained.get(RETAINED_STORE_KEY) != null) {
            store = (Store) retained.get(RETAINED_STORE_KEY);
        } else {
            store = hasStoreArgument ? (Store) getArguments().getSerializable(STORE_EXTRA_KEY) : StoreManager.getInstance().getSelectedStore();
        }

        // Set title
        setTitle2(store.getName());

        if (hasStoreArgument) {
            // Stores are matched by pseudo store ID, not by object identity. If nothing is
            // selected yet, the button keeps its normal look.
            if(StoreManager.getInstance().getSelectedStore() != null && store.getPseudoStoreId().equals(StoreManager.getInstance().getSelectedStore().getPseudoStoreId())) {
                markAsPreferred();
                preferredStoreBtn.setText(getResources().getString(R.string.storeDetails_myStore));
            }
            // All three conditions are needed to start the entry-point request whose broadcast
            // later leads to reloadCheckout. Otherwise the delivery section and its divider are
            // removed from the layout.
            if (isS2GEnabled() && store.supportsS2G() && SignInManager.getInstance().hasUserEmail()) {
                ActivityUtil.showProgressDialog(getActivity());
                ServicesApiEntryManager.getInstance().loadServiceEntry(new Object[]{store, false});
            } else {
                deliveryRangeLayout.setVisibility(View.GONE);
                ButterKnife.findById(rootView, R.id.store_details_sister_range_layout_divider).setVisibility(View.GONE);
            }
        } else {
            // Without an argument the screen shows the user's own selected store, so the preferred
            // button is hidden and checkout loads at once, skipping the entry-point step.
            loadCheckout();
            preferredStoreBtn.setVisibility(View.GONE);
        }
        addressText.setText(formatAddress());
        updateSisterStoreVisibility();
        setupPhoneLayout(rootView);
        setupHours(rootView);
        setupServices(rootView);
        return rootView;
    }

    @Override public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen logs another page view.
        updateActionBarTitle();
    }

    @Override public void onResume()
    {
        super.onResume();
        registerReceivers();
        // The authenticated flag is consumed here: a progress dialog is shown and the flag is
        // reset, so this happens once per authentication.
        if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
            ActivityUtil.showProgressDialog(getActivity());
           ServicesApiEntryManager.getInstance().setAuthenticated(false);
        }
    }

    @Override public void onPause()
    {
        // Must mirror registerReceivers. Both receivers are registered on every onResume, so the
        // two unregister calls always have a matching registration.
        getActivity().unregisterReceiver(storeReceiver);
        getActivity().unregisterReceiver(checkoutReceiver);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
        // Stores the current store in a retained fragment, which onCreateView checks before the
        // arguments.
        RetainedFragment.findOrAddRetained(getActivity().getSupportFragmentManager(), RETAINED_FRAGMENT_TAG)
                .put(RETAINED_STORE_KEY, store);
    }

    @Override public void onDestroy() {
	    // Clears the injected view fields through the injector's reset.
	    ButterKnife.reset(this);
        super.onDestroy();
    }

    /**
     * Acts when there is no key event, or on a key-down that is either IME_ACTION_GO or the Enter
     * key; key-up events are ignored. The method returns true in every case, so the action is
     * consumed even when nothing is done.
     */
    @OnEditorAction(R.id.store_details_delivery_enter_zipcode_et) public boolean onZipCodeEditorAction(int actionId, KeyEvent event )
    {
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                (actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            // Zero means no alert; any rejected input sets it to the string resource to show.
            int message = 0;

            if(!zipCodeEditText.getText().toString().isEmpty()) {
                if(DisplayUtils.isValidZipCode(zipCodeEditText.getText().toString())) {
                    ActivityUtil.showProgressDialog(getActivity());
                    // The request ID is the delivery prefix after stripBracketed, followed
                    // directly by the typed zip code.
                    String id = DataUtils.stripBracketed(deliveryPrefix) + zipCodeEditText.getText().toString();
                    CheckoutManager.getInstance().loadFulfillment(new Object[] { id });
                } else {
                    message = R.string.message_zipCodeInvalid;
                }
            } else {
                // Empty input gets its own message, and the field is reset to an empty string.
                message = R.string.message_64;
                zipCodeEditText.setText("");
            }

            if (message != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(message)).setCancelable(false)
                        .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        return true;
    }

    /**
     * Four outcomes: with OnShop2Grow set, a store without S2G asks for confirmation first, while
     * an S2G store gets the change dialog; with it unset, a first-time choice is applied at once
     * and a change gets the dialog.
     */
    @OnClick(R.id.storeLocator_preferredStore_button) public void onClickPreferredStore() {
        if (preferences.getBoolean("OnShop2Grow", false)) {
            if (!store.supportsS2G()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        setPreferredStore();
                    }
                });
                builder.setNegativeButton(R.string.alert_no, null);
                builder.setMessage(R.string.message_storeWithoutS2G);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                showChangePreferredStoreDialog();
            }
        }
        else if(StoreManager.getInstance().getSelectedStore() == null) {
            // Nothing is selected yet, so there is no earlier store to confirm replacing.
            setPreferredStore();
        }
        else {
            showChangePreferredStoreDialog();
        }
    }

    @OnClick(R.id.storeLocator_details_address_relativeLayout) public void onClickAddressLayout() {
        addressButtonCallback.onStoreAddressClicked(store);
    }

    @OnClick(R.id.store_details_phone_layout) public void onClickPhoneLayout() {
        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // On devices whose phone type is PHONE_TYPE_NONE, tapping the row does nothing.
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            showCallConfirmation();
        }
    }

    /* Internal helper methods */

    private void updateActionBarTitle()
    {
        // Sets no title; it only logs. For a store named "Main St" the screen name becomes
        // "/general/storeinformation/Main St/".
        final String screenName = "/general/storeinformation/{Store Name}/".replace("{Store Name}", store.getName());
        Logger.getInstance().logPageView(screenName);
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", screenName);
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }});
        // The tracked content view carries the store name as its single item.
        TuneLogger.trackContentView("Store Detail", new String[] {store.getName()});
    }

    private void updateSisterStoreVisibility()
    {
        if (isS2GEnabled() ) {
            // The sister store is looked up only for a store without S2G that reports a sister
            // store. In that branch the divider stays visible, and the layout appears only once
            // showSisterStore runs.
            if (! store.supportsS2G() && store.hasS2GSisterStore()) {
                for (MwgService service : store.getServices()) {
                    // Service names are compared ignoring case, and every matching service
                    // triggers its own load.
                    if ("S2GSisterStore".equalsIgnoreCase(service.getServiceName())) {
                        loadSisterStore(service);
                    }
                }
            } else {
                sisterStoreDivider.setVisibility(View.GONE);
            }
        } else {
            // With S2G disabled, the sister-store row and its divider are both removed.
            sisterStoreLayout.setVisibility(View.GONE); sisterStoreDivider.setVisibility(View.GONE);
        }
    }

    private void setupPhoneLayout(final View parentView)
    {
        // The phone row shows the value from getPhone. When that value is blank the row is hidden,
        // so showCallConfirmation is never reached with an empty value.
        if (DataUtils.isBlank(store.getPhone())) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            ((TextView)ButterKnife.findById(parentView, R.id.store_details_address_phone_tv)).setText(store.getPhone());
        }
    }

    private void setupHours(final View parentView)
    {
        // Hours text comes from getHours. An empty result hides the whole hours row.
        final String hours = formatHours(store.getHours());
        // For hours "Mon-Fri 8-9 | Sat 9-5|", formatHours gives "Mon-Fri 8-9\nSat 9-5", which is
        // shown; an empty string removes the whole row.
        if (! hours.isEmpty()) {
            ((TextView)ButterKnife.findById(parentView, R.id.store_details_hours_tv)).setText(hours);
        } else {
            ((RelativeLayout)ButterKnife.findById(parentView, R.id.store_details_hours_layout)).setVisibility(View.GONE);
        }
    }

    private void setupServices(final View parentView)
    {
        final ArrayList<String> services = store.getTags();
        // The non-empty check is required: joinServices deletes the last character and would fail
        // on an empty builder.
        if (services != null && ! services.isEmpty()) {
            ((TextView)ButterKnife.findById(parentView, R.id.store_details_available_services_tv)).setText(joinServices(services));
        } else {
            ((RelativeLayout)ButterKnife.findById(parentView, R.id.store_details_services_layout)).setVisibility(View.GONE);
        }
    }

    private void markAsPreferred()
    {
        // Shows the pressed shape and disables the button, so a store that is already preferred
        // cannot be chosen again.
        preferredStoreBtn.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
        preferredStoreBtn.setClickable(false);
        preferredStoreBtn.setEnabled(false);
    }

    private void loadSisterStore(final MwgService service)
    {
        // The sister store's ID is the "strid" query parameter of the service URL.
        String id = Uri.parse(service.getServiceUrl()).getQueryParameter("strid");
        Store scanStore = ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(id);
        // The local database is tried first; only on a miss is the store fetched remotely behind a
        // progress dialog, with StoreManager flagged as resolving a sister store.
        if (scanStore == null) {
            StoreManager.getInstance().setResolvingSisterStore(true);
            ActivityUtil.showProgressDialog(getActivity());
            StoreManager.getInstance().loadStoreDetails(StoreManager.getInstance().stripStoreCode(id), new StoreDetailsDelegate()
            {
                @Override
                public void onStoreDetailsRetrieved(Store result)
                {
                    // The fetched store is passed to StoreManager.updateStore before its name is
                    // shown, and the dialog is dismissed on both the success and the error path.
                    StoreManager.getInstance().updateStore(result);
                    showSisterStore(result.getName());
                    ActivityUtil.dismissDialog(getActivity());
                }

                @Override
                public void onStoreDetailsError()
                {
                    ActivityUtil.dismissDialog(getActivity());
                }
            });
        } else {
            // A local hit updates StoreManager with the database copy and shows it without any
            // progress dialog.
            StoreManager.getInstance().updateStore(ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(id));
            showSisterStore(ApplicationDatabaseAdapter.getInstance().getStoreByStoreId(id).getName());
        }
    }

    private void showSisterStore(String name)
    {
        sisterStoreTitle.setVisibility(View.VISIBLE);
        sisterStoreLayout.setVisibility(View.VISIBLE);
        // The sister store's name fills the format string's placeholder; the title and layout are
        // made visible first.
        sisterStoreInformationalText.setText(String.format(getString(R.string.storeDetails_sisterStore_message_format), name));
    }

    private String formatAddress()
    {
        // Produces three lines, for example "Store\n12 Main St\nTown, ST 12345".
        return String.format("%s\n%s\n%s, %s %s", store.getName(), store.getAddress(),
                store.getCity(), store.getState(), store.getZip());
    }

    private String getZipCode()
    {
        // A stored delivery-range zip is used only if it is non-blank and valid; otherwise the
        // user's profile zip is used, and an empty string when that is missing.
        String zip = DataUtils.getUserPreferenceString("delivery.range.zipcode");
        if (!DataUtils.isBlank(zip) && DisplayUtils.isValidZipCode(zip)) {
            return zip;
        }
        return preferences.getString("UserZipcode", "");
    }

    private boolean isS2GEnabled()
    {
        // S2G counts as enabled only when "DisableS2G" equals "false", ignoring case. A missing
        // property defaults to "true", which disables it.
        return ConfigurationManager.getInstance().getAppPropertyOrDefault(
                "DisableS2G", Boolean.toString(true)
        ).equalsIgnoreCase(Boolean.toString(false));
    }

    private String joinServices(List<String> services)
    {
        StringBuilder builder = new StringBuilder();
        for(String s : services)
        {
            builder.append(s).append("\n");
        }

        // Removes the trailing newline: ["Deli", "Bakery"] builds "Deli\nBakery\n" and returns
        // "Deli\nBakery". The caller guarantees at least one entry.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    private String formatHours(String hours)
    {
        // " | " is replaced before a bare "|" so the spaces around a separator do not survive. A
        // single trailing newline is then dropped, and the length check keeps an empty string from
        // failing.
        StringBuilder builder = new StringBuilder(hours.replace(" | ", "\n").replace("|", "\n"));
        if (builder.length() > 0) {
            if (builder.charAt(builder.length() - 1) == '\n') {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.toString();
    }

    private void registerReceivers()
    {
        // Success actions go to storeReceiver and failure actions go to checkoutReceiver.
        if (storeReceiver == null) {
            storeReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BusinessConstants.ENTRY_POINTS_SUCCESS)) {
                        reloadCheckout();
                    } else if (intent.getAction().equals(BusinessConstants.CHECKOUT_DETAILS_SUCCESS)) {
                        loadDeliveryRange();
                    } else if (intent.getAction().equals(BusinessConstants.DELIVERY_RANGE_SUCCESS)) {
                        showDeliveryResult();
                    } else if (intent.getAction().equals(com.altario.p2g.business.BusinessConstants.STORE_DETAILS_SUCCESS)) {
                        showSisterStoreResult(intent);
                    }
                }
            };
        }

        if (checkoutReceiver == null) {
            checkoutReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BusinessConstants.ENTRY_POINTS_FAILURE)) {
                        showErrorAlert(intent);
                    } else if (intent.getAction().equals(BusinessConstants.CHECKOUT_DETAILS_FAILURE)) {
                        showDeliveryError(intent);
                    } else if(intent.getAction().equals(BusinessConstants.DELIVERY_RANGE_FAILURE)) {
                        handleZipCheckError(intent);
                    } else if(intent.getAction().equals(com.altario.p2g.business.BusinessConstants.STORE_DETAILS_FAILURE)) {
                        dismissLoading();
                    }
                }
            };
        }

        // Only the six entry-point, checkout-details and delivery-range actions get filters.
        if (firstFilter == null) firstFilter = new IntentFilter(BusinessConstants.ENTRY_POINTS_SUCCESS);
        if (secondFilter == null) secondFilter = new IntentFilter(BusinessConstants.ENTRY_POINTS_FAILURE);
        if (thirdFilter == null) thirdFilter = new IntentFilter(BusinessConstants.CHECKOUT_DETAILS_SUCCESS);
        if (fourthFilter == null) fourthFilter = new IntentFilter(BusinessConstants.CHECKOUT_DETAILS_FAILURE);
        if (fifthFilter == null) fifthFilter = new IntentFilter(BusinessConstants.DELIVERY_RANGE_SUCCESS);
        if (sixthFilter == null) sixthFilter = new IntentFilter(BusinessConstants.DELIVERY_RANGE_FAILURE);
        // Each receiver is registered three times, once per single-action filter, and onPause
        // unregisters each receiver once.
        getActivity().registerReceiver(storeReceiver, firstFilter);
        getActivity().registerReceiver(storeReceiver, thirdFilter);
        getActivity().registerReceiver(storeReceiver, fifthFilter);
        getActivity().registerReceiver(checkoutReceiver, secondFilter);
        getActivity().registerReceiver(checkoutReceiver, fourthFilter);
        getActivity().registerReceiver(checkoutReceiver, sixthFilter);
    }

    /**
     * Reached from the entry-point success broadcast; it restarts checkout loading with the same
     * rules as loadCheckout.
     */
    final void reloadCheckout()
    {
        loadCheckout();
    }

    private void showErrorAlert(Intent intent)
    {
        // A broadcast without an error message falls back to the generic entry-points message.
        ErrorMessage error = (ErrorMessage)intent.getSerializableExtra("Error Message");
        if (error == null) {
            error = new ErrorMessage(); error.setMessage(getString(R.string.message_entryPoints));
        }

        // The alert is shown only while the fragment is still attached to an activity.
        if (getActivity() != null) {
            ActivityUtil.dismissDialog(getActivity());
            new AlertDialog.Builder(getActivity())
                    .setMessage(error.getMessage()).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // While authenticated, OK retries the entry-point request for this
                            // store; otherwise it finishes the activity and calls loadCheckout.
                            if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
                                ServicesApiEntryManager.getInstance().loadServiceEntry(new Object[]{store, false});
                            } else {
                                getActivity().finish();
                                loadCheckout();
                            }
                        }
                    }).create().show();
        }
    }

    final void loadDeliveryRange()
    {
        // Scans the details for the "delivery" key and takes its value as the request prefix.
        for (String key : CheckoutManager.getInstance().getDetails().keySet()) {
            if (key.equals("delivery")) {
                deliveryPrefix = (String) CheckoutManager.getInstance().getDetails().get(key);
            }
        }
        // Without a prefix the store offers no delivery check, so the section and its title are
        // hidden and the progress dialog is dismissed.
        if (deliveryPrefix == null) {
            deliveryRangeLayout.setVisibility(View.GONE);
            deliveryRangeTitle.setVisibility(View.GONE);
            ActivityUtil.dismissDialog(getActivity());
        } else {
            StringBuilder builder = new StringBuilder(DataUtils.stripBracketed(deliveryPrefix))
                    .append(zipCodeEditText.getText().toString());
            ActivityUtil.showProgressDialog(getActivity());
            // The request is sent only when a zip is present; an empty field just dismisses the
            // progress dialog shown above.
            if(!zipCodeEditText.getText().toString().isEmpty()) {
                CheckoutManager.getInstance().loadFulfillment(new Object[]{builder.toString()});
            } else {
                ActivityUtil.dismissDialog(getActivity());
            }
        }
    }

    /**
     * The delivery section is hidden before the alert, and a missing error message falls back to
     * the generic connection text.
     */
    private void showDeliveryError(Intent intent) {
        ActivityUtil.dismissDialog(getActivity());
        deliveryRangeLayout.setVisibility(View.GONE);
        deliveryRangeTitle.setVisibility(View.GONE);
        ErrorMessage error = (ErrorMessage)intent.getSerializableExtra("Error Message");
        if(error == null) {
            error = new ErrorMessage(); error.setMessage(getString(R.string.message_genericConnectionError));
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(error.getMessage()).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Retry starts again from loadCheckout, not from the delivery-range step.
                        dialog.dismiss();
                        loadCheckout();
                    }
                }).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Cancel finishes the host activity only if the fragment is still
                        // attached.
                        if (getActivity() != null) {
                            ActivityUtil.dismissDialog(getActivity());
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                }).create().show();
    }

    final void showDeliveryResult()
    {
        ActivityUtil.dismissDialog(getActivity());
        // An empty district list means the store does not deliver to the zip and is shown in red;
        // otherwise the positive text is shown in black.
        if(CheckoutManager.getInstance().getFulfillment().getDistricts().isEmpty()) {
            deliveryRangeResponseText.setText(getResources().getString(R.string.storeDetails_notDeliversToZip));
            deliveryRangeResponseText.setTextColor(Color.RED);
        } else {
            deliveryRangeResponseText.setText(getResources().getString(R.string.storeDetails_deliversToZip));
            deliveryRangeResponseText.setTextColor(Color.BLACK);
        }
        deliveryRangeResponseText.setVisibility(View.VISIBLE);
    }

    private void handleZipCheckError(Intent intent)
    {
        // Error code 204 is shown as "does not deliver to this zip" without an alert. Any other
        // code, or none (-1), shows an alert whose OK finishes the activity.
        if(intent.getIntExtra("Error code", -1) == 204) {
                ActivityUtil.dismissDialog(getActivity());
                deliveryRangeResponseText.setText(getResources().getString(R.string.storeDetails_notDeliversToZip));
                deliveryRangeResponseText.setVisibility(View.VISIBLE);
        } else {
            ActivityUtil.dismissDialog(getActivity());
            ErrorMessage error = (ErrorMessage)intent.getSerializableExtra("Error Message");
            if(error == null) {
                error = new ErrorMessage(); error.setMessage(getString(R.string.message_connectionAuthorizationError));
            }
            new AlertDialog.Builder(getActivity())
                    .setMessage(error.getMessage()).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                ActivityUtil.dismissDialog(getActivity());
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }
                    }).create().show();
        }
    }

    final void showSisterStoreResult(Intent intent)
    {
        // The loaded store is read from the "Result list" extra; this matches what showSisterStore
        // does for a direct fetch.
        Store loadedStore = (Store)intent.getSerializableExtra("Result list");
        sisterStoreTitle.setVisibility(View.VISIBLE);
        sisterStoreLayout.setVisibility(View.VISIBLE);
        sisterStoreInformationalText.setText(String.format(getString(R.string.storeDetails_sisterStore_message_format),
                loadedStore.getName()));
        ActivityUtil.dismissDialog(getActivity());
    }

    final void dismissLoading()
    {
        ActivityUtil.dismissDialog(getActivity());
    }

    /**
     * Shows progress, then saves checkout with the store key when S2G is off or the fragment was
     * given a store, and with the "fulfillments" service URL otherwise. The check here uses
     * containsKey, not the non-null test behind hasStoreArgument.
     */
    final void loadCheckout() {
        ActivityUtil.showProgressDialog(getActivity());

        if (isShop2GrowOff()) {
            CheckoutManager.getInstance().saveCheckout(new Object[] { StoreManager.getInstance().getStoreKey() });
        }
        else {
            if (getArguments() != null && getArguments().containsKey(STORE_EXTRA_KEY)) {
                CheckoutManager.getInstance().saveCheckout(new Object[]{StoreManager.getInstance().getStoreKey()});
            } else {
                CheckoutManager.getInstance().saveCheckout(new Object[]{DataUtils.getServiceUrl("fulfillments")});
            }
        }
    }

    private void showChangePreferredStoreDialog()
    {
        // The previous selection is read before any change, so the prompt can name the store being
        // replaced.
        Store storeBeforeChange = StoreManager.getInstance().getSelectedStore();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setPreferredStore();
                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // No only dismisses the activity's progress dialog; the selection is left
                        // unchanged.
                        ActivityUtil.dismissDialog(getActivity());
                    }
                });
        // With an earlier store the message is its name followed by the change text; without one,
        // this store's name fills the set-preferred format.
        if(storeBeforeChange != null) {
            builder.setMessage(new StringBuffer(storeBeforeChange.getName())
                    .append(" ").append(getResources().getString(R.string.message_changePreferredStore)));
        } else {
            builder.setMessage(String.format(getResources().getString(R.string.message_setPreferredStore), this.store.getName()));
        }
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showCallConfirmation()
    {
        String phone = store.getPhone();
        // A nine-digit number starting with 0 is shown grouped: "012345678" becomes "(01) 234
        // 5678" through inserts at positions 0, 3, 4 and 8 of the growing string.
        if(phone.length() == 9 && phone.charAt(0) == '0') {
            phone = new StringBuilder(phone).insert(0, "(")
                    .insert(3, ")").insert(4, " ").insert(8, " ").toString();
        }
        final String newline = System.getProperty("line.separator");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The call uses the raw store phone, not the formatted text shown in the prompt.
                ActivityUtil.callPhone(getActivity(), store.getPhone());
            }
        });
        builder.setNegativeButton(R.string.alert_cancel, null);
        builder.setMessage(getString(R.string.message_callConfirmation) + newline + phone + "?");
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    final void setPreferredStore()
    {
        // Captured in a final local so the anonymous analytics map can return it as the action.
        final String preferredStoreName = store.getName();
        Logger.getInstance().logAnalytics(new AnalyticsEventMap() {
            @Override
            public String getCategory() {
                return "selectStore";
            }

            @Override
            public String getAction() {
                return preferredStoreName;
            }

            @Override
            public String getLabel() {
                return "";
            }
        });

        // Cart and payment data are cleared before the new store is selected, so no state from the
        // old store is left behind.
        clearCartAndPayment();
        StoreManager.getInstance().setSelectedStore(store);
        // The selected store is refreshed only for a signed-in user with an email while
        // OnShop2Grow is set.
        if (SignInManager.getInstance().hasUserEmail() && preferences.getBoolean("OnShop2Grow", false))
        {
            StoreManager.getInstance().refreshSelectedStore();
        }

        // The button is marked and relabelled directly instead of through markAsPreferred, so it
        // becomes non-clickable but stays enabled.
        preferredStoreBtn.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
        preferredStoreBtn.setClickable(false);
        preferredStoreBtn.setText(getResources().getString(R.string.storeDetails_myStore));

        // With S2G off, the host activity is notified through its listener and no new screen is
        // launched.
        if (isShop2GrowOff()) {
            notifyStoreSelected();
        }
        else {
            navigateAfterPreferred();
        }
    }

    private boolean isShop2GrowOff()
    {
        return ! preferences.getBoolean("OnShop2Grow", false);
    }

    private void navigateAfterPreferred()
    {
        // An S2G store opens the featured S2G screen; any other store goes home.
        if (store.supportsS2G()) {
            ActivityUtil.launchActivityWithTransitionFlag(
                    getActivity(),
                    S2GFeaturedActivity.class,
                    true,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    true
            );
        }
        else {
            navigateToHome();
        }
    }

    private void navigateToHome()
    {
        // The OnShop2Grow flag is cleared before home is launched, so later reads treat S2G as
        // off.
        preferences.edit().putBoolean("OnShop2Grow", false).apply();
        ActivityUtil.launchActivityWithTransitionFlag(
                getActivity(),
                HomeActivity.class,
                true,
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                true
        );
    }

    private void notifyStoreSelected()
    {
        // Calls the listener that onAttach took from the host activity.
        storeSelectedListener.onItemsRetrieved();
    }

    private void clearCartAndPayment()
    {
        // Stops the cart refresh timer, clears the activity's cached preferences and nulls the
        // current, archived and recurring payments.
        CartManager.getInstance().cancelRefreshTimer();
        ActivityUtil.clearCachedPreferences(getActivity());
        PaymentManager.getInstance().setPayment(null);
        PaymentManager.getInstance().setArchivedPayments(null);
        PaymentManager.getInstance().setRecurringPayments(null);
    }

    /* Callback definitions */

    public interface StoreAddressButtonCallback
    {
        /**
         * Host activities must implement this; onAttach enforces it, and the address row's click
         * handler passes the shown store.
         */
        public void onStoreAddressClicked(final Store store);
    }
}
