/*
 * Builds the slide-out shopping menu and drives the shopping area's startup requests. onCreateView
 * lays out rows in sections from eleven menu configurations. When hosted by S2GFeaturedActivity,
 * onResume runs one step of a chain: authorize the session, load service entry points, then fetch
 * the cart summary. Each step reports back by broadcast to two receivers, which are registered in
 * onResume and unregistered in onPause, and those handlers start the next step, update the cart
 * label, open product details or show an alert. Barcode scans return through onActivityResult and
 * become a product lookup URL that pendingSku keeps for retry, and showDialog lets only one alert
 * show at a time through the shared alertDialog field.
 */
package com.altario.s2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.common.activities.BaseActivity;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.logging.Logger;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.ProductDetailsFragmentActivity;
import com.altario.s2g.activities.ProductSearch;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AuthorizationTokenPOSTDelegate so session authorization results arrive through
 * onTokenPosted and onTokenPostError; cartReceiver also calls onTokenPosted directly on the
 * AUTHORIZATION_SUCCEEDED broadcast.
 */
public class ShoppingMenuFragment extends BaseMenuFragment implements AuthorizationTokenPOSTDelegate {

    /**
     * Broadcast receiver for entry point, cart summary and product lookup errors.
     */
    private BroadcastReceiver alertReceiver;

    /**
     * Broadcast receiver for loaded entry points, cart summary and product lookup.
     */
    private BroadcastReceiver cartReceiver;

    /** Filter for entry points loaded broadcast. */
    private IntentFilter cartRefreshFilter;

    /** Filter for entry points error broadcast. */
    private IntentFilter errorFilter;

    /** Filter for cart summary loaded broadcast. */
    private IntentFilter cartEventFilter;

    /** Filter for cart summary error broadcast. */
    private IntentFilter cartSummaryErrorFilter;

    /** Filter for product lookup error broadcast. */
    private IntentFilter scanErrorFilter;

    /** Filter for product lookup loaded broadcast. */
    private IntentFilter productDetailsFilter;

    /**
     * Holds the most recent alert built by showDialog; onCreateView starts it as an empty Dialog
     * so isShowing can be checked before any alert exists.
     */
    private Dialog alertDialog;

    /**
     * Text view of the CART row, set in onCreateView; openPharmacy writes the item count into it.
     */
    private TextView cartTextView;

    /**
     * Product lookup that is retried after a product lookup error.
     */
    String pendingSku = "";

