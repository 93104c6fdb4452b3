/*
 * Builds a dashboard header with a grid of summary tiles (clipped coupons, savings, shopping list,
 * specials) and a fuel rewards panel. onCreateView inflates the layout, binds views, sizes and
 * orders the tile list from retailer properties, and starts requests for receipts, categories,
 * total savings and fuel rewards, with this fragment as the delegate. Each reply rewrites one tile
 * through updateSummaryItem or fills the rewards panel. Taps on tiles, links and the view-all
 * label log a store-tagged event and an analytics map before navigating.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.FuelReward;
import com.altario.CircularData.p2g.data.MyMixxSummaryItem;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.p2g.callback.FuelRewardsDelegate;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.business.FuelRewardsManager;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.ReceiptTotalSavingsDelegate;
import com.altario.p2g.gui.adapters.MyMixxGridAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.TintUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener and as the delegate for fuel reward, category and savings
 * replies; the category and savings callbacks check isAdded before using resources.
 */
public class MyMixxHeaderFragment extends BaseMenuFragment implements View.OnClickListener, FuelRewardsDelegate, CircularCategoriesDelegate, ReceiptTotalSavingsDelegate {

    /**
     * Read for the user's first name in the welcome text and for the store id used when loading
     * categories; a missing key yields an empty string.
     */
    private final SharedPreferences preferences = DataUtils.getAppPreferences();