    /**
     * Builds the menu rows section by section, keeps a handle on the cart label, then resets the
     * cart summary error count and the signed-in flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.inflater = inflater;

        rootView = inflater.inflate(R.layout.s2g_shopping_menu, container, false);

        LinearLayout shoppingLayout = (LinearLayout) rootView.findViewById(R.id.shopping_fragment_main_layout);

        String[] headers = resources.getStringArray(R.array.s2g_menu_header_array);
        // Every menu row gets this nav_bar_height; section headers are added without these params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getInteger(R.integer.nav_bar_height));

        // type (section) array flag will define which subset of options we will
        // use
        needsStoreSelection();
        sortByTitle(menuItems);
        int sectionIndex = 0;
        // The outer loop only advances sectionIndex, and i moves only inside the inner while, so
        // items must arrive in ascending sort order. Example: sort orders 0, 0, 2 give section 0
        // with two rows and no header, section 1 with header headers[0] and no rows, and section 2
        // with header headers[1] and one row.
        for (int i = 0; i < menuItems.size(); sectionIndex++) {
            List<GenericMenuItem> currentSectionItems = new ArrayList<GenericMenuItem>();
            // Get the items in the current section.
            while (i < menuItems.size() && menuItems.get(i).getSortOrder() == sectionIndex) {
                currentSectionItems.add(menuItems.get(i++));
            }
            // Add section header.
            // Do not show section header for section 0.
            if (sectionIndex != 0) {
                // Section n uses headers[n - 1], so the header array needs one entry for each
                // section after the first.
                shoppingLayout.addView(createHeaderView(headers[sectionIndex - 1]));
            }
            // Add section items.
            sortByOrder(currentSectionItems);
            for (GenericMenuItem genericItem : currentSectionItems) {
                View row = createRowView(genericItem, inflater, getResources().getColor(R.color.white));
                // Every row routes clicks to this fragment's onClick, which passes them to the
                // inherited handler first.
                row.setOnClickListener(this);

                // The MAIN_MENU row gets its own background, no disclosure indicator and a white
                // icon tint, and it is inserted at child index 1 instead of appended, so the
                // layout must already hold at least one child when it is reached.
                if (genericItem.getMenuType() == MenuEnum.MAIN_MENU) {
                    row.setBackgroundResource(R.drawable.menu_row_s2g_to_p2g_selector);
                    row.findViewById(R.id.slide_menu_entry_disclosure_indicator).setVisibility(View.GONE);
                    ImageView imageView = (ImageView) row.findViewById(R.id.slide_menu_entry_image);
                    imageView.setColorFilter(Color.WHITE);

                    // Add main menu row at position 1.
                    shoppingLayout.addView(row, 1, layoutParams);
                } else {
                    // Add other rows.
                    shoppingLayout.addView(row, layoutParams);
                    // The CART row's text view is kept for openPharmacy, and the immediate call
                    // shows any summary CartManager already holds.
                    if (genericItem.getMenuType() == MenuEnum.CART) {
                        cartTextView = (TextView) row.findViewById(R.id.slide_menu_entry_text);
                        openPharmacy();
                    }
                }
            }
        }

        // Placeholder only, so showDialog has a non-null dialog to test; this instance is never
        // shown.
        alertDialog = new Dialog(getActivity());

        // Resets the cart summary error count to 3 whenever the view is built; onTokenPosted sets
        // the same value before its fetch.
        CartManager.getInstance().setSummaryErrorCount(3);
        SignInManager.getInstance().setSignedIn(false);

        return rootView;
    }

    /**
     * Refreshes the store name, registers receivers, and, only inside S2GFeaturedActivity, starts
     * one step of the authorize, entry points and cart summary chain and logs the screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Shows the selected store's name, or the welcome label when no store is selected.
        TextView myStoreText = (TextView) rootView.findViewById(R.id.slidingMenu_welcomeMessage_textView);

        if (StoreManager.getInstance().getSelectedStore() != null) {
            myStoreText.setText(StoreManager.getInstance().getSelectedStore().getName());
        } else {
            myStoreText.setText(resources.getString(R.string.welcome_welcomeLabel_text));
        }

        // Receivers are registered before any request below starts, so the loaded and error
        // broadcasts those requests send are caught.
        shouldShowS2GAlert();

        if (getActivity() instanceof S2GFeaturedActivity) {
            // A set authenticated flag makes this resume skip every request once; clearing it
            // means the next resume runs the checks again.
            if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
                ServicesApiEntryManager.getInstance().setAuthenticated(false);
            } else if (DataUtils.isBlank(DataUtils.getAuthToken("authorization.token"))) {
                // No stored token: authorize first; the AUTHORIZATION_SUCCEEDED broadcast reaches
                // cartReceiver, which calls onTokenPosted to continue.
                ActivityUtil.showProgressDialog(getActivity());
                ServicesApiEntryManager.getInstance().authorizeSession();
            } else if (DataUtils.isBlank(DataUtils.getServiceUrl("categories"))
                    || DataUtils.isBlank(DataUtils.getServiceUrl("categories.special"))
                    || DataUtils.isBlank(DataUtils.getServiceUrl("products.search"))
                    || DataUtils.isBlank(DataUtils.getServiceUrl("product.sku")) || DataUtils.isBlank(DataUtils.getServiceUrl("products.suggest"))
                    || DataUtils.isBlank(DataUtils.getServiceUrl("cart")) || DataUtils.isBlank(DataUtils.getServiceUrl("cart.merge"))
                    || DataUtils.isBlank(DataUtils.getServiceUrl("list.past-purchases"))
                    || DataUtils.isBlank(DataUtils.getServiceUrl("list.lists")) || DataUtils.isBlank(DataUtils.getServiceUrl("orders"))
                    || DataUtils.isBlank(DataUtils.getServiceUrl("checkout")) || DataUtils.isBlank(DataUtils.getServiceUrl("fulfillments"))) {

                // Token present but at least one of the twelve service URLs blank: reload entry
                // points for the selected store, after which ENTRY_POINTS_LOADED leads to shareApp
                // and a cart summary fetch.
                ActivityUtil.showProgressDialog(getActivity());
                ServicesApiEntryManager.getInstance().loadServiceEntry(new Object[] { StoreManager.getInstance().getSelectedStore(), true });
            } else {
                // All twelve URLs present: fetch the cart summary directly; CART_SUMMARY_LOADED
                // calls buildShareIntent, which closes this progress dialog. The error count is
                // not reset on this path.
                ActivityUtil.showProgressDialog(getActivity());
                CartManager.getInstance().fetchCartSummary(new Object[] { true });
            }

            // The page view and screen event are logged on every resume inside
            // S2GFeaturedActivity, whichever branch ran.
            Logger.getInstance().logPageView("/mcom/");

            // Double-brace initialization: an anonymous HashMap subclass filled in its instance
            // initializer.
            Logger.getInstance().logEventMap(new HashMap<String, Object>() {
                {
                    put(Logger.s2g_Analytics, Logger.s2g_Analytics_Shopping_Area_Name);
                    put("Action", "Screen Impressed");
                    put("whaleScreenName", "Side-Nav-Menu");
                    put("Screen Name", "Shopping Menu");
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering on every pause means broadcasts sent while the fragment is paused are not
        // handled here; onResume registers both receivers again.
        hasNoSelectedStore();
    }

    @Override
    public void onClick(View v) {
        // The category is assigned before the inherited handler runs, on every click.
        gaCategory = "Slideout Navigation";
        super.onClick(v);

        if (v.getId() == R.id.slide_home_btn_scan) {
            // Request code 0 matches the check in onActivityResult, so the scanned barcode comes
            // back there.
            scanCallback.onScanRequested(0);
            ((BaseActivity) getActivity()).logCategoryMenuGAEvent("Slideout Navigation", "Scan (Mcomm)", "");
        } else if (v.getId() == R.id.slide_home_row_search_btn) {
            // Opens product search with slide-in-right and slide-out-left animations and logs the
            // search event.
            ActivityUtil.launchActivityWithTransitionFlag(getActivity(), ProductSearch.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
            ((BaseActivity) getActivity()).logCategoryMenuGAEvent("Slideout Navigation", "Search Products", "");
        }
    }


    /**
     * Creates and registers the broadcast receivers.
     */
    private void shouldShowS2GAlert() {
        // Init broadcast receiver for loaded data.
        if (cartReceiver == null) {
            // Created once and reused on every resume. This receiver is registered under four
            // filters and tells them apart by action.
            cartReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Maps each success action to the next step: entry points loaded starts the
                    // cart summary fetch, cart summary loaded refreshes the label, and a loaded
                    // product opens the details screen.
                    if (intent.getAction().equals(BusinessConstants.ENTRY_POINTS_LOADED)) {
                        shareApp();
                    } else if (intent.getAction().equals(BusinessConstants.CART_SUMMARY_LOADED)) {
                        buildShareIntent();
                    } else if (intent.getAction().equals(BusinessConstants.PRODUCT_SKU_LOADED)) {
                        openReceipts();
                    } else if (intent.getAction().equals(BusinessConstants.AUTHORIZATION_SUCCEEDED)) {
                        // The delegate method is reused for the broadcast, with a true flag that
                        // onTokenPosted does not read.
                        onTokenPosted(true);
                    }
                }
            };
        }

        // Init broadcast receiver for alerts
        if (alertReceiver == null) {
            alertReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // All three error handlers close the progress dialog before deciding whether
                    // to show an alert.
                    if (intent.getAction().equals(BusinessConstants.ENTRY_POINTS_ERROR)) {
                        showErrorDialog(intent);
                    } else if (intent.getAction().equals(BusinessConstants.CART_SUMMARY_ERROR)) {
                        showCartSummaryError(intent);
                    } else if (intent.getAction().equals(BusinessConstants.PRODUCT_SKU_ERROR)) {
                        showProductLookupError(intent);
                    }
                }
            };
        }

        // Init intent filters.
        if (cartRefreshFilter == null) {
            // The six filters are created once and kept in fields; the AUTHORIZATION_SUCCEEDED
            // filter is instead built fresh on each registration.
            cartRefreshFilter = new IntentFilter(BusinessConstants.ENTRY_POINTS_LOADED);
        }
        if (errorFilter == null) {
            errorFilter = new IntentFilter(BusinessConstants.ENTRY_POINTS_ERROR);
        }
        if (cartEventFilter == null) {
            cartEventFilter = new IntentFilter(BusinessConstants.CART_SUMMARY_LOADED);
        }
        if (cartSummaryErrorFilter == null) {
            cartSummaryErrorFilter = new IntentFilter(BusinessConstants.CART_SUMMARY_ERROR);
        }
        if (productDetailsFilter == null) {
            productDetailsFilter = new IntentFilter(BusinessConstants.PRODUCT_SKU_LOADED);
        }
        if(scanErrorFilter == null){
            scanErrorFilter = new IntentFilter(BusinessConstants.PRODUCT_SKU_ERROR);
        }

        // Register the receivers.
        getActivity().registerReceiver(cartReceiver, cartRefreshFilter);
        // The same receiver objects are registered again on each resume, which relies on onPause
        // having unregistered them.
        getActivity().registerReceiver(cartReceiver, cartEventFilter);
        getActivity().registerReceiver(cartReceiver, productDetailsFilter);
        getActivity().registerReceiver(cartReceiver, new IntentFilter(BusinessConstants.AUTHORIZATION_SUCCEEDED));
        getActivity().registerReceiver(alertReceiver, errorFilter);
        getActivity().registerReceiver(alertReceiver, cartSummaryErrorFilter);
        getActivity().registerReceiver(alertReceiver, scanErrorFilter);
    }

    /**
     * Unregister broadcast receivers.
     */

    private void hasNoSelectedStore() {
        // Pairs with the registrations in shouldShowS2GAlert; ActivityUtil performs the
        // unregistering for each receiver.
        ActivityUtil.unregisterReceiver(getActivity(), cartReceiver);
        ActivityUtil.unregisterReceiver(getActivity(), alertReceiver);
    }

    /**
     * Inits the menu items.
     */
    private void needsStoreSelection() {

        // menuItems is replaced with a new list, so a rebuilt view starts empty before
        // loadMenuItems runs.
        menuItems = new ArrayList<GenericMenuItem>();

        ArrayList<GenericMenuItemConfiguration> configs = new ArrayList<GenericMenuItemConfiguration>();
        // Eleven configurations, one per menu entry, each with a key string, title, icon, tint and
        // the MenuEnum that onCreateView checks to special-case the MAIN_MENU and CART rows.
        configs.add(new GenericMenuItemConfiguration("S2G_P2GPosition", getString(R.string.panelView_main_menu_text), R.drawable.brandable_navigation_back_arrow, R.color.branded_drawer_s2g_icon,
                MenuEnum.MAIN_MENU));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelCartPosition", getString(R.string.panelView_cart_text), R.drawable.generic_nav_cart_icon, R.color.branded_drawer_s2g_icon,
                MenuEnum.CART));
        // The scan entry is the only one given a null title.
        configs.add(new GenericMenuItemConfiguration("S2G_PanelScanPosition", null, R.drawable.brandable_scan_button_selector, R.color.branded_drawer_s2g_icon,
                MenuEnum.SCAN_AND_SEARCH_BUTTON));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelPastPurchasesPosition", getString(R.string.panelView_pastPurchases_text), R.drawable.brandable_icon_slider_past_purchases,
                R.color.branded_drawer_s2g_icon, MenuEnum.PAST_PURCHASES));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelCircularsPosition", getString(R.string.panelView_browseSpecials_text), R.drawable.brandable_icon_slider_browse_specials,
                R.color.branded_drawer_s2g_icon, MenuEnum.BROWSE_SPECIALS));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelMyListsPosition", getString(R.string.panelView_myLists_text), R.drawable.brandable_icon_slider_my_lists,
                R.color.branded_drawer_s2g_icon, MenuEnum.MY_LISTS));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelBrowseCategoriesPosition", getString(R.string.panelView_browseCategories_text), R.drawable.brandable_icon_slider_browse_categories,
                R.color.branded_drawer_s2g_icon, MenuEnum.BROWSE_CATEGORIES));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelCantFindItPosition", getString(R.string.panelView_cantFindIt_text), R.drawable.brandable_icon_slider_cant_find_it,
                R.color.branded_drawer_s2g_icon, MenuEnum.CANT_FIND_IT));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelManageOrdersPosition", getString(R.string.panelView_manageOrders_text), R.drawable.brandable_icon_slider_manage_orders,
                R.color.branded_drawer_s2g_icon, MenuEnum.ORDERS));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelStoreLocatorPosition", getString(R.string.homeScreen_locator_text), R.drawable.brandable_icon_slider_s2g_store_locator,
                R.color.branded_drawer_s2g_icon, MenuEnum.LOCATOR_ITEM));
        configs.add(new GenericMenuItemConfiguration("S2G_PanelHomePosition", getString(R.string.panelView_featured_text), R.drawable.brandable_icon_slider_s2g_featured, R.color.branded_drawer_s2g_icon,
                MenuEnum.S2G_HOME_ITEM));

        loadMenuItems(configs);
    }

    /**
     * Shows progress and fetches the cart summary.
     */
    final void shareApp() {
        // Runs on ENTRY_POINTS_LOADED; with the entry points in place the chain moves on to the
        // cart summary, whose result returns as CART_SUMMARY_LOADED or CART_SUMMARY_ERROR.
        ActivityUtil.showProgressDialog(getActivity());
        CartManager.getInstance().fetchCartSummary(new Object[] { true });
    }

    /**
     * Displays message for entry points error.
     *
     * @param intent
     *            The intent containing the error message
     */
    private void showErrorDialog(Intent intent) {
        // Closes the progress dialog from the entry point request before the alert appears.
        ActivityUtil.dismissDialog(getActivity());

        // display error
        ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");
        // Falls back to the entry points string when the broadcast carries no message.
        if (message == null) {
            message = new ErrorMessage();
            message.setMessage(getString(R.string.message_entryPoints));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so OK is the only way out, and it leaves the shopping area for
        // HomeActivity.
        builder.setMessage(message.getMessage()).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Reseting shop to grow flag
                        Editor editor = DataUtils.getAppPreferences().edit();
                        editor.putBoolean("OnShop2Grow", false);
                        editor.apply();
                        // Stops the refresh timer that buildShareIntent restarts after each loaded
                        // summary.
                        CartManager.getInstance().cancelRefreshTimer();
                        ActivityUtil.launchActivityWithTransitionFlag(getActivity(), HomeActivity.class, true, R.anim.slide_in_right,
                                R.anim.slide_out_left, true);
                    }
                });

        showDialog(builder);
    }

    /**
     * Updates the cart label and restarts the cart refresh timer.
     */
    final void buildShareIntent() {
        // Runs on CART_SUMMARY_LOADED: writes the new count into the cart label, restarts the
        // refresh timer and closes the progress dialog.
        openPharmacy();
        CartManager.getInstance().restartRefreshTimer();
        ActivityUtil.dismissDialog(getActivity());
    }

    /**
     * Displays message for cart summary error.
     *
     * @param intent
     *            The intent containing the error message.
     */
    private void showCartSummaryError(Intent intent) {

        // Bundle.getBoolean yields false for a missing key, so the alert appears only when the
        // sender sets this extra to true.
        boolean counterReached = intent.getExtras().getBoolean("cartSummaryErrorCounter");

        ActivityUtil.dismissDialog(getActivity());
        // Below the limit the error stays silent: the progress dialog closes and the cart label
        // keeps its previous text.
        if (counterReached) {
            // display error
            ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");
            if (message == null) {
                message = new ErrorMessage();
                message.setMessage(getString(R.string.message_cartSummaryError));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message.getMessage()).setCancelable(false)
                    .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // OK retries the same fetch, so its result comes back again as a
                            // loaded or error broadcast.
                            ActivityUtil.showProgressDialog(getActivity());
                            CartManager.getInstance().fetchCartSummary(new Object[] { true });
                        }
                    });
            showDialog(builder);
        }
    }

    /**
     * Capture the result of the scanning activity.
     *
     * @param requestCode
     *            The request code.
     * @param resultCode
     *            The result.
     * @param imageReturnedIntent
     *            The data return through the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only request code 0 with RESULT_OK is handled; a canceled scan does nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String sku = imageReturnedIntent.getStringExtra("barcode");

            if (!DataUtils.isBlank(sku)) {
                // The barcode goes before the query string when the template carries an isMember
                // parameter, and is appended otherwise. Example: a stripped URL ending in
                // /item/?isMember=true with barcode 012345 becomes /item/012345?isMember=true,
                // while one ending in /item/ becomes /item/012345.
                String skuUrl = DataUtils.stripBracketed(DataUtils.getServiceUrl("product.sku"));

                if (skuUrl.contains("?isMember")) {
                    skuUrl = skuUrl.substring(0, skuUrl.indexOf("?")) + sku
                            + skuUrl.substring(skuUrl.indexOf("?"), skuUrl.length());
                } else {
                    skuUrl = skuUrl + sku;
                }

                // The full URL, not the raw barcode, is what fetchProduct stores in pendingSku.
                fetchProduct(skuUrl);
            } else {
                // A blank barcode shows the invalid SKU alert, whose OK button has no listener and
                // only closes it.
                AlertDialog.Builder invalidBuilder = new AlertDialog.Builder(getActivity());
                invalidBuilder.setMessage(getString(R.string.message_invalidSKU)).setCancelable(false)
                        .setPositiveButton(getString(R.string.alert_ok), null);
                showDialog(invalidBuilder);
            }
        }
    }

    /**
     * Fetch a product using a sku.
     *
     * @param sku
     *            The product's sku lookup.
     */
    private void fetchProduct(String sku) {
        // Kept so the lookup can be retried after an error.
        pendingSku = sku;
        // The result returns as PRODUCT_SKU_LOADED, which opens the details screen, or
        // PRODUCT_SKU_ERROR, which shows a lookup alert.
        ActivityUtil.showProgressDialog(getActivity());
        // The retry button in showProductLookupError repeats these three arguments with
        // pendingSku. Keep it in step with this call.
        ProductManager.getInstance().loadCategoryProducts(new Object[] { sku, "application/vnd.sampleshop.grocery-item+json", true });
    }

    /**
     * Show dialog.
     *
     * @param builder
     *            AlertDialog builder.
     */
    private void showDialog(AlertDialog.Builder builder) {
        // While an alert is visible a new builder is dropped, not queued, so only the first of
        // several errors is seen.
        if (!alertDialog.isShowing()) {
            // The field now holds the visible alert, so the next call's isShowing check tests it.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Runs on PRODUCT_SKU_LOADED: closes the lookup progress dialog and opens
     * ProductDetailsFragmentActivity with ActivityContent set to ProductDetailsBySku.
     */
    final void openReceipts() {
        Bundle contextDetails = new Bundle();
        contextDetails.putString("ActivityContent", "ProductDetailsBySku");

        ActivityUtil.dismissDialog(getActivity());
        ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), ProductDetailsFragmentActivity.class, false, contextDetails, R.anim.slide_in_right,
                R.anim.slide_out_left, true);
    }

    /**
     * Runs on PRODUCT_SKU_ERROR and picks the dialog by the Error code extra: 404 means no match,
     * and any other value, including a missing code read as -1, is treated as a connection failure
     * with a retry.
     */
    final void showProductLookupError(Intent intent) {

        int error = intent.getIntExtra("Error code", -1);

        // display error
        ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");

        ActivityUtil.dismissDialog(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        // In the no-match dialog, Cancel is the positive button and scan-other the negative one;
        // scanning again uses request code 0 like the menu scan button.
        if (error == 404) {
            if (message == null) {
                message = new ErrorMessage();
                message.setMessage(getString(R.string.mcSearchController_noMatchAlert_message));
            }

            builder.setMessage(message.getMessage()).setTitle(getString(R.string.mcSearchController_noMatchAlert_title))
                    .setPositiveButton(getString(R.string.alert_cancel), null)
                    .setNegativeButton(getString(R.string.mcSearchController_noMatchAlert_scanOtherButton_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            scanCallback.onScanRequested(0);
                        }
                    });

        } else {
            if (message == null) {
                message = new ErrorMessage();
                message.setMessage(getString(R.string.message_genericConnectionError));
            }

            // Retry repeats the lookup with pendingSku, the URL stored by the last fetchProduct
            // call, and shows progress again.
            builder.setMessage(message.getMessage()).setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityUtil.showProgressDialog(getActivity());
                    ProductManager.getInstance().loadCategoryProducts(new Object[] { pendingSku, "application/vnd.sampleshop.grocery-item+json", true });
                }
            }).setNegativeButton(getString(R.string.alert_cancel), null);
        }

        showDialog(builder);
    }

    /**
     * Appends the cart summary value to the cart menu label.
     */
    private void openPharmacy() {
        // Cart, summary and item count are each checked before use; if any is missing or the count
        // is blank, cartTextView keeps its current text.
        if (CartManager.getInstance().getCart() != null) {
            if (CartManager.getInstance().getCart().getSummary() != null) {
                if (!DataUtils.isBlank(CartManager.getInstance().getCart().getSummary().getItemCount())) {
                    // Example: an item count of 4 gives the cart label text, two spaces, then 4.
                    cartTextView.setText(getString(R.string.panelView_cart_text) + "  " + CartManager.getInstance().getCart().getSummary().getItemCount());
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTokenPosted(Boolean isSuccess) {
        // isSuccess is not read; the next step is chosen by the same twelve service URL checks
        // that onResume uses.
        if (DataUtils.isBlank(DataUtils.getServiceUrl("categories")) || DataUtils.isBlank(DataUtils.getServiceUrl("categories.special"))
                || DataUtils.isBlank(DataUtils.getServiceUrl("products.search")) || DataUtils.isBlank(DataUtils.getServiceUrl("product.sku"))
                || DataUtils.isBlank(DataUtils.getServiceUrl("products.suggest")) || DataUtils.isBlank(DataUtils.getServiceUrl("cart"))
                || DataUtils.isBlank(DataUtils.getServiceUrl("cart.merge")) || DataUtils.isBlank(DataUtils.getServiceUrl("list.past-purchases"))
                || DataUtils.isBlank(DataUtils.getServiceUrl("list.lists")) || DataUtils.isBlank(DataUtils.getServiceUrl("orders"))
                || DataUtils.isBlank(DataUtils.getServiceUrl("checkout")) || DataUtils.isBlank(DataUtils.getServiceUrl("fulfillments"))) {
            // A URL is missing, so entry points are loaded, and the chain continues through
            // ENTRY_POINTS_LOADED.
            ActivityUtil.showProgressDialog(getActivity());
            ServicesApiEntryManager.getInstance()
                    .loadServiceEntry(new Object[] { StoreManager.getInstance().getSelectedStore(), Boolean.valueOf(true) });
        } else {
            // The error count goes back to 3 before this fetch, as in onCreateView.
            CartManager.getInstance().setSummaryErrorCount(3);
            ActivityUtil.showProgressDialog(getActivity());
            CartManager.getInstance().fetchCartSummary(new Object[] { true });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTokenPostError(Boolean value, ErrorMessage errorMessage) {
        // Follows the same alert and exit path as showErrorDialog, but the message comes from the
        // delegate argument instead of an intent extra.
        ActivityUtil.dismissDialog(getActivity());

        // display error
        ErrorMessage message = errorMessage;
        if (message == null) {
            message = new ErrorMessage();
            message.setMessage(getString(R.string.message_entryPoints));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message.getMessage()).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Reseting shop to grow flag
                        Editor editor = DataUtils.getAppPreferences().edit();
                        editor.putBoolean("OnShop2Grow", false);
                        editor.apply();
                        CartManager.getInstance().cancelRefreshTimer();
                        ActivityUtil.launchActivityWithTransitionFlag(getActivity(), HomeActivity.class, true, R.anim.slide_in_right,
                                R.anim.slide_out_left, true);
                    }
                });

        showDialog(builder);
    }
}