    @InjectView(R.id.myMixx_view_program_details_text) TextView viewProgramDetails;
    @InjectView(R.id.summary_rewards_gas_text) TextView summaryRewardsGasText;
    @InjectView(R.id.rewards_total_points_textView) TextView rewardsTotalPoints;
    @InjectView(R.id.rewards_total_points_label_textView) TextView rewardsTotalPointsLabel;
    @InjectView(R.id.rewards_available_textView) TextView rewardsAvailable;
    @InjectView(R.id.rewards_available_label_textView) TextView rewardsAvailableLabel;
    @InjectView(R.id.rewards_expiring_this_month_textView) TextView rewardsExpiringThisMonth;
    @InjectView(R.id.rewards_expiring_this_month_label_textView) TextView rewardsExpiringThisMonthLabel;
    @InjectView(R.id.myMixx_rewards_summary_text) TextView rewardsSummaryInfoTextView;
    @InjectView(R.id.rewards_not_available_layout) LinearLayout rewardsNotAvailable;
    @InjectView(R.id.rewards_points_layout) LinearLayout rewardsPointsLayout;
    @InjectView(R.id.summary_rewards_gas_layout) LinearLayout summaryRewardsGasLayout;
    @InjectView(R.id.view_program_details_layout)  LinearLayout viewProgramDetailsLayout;
    @InjectView(R.id.my_summary_rewards_layout)  RelativeLayout mySummaryRewardsLayout;
    @InjectView(R.id.rewards_loading_spinner) ProgressBar rewardsLoadingSpinner;
    /**
     * The adapter and the update methods share summaryItems, so a tile changes by mutating its
     * list entry in place and then notifying the adapter.
     */
    MyMixxGridAdapter gridAdapter;
    /**
     * Filled once in onCreateView with MyMixxItemsNumber entries; every later update addresses it
     * by a configured position, which must be below that count or get throws
     * IndexOutOfBoundsException.
     */
    List<MyMixxSummaryItem> summaryItems;
    private GridView gridView;
    public ProgressBar couponsLoadingProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.p2g_my_mixx_header, container, false);
        // Binding must come before anything below touches the @InjectView fields, starting with
        // mySummaryRewardsLayout in the flag check.
        ButterKnife.inject(this, v);

        gridView = (GridView)v.findViewById(R.id.gridView);

        TextView welcomeMessageView = (TextView) v.findViewById(R.id.myMixx_welcomeMessage_textView);
        TextView viewAllMessageView = (TextView) v.findViewById(R.id.myMixx_viewAll_textView);
        // With SummaryRewardsEnabled off, the whole rewards block is hidden, though the fuel
        // rewards request at the end still runs.
        if (!ConfigurationManager.getInstance().isAppFlagSet("SummaryRewardsEnabled")) {
            mySummaryRewardsLayout.setVisibility(View.GONE);
        }

        summaryItems = new ArrayList<MyMixxSummaryItem>();


        couponsLoadingProgress = (ProgressBar)v.findViewById(R.id.coupons_loading_progress);
        // The bound is re-read and parsed on each pass; a missing or non-numeric MyMixxItemsNumber
        // makes parseInt throw, so the view is never created. A value of 4 builds tiles 0 to 3.
        for(int i = 0; i < Integer.parseInt(ConfigurationManager.getInstance().getRetailerProperty("MyMixxItemsNumber")); i++) {

            MyMixxSummaryItem item = new MyMixxSummaryItem();

            // Positions are tested in this order, so if two properties share an index the earlier
            // branch wins (clipped coupons, then savings, shopping list, specials); an index
            // matching none stays a bare item with nothing set. With positions 0, 1, 2, 3, tile 2
            // becomes the shopping list.
            if (i == Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxClippedCouponsPosition"))) {
                item.setMenuType(MenuEnum.CLIPPED_COUPONS);
                item.setTileId(R.id.myMixx_clippedCoupons_tile);
            } else if (i ==  Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxSavingsPosition"))) {
                item.setMenuType(MenuEnum.RECEIPT_ITEM);
                item.setTileId(R.id.myMixx_totalSavings_tile);
            } else if (i ==  Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxShoppingListPosition"))) {
                item.setMenuType(MenuEnum.SHOPPING_LIST_ITEM);
                item.setTileId(R.id.myMixx_shoppingList_tile);
            } else if (i ==  Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxSpecialsPosition"))) {
                    item.setMenuType(MenuEnum.SPECIAL_ITEM);
                    item.setTileId(R.id.myMixx_circular_tile);
            }
            // Adding at index i is the same as appending, since the list holds exactly i items at
            // this point.
            summaryItems.add(i, item);
        }


        gridAdapter = new MyMixxGridAdapter(getActivity(), summaryItems);
        gridView.setAdapter(gridAdapter);

        // load menu for clicks on grid items

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // log event for analytics
                logEvent(LoggerEventId.SUMMART_CONTAINER_SELECTED);

                // The tapped tile's title is the analytics label; if that title is blank,
                // logAnalyticsEvent substitutes the store id.
                logAnalyticsEvent("summary container selected", summaryItems.get(position).getTitle());
                // Navigation uses the tile's current menu type, which callbacks may have replaced;
                // for example, the specials tile switches from SPECIAL_ITEM to
                // CIRCULAR_PAGE_VIEW_ITEM.
                MyMixxHeaderFragment.this.openMenuItem(summaryItems.get(position).getMenuType());
            }
        });

        // Hides the rewards info link and the gas locator row when their URL properties are not
        // set; it needs the injected views bound above.
        openReceipts();

        // Both icons come tinted and sized from getIconDrawable, and only the left slot of each
        // text view is filled.
        rewardsSummaryInfoTextView.setCompoundDrawables(getIconDrawable(R.drawable.ic_action_gas_station), null, null, null);
        summaryRewardsGasText.setCompoundDrawables(getIconDrawable(R.drawable.brandable_icon_home_fuel_storelocator), null, null, null);


        viewProgramDetails.setOnClickListener(this);
        summaryRewardsGasText.setOnClickListener(this);
        viewAllMessageView.setOnClickListener(this);

        // The saved first name is put into the welcome string and the result is parsed as HTML, so
        // the resource text may carry markup; an unset name leaves that slot empty.
        welcomeMessageView.setText(Html.fromHtml(String.format(getString(R.string.mymixx_welcome_text), preferences.getString("UserFirstName", ""))));

        ReceiptsManager.getInstance().loadReceipts();

        // Starts the category load and the total-savings request, whose replies fill the specials
        // and savings tiles.
        shareApp();

        // The reply goes to onRewardsReceived or onRewardsUnavailable, and each of them hides the
        // loading spinner.
        FuelRewardsManager.getInstance().fetchFuelRewards(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shopping-list tile on every resume, so a count changed on another screen
        // shows when the user returns; by then onCreateView has built summaryItems and gridView.
        updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxShoppingListPosition")),
                String.valueOf(
                        ShoppingListManager.getInstance().getItemCount()), R.drawable.brandable_icon_main_shopping_list,
                getString(R.string.mymixx_items_shopping_list_text),
                MenuEnum.SHOPPING_LIST_ITEM);
    }

    private void shareApp() {

        // Categories are requested for the store id saved in preferences, or for "" when none was
        // saved.
        SpecialsListManager.getInstance().loadCategories(this, preferences.getString("StoreId", ""));

        // Each facet takes the first entry of its resource array as label, and both end up
        // selected; the two facets and a fixed media type describe the savings-summary request.
        Facet sortFacet = new Facet();

        Resources resources = getResources();
        String[] sortValues = resources.getStringArray(R.array.p2g_sort_criteria_values_array);
        sortFacet.setLabel(sortValues[0]);

        Facet statusFacet = new Facet();
        sortFacet.setSelected(true);

        String[] statusValues = resources.getStringArray(R.array.p2g_filter_criteria_values_array);
        statusFacet.setLabel(statusValues[0]);
        statusFacet.setSelected(true);

        ReceiptsManager.getInstance().fetchTotalSavings(this, sortFacet, statusFacet, "application/vnd.altario.receipts-summary-old+json");
    }

    @Override
    public void onCategoriesRetrieved() {

        // The isAdded guard protects getString, because a reply may arrive after the fragment is
        // detached.
        if (this.isAdded()) {
            int specPosition = Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxSpecialsPosition"));
            // Replaces the SPECIAL_ITEM type set in onCreateView with CIRCULAR_PAGE_VIEW_ITEM, so
            // a later tap opens that menu entry; the summary is the manager's item count as text.
            updateSummaryItem(specPosition, String.valueOf(SpecialsListManager.getInstance().getItemCount()), R.drawable.brandable_icon_main_weekly_ad, getString(R.string.mymixx_items_specials_text), MenuEnum.CIRCULAR_PAGE_VIEW_ITEM);
        }
    }

    @Override
    public void onCategoriesError(ErrorMessage error) {
        if (this.isAdded()) {
            int specPosition = Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxSpecialsPosition"));
            // On failure the tile shows the literal "Error code" and the general specials title
            // instead of a count.
            updateSummaryItem(specPosition, "Error code", R.drawable.brandable_icon_main_weekly_ad, getString(R.string.homeScreen_specials_text), MenuEnum.CIRCULAR_PAGE_VIEW_ITEM);
        }
    }

    @Override
    public void onTotalSavingsRetrieved(String total) {
        if (this.isAdded()) {
            int receiptsPosition = Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxSavingsPosition"));
            // The amount shown is the total held by ReceiptsManager; the title is read through the
            // activity's resources.
            updateSummaryItem(receiptsPosition, ReceiptsManager.getInstance().getTotalSavings(), R.drawable.brandable_icon_main_receipts, this.getActivity().getResources().getString(R.string.mymixx_items_savings_text),
                    MenuEnum.RECEIPT_ITEM);
        }
    }

    @Override
    public void needsStoreSelection() {

        if (this.isAdded()) {
            int receiptsPosition = Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxSavingsPosition"));
            // The same savings tile is marked "Error code" and given the receipts title when a
            // store selection is needed.
            updateSummaryItem(receiptsPosition, "Error code", R.drawable.brandable_icon_main_receipts, this.getActivity().getResources().getString(R.string.homeScreen_receipts_text),
                    MenuEnum.RECEIPT_ITEM);
        }
    }

    @Override
    public void onClick(View v) {

        // Switching on view id works because only the three views registered in onCreateView send
        // clicks here.
        switch (v.getId()) {
            case R.id.myMixx_view_program_details_text:
                // log event for analytics

                logEvent(LoggerEventId.SUMMARY_REWARDS_INFO_LINK_SELECTED);
                logAnalyticsEvent("rewards info link selected", null);

                // The flag chooses between opening BrowserActivity, told which page to show by the
                // BrowserEnum under "browser.Page", and passing the configured
                // SummaryRewardsInfoUrl to ActivityUtil.viewUrl.
                if (ConfigurationManager.getInstance().isAppFlagSet("SummaryRewardsInfoWebView")) {
                    Bundle bundleMyInfo = new Bundle();
                    bundleMyInfo.putSerializable("browser.Page", BrowserEnum.VIEW_PROGRAM_DETAILS);
                    ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, bundleMyInfo, R.anim.slide_in_right, R.anim.slide_out_left, true);
                } else {
                    ActivityUtil.viewUrl(getActivity(), ConfigurationManager.getInstance().getAppProperty("SummaryRewardsInfoUrl"));
                }
                break;
            case R.id.summary_rewards_gas_text:

                // log event for analytics
                logEvent(LoggerEventId.SUMMARY_REWARDS_GAS_STATION_LOCATOR_SELECTED);
                logAnalyticsEvent("rewards gas station locator selected", null);

                // The gas station locator makes the same choice, using its own flag, page value
                // and URL property.
                if (ConfigurationManager.getInstance().isAppFlagSet("SummaryRewardsGasWebView")) {
                    Bundle bundleGas = new Bundle();
                    bundleGas.putSerializable("browser.Page", BrowserEnum.SUMMARY_REWARDS_GAS_URL);
                    ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, bundleGas, R.anim.slide_in_right, R.anim.slide_out_left, true);
                } else {
                    ActivityUtil.viewUrl(getActivity(), ConfigurationManager.getInstance().getAppProperty("SummaryRewardsGasUrl"));
                }
                break;
            case R.id.myMixx_viewAll_textView:
                logEvent(LoggerEventId.SUMMARY_RECOMMENDED_VIEW_ALL_SELECTED);
                logAnalyticsEvent("summary recommended view all selected", null);
                // Opens the coupon listing with the same slide-in transition the browser pages
                // use.
                ActivityUtil.launchActivityWithTransitionFlag(getActivity(), CouponListingActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
                break;
            default:
                break;
        }
    }

    /**
     * Mutates the tile in place and then refreshes the grid; position must be a valid index into
     * summaryItems, and setColumns receives that same position.
     */
    public void updateSummaryItem(int position, String message, int iconId, String title, MenuEnum menuType) {

        MyMixxSummaryItem item = summaryItems.get(position);
        item.setSummary(message);
        item.setIconId(iconId);
        item.setColumns(position);
        item.setTitle(title);
        item.setMenuType(menuType);
        // Posting the refresh to the grid's message queue runs notifyDataSetChanged on the UI
        // thread after the current work, so delegate callbacks can call this method.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRewardsReceived(FuelReward fuelReward) {
        // Swaps the spinner for the points panel and copies the three values and their labels
        // straight from the reward; the injected views must still be bound.
        rewardsLoadingSpinner.setVisibility(View.GONE);
        rewardsPointsLayout.setVisibility(View.VISIBLE);
        rewardsTotalPoints.setText(fuelReward.getTotalPoints());
        rewardsTotalPointsLabel.setText(fuelReward.getTotalPointsLabel());
        rewardsAvailable.setText(fuelReward.getAvailable());
        rewardsAvailableLabel.setText(fuelReward.getAvailableLabel());
        rewardsExpiringThisMonth.setText(fuelReward.getExpiringThisMonth());
        rewardsExpiringThisMonthLabel.setText(fuelReward.getExpiringThisMonthLabel());
    }

    @Override
    public void onRewardsUnavailable() {
        // Leaves the points panel hidden and shows the not-available message instead.
        rewardsLoadingSpinner.setVisibility(View.GONE);
        rewardsNotAvailable.setVisibility(View.VISIBLE);
    }

    private void logEvent(LoggerEventId eventId) {

        String shareText = this.buildShareIntent();
        // With selected store 42 the envelope is "<StoreId>42</StoreId>"; with no selected store
        // it is "<StoreId></StoreId>".
        String envelope = "<StoreId>" + shareText + "</StoreId>";

        Logger.getInstance().logInfo(eventId, envelope);
    }

    private void logAnalyticsEvent(String action, String label) {

        // The category is always "dashboard"; only the action and label vary per call.
        Map<String,Object> dataMap = new HashMap<String, Object>();
        dataMap.put("KeyEventCategory", "dashboard");
        dataMap.put("KeyEventAction", action);

        // A blank label, such as the null that every onClick case passes, is replaced by the
        // selected store id.
        if (DataUtils.isBlank(label)) {
            // Fall back to the selected store id
            dataMap.put("KeyEventLabel", buildShareIntent());
        } else {

            dataMap.put("KeyEventLabel", label);
        }
        Logger.getInstance().logAnalytics(dataMap);
    }

    private String buildShareIntent() {

        // Yields the selected store's id, or "" when no store is selected.
        String shareText = StoreManager.getInstance().getSelectedStore() != null ? StoreManager.getInstance().getSelectedStore().getStoreId() : "";
        return shareText;
    }

    private void openReceipts() {

        if (!ConfigurationManager.getInstance().isAppPropertySet("SummaryRewardsInfoUrl")) {
            viewProgramDetails.setVisibility(View.GONE);
        }

        if (!ConfigurationManager.getInstance().isAppPropertySet("SummaryRewardsGasUrl")) {
            summaryRewardsGasLayout.setVisibility(View.GONE);
        }
    }

    private Drawable getIconDrawable(int resID) {

        // Loads the drawable against the current theme, then tints it with the branded quick-menu
        // colour.
        Drawable myDrawable = ResourcesCompat.getDrawable(getContext().getResources(), resID, getContext().getTheme());
        Drawable mutableDrawable = TintUtils.tint(myDrawable, ContextCompat.getColor(getContext(), R.color.branded_quick_menu_icon));
        // Bounds equal to the intrinsic size are required because setCompoundDrawables draws each
        // drawable with the bounds already set on it.
        mutableDrawable.setBounds(0, 0, mutableDrawable.getIntrinsicWidth(), mutableDrawable.getIntrinsicHeight());

        return mutableDrawable;
    }
}
