/*
 * Shows the circular specials of one category as a list and lets the shopper add items to the cart
 * or open an item's details. The category comes from SpecialsListManager, and loadSpecials asks
 * that manager to load items with this activity as the CircularItemsDelegate. The answer arrives
 * in onItemsRetrieved or onItemsError. The items field is the list the adapter renders: retrieved
 * items are appended to it and banner ad layouts are inserted among them, so it holds mixed
 * element types. Tapping the title bar's navigation layout moves to the next category, disables
 * that layout and reloads, and both callbacks re-enable it.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.InlineAdsManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.p2g.gui.adapters.CircularItemArrayAdapter;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpecialsActivity extends P2GSlideMainActivity implements AppEventListener, CircularItemsDelegate, ProductRowDelegate
{
    ListView specialsList;
    private TextView noItemsLabel;
    private Category category;
    /**
     * Set only by setupTitleBar, so it stays null until a title has been shown; every use checks
     * for null first.
     */
    private LinearLayout navigationLayout;
    private CircularItemArrayAdapter listAdapter;
    /**
     * Add button last tapped in a row; onResume clicks it again after SignInManager reports a
     * sign-in, replaying that add.
     */
    private Button pendingAddButton;
    /**
     * Backing list shared with listAdapter, so changes appear only after notifyDataSetChanged;
     * holds the manager's CircularItem rows plus, when inline ads are enabled, LinearLayout ad
     * views at the ad positions.
     */
    private List items;
    private AdViewHelper adViewHelper;
    /**
     * Time of the latest onResume in epoch milliseconds; every inline ad built afterwards carries
     * it as its AdParams timestamp.
     */
    private long resumeTimeMillis;

    @Override
    protected void onCreate(Bundle onSavedInstance)
    {
        super.onCreate(onSavedInstance);

        items = new ArrayList<>();
        adViewHelper = new AdViewHelper();
        noItemsLabel = (TextView) this.findViewById(R.id.specials_screen_no_items_label);
        specialsList = (ListView) this.findViewById(R.id.specials_list);
        specialsList.setItemsCanFocus(true);
        // The adapter keeps a reference to items, and this activity, as ProductRowDelegate,
        // receives the row button and action callbacks.
        listAdapter = new CircularItemArrayAdapter(this, items, this);
        specialsList.setAdapter(listAdapter);

        // A single fixed banner is loaded only when inline ads are off; otherwise ads go into the
        // list through addInlineAds.
        if (!InlineAdsManager.getInstance().isEnabled()) {
            loadAd(2, R.id.specials_screen_ad_linear_layout);
        }

        //initialize the category
        category = SpecialsListManager.getInstance().getCategory();
        if (category != null && category.getName() != null) {
            setupTitleBar(category.getName());
        }

        // The progress dialog stays up until onItemsRetrieved dismisses it.
        ActivityUtil.showProgressDialog(this);
        loadSpecials();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (category != null) {
            TuneLogger.trackContentView("Circular Listing", new String[] { category.getName() });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeMillis = Calendar.getInstance().getTimeInMillis();
        if(category!=null){
            Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD,"<Name>"+ (SpecialsActivity.class.getSimpleName())+"</Name>");
            // The sign-in flag is reset here, so the pending add click is replayed only once per
            // sign-in.
            if (SignInManager.getInstance().isSignedIn()) {
                SignInManager.getInstance().setSignedIn(false);
                if(pendingAddButton!=null){
                    pendingAddButton.performClick();
                }
            }
            // Redraws the rows on return to the screen, but only when the manager already holds
            // items.
            if(!SpecialsListManager.getInstance().getItems().isEmpty()){
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAppEvent(String name, String info) {
        // Ad app events are handed to AdViewHelper as ad clicks, with the event info as the
        // payload.
        adViewHelper.handleAdClick(this, info);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        int viewId = view.getId();
        // Switching category loads the new one and stores it in the manager. The navigation layout
        // stays disabled until a load callback re-enables it. The shared list is emptied because
        // addManagerItems appends rather than replaces.
        if (viewId == R.id.title_bar_navigation_layout) {
            category = SpecialsListManager.getInstance().getNextCategory();
            ActivityUtil.showProgressDialog(this);
            loadSpecials();
            view.setEnabled(false);
            SpecialsListManager.getInstance().setCategory(category);
            clearItems();
        }
    }

    @Override
    protected int getContentLayoutResId()
    {
        return R.layout.p2g_specials_screen;
    }

    @Override

    public String getMessage() {
        Resources res = this.getResources();
        return res.getString(R.string.signInAlert_shoppingListItem);
    }

    @Override
    public void
    onItemsRetrieved()
    {
        // With no category name (a category notification), the first item's category id and name
        // are adopted before the title is set.
        if (!SpecialsListManager.getInstance().getItems().isEmpty()) {
            if (DataUtils.isBlank(category.getName())) {
                // Relies on category being non-null, which holds because loadSpecials starts a
                // load only when it is set.
                category.setCategoryId(((CircularItem) SpecialsListManager.getInstance().getItems().get(0)).getCategoryId());
                category.setName(((CircularItem) SpecialsListManager.getInstance().getItems().get(0)).getCategoryName());
            }
            setupTitleBar(category.getName());
            specialsList.setVisibility(View.VISIBLE);
            noItemsLabel.setVisibility(View.GONE);

            // The category name, with '&' escaped by DataUtils, fills the {Category} placeholder
            // to form the logged page path.
            final String PAGE_NAME = ("/planning/circular/category/{Category}").replace("{Category}", DataUtils.escapeCharacter(category.getName(), '&'));
            Logger.getInstance().logPageView(PAGE_NAME);

            Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + PAGE_NAME + "</Name><AuthMethod></AuthMethod>");
        } else {
            specialsList.setVisibility(View.GONE);
            noItemsLabel.setVisibility(View.VISIBLE);
        }
        // Runs in both branches; real rows are appended before ads so the ad indexes count those
        // rows.
        addManagerItems();
        addInlineAds();
        listAdapter.notifyDataSetChanged();
        // Posted so it runs after the list lays out the new data; it keeps the first visible row
        // and aligns it flush with the top.
        specialsList.post(new Runnable() {
            @Override
            public void run() {
                specialsList.setSelectionFromTop(specialsList.getFirstVisiblePosition(), 0);
            }
        });
        ActivityUtil.dismissDialog(this);
        if (navigationLayout != null) {
            navigationLayout.setEnabled(true);
        }
    }

    @Override
    public void onItemsError(ErrorMessage error)
    {
        // Codes 204, 400 and 404 get the categories-failed text; every other code, for example
        // 500, gets the connection-error text.
        if ((error.getCode() == 204) || (error.getCode() == 400) || (error.getCode() == 404)) {
            showErrorDialog(getString(R.string.message_getSpecialsCategoriesFailed));
        } else {
            showErrorDialog(getString(R.string.message_connectionErrorShoppingList));
        }
        if (navigationLayout != null) {
            navigationLayout.setEnabled(true);
        }
    }

    @Override
    public void onRowButtonClicked(Button button, final ProductListViewHolder viewHolder, String str, int i, ProductItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.quantityView.animateAddToCart();
            }
        });

        // Kept so onResume can click it again after a sign-in.
        pendingAddButton = button;
        // The add is attributed to the current category's id.
        viewHolder.quantityView.getQuantityHandler().onAddClicked(item, category.getCategoryId(), viewHolder);
        // Casts to CircularItem for the price text, so every row item reaching here must be a
        // CircularItem.
        TuneLogger.trackAddToCart("Circular",
                item.getName(), ((CircularItem)item).getPriceText());
    }

    @Override
    public void onRowImageButtonClicked(ImageButton button, final ProductListViewHolder viewHolder, String position, int i, ProductItem item)
    {
        // Only the plus and minus buttons act; any other image button id is ignored.
        if( button.getId() == R.id.productRow_plus_button )
        {
            viewHolder.quantityView.getQuantityHandler().increaseQuantity(item, viewHolder, false, "Category Listing");
        }
        else if ( button.getId() == R.id.productRow_minus_button )
        {
           viewHolder.quantityView.getQuantityHandler().decreaseQuantity(item, category.getName(), false, null, viewHolder, "Category Listing");
        }
    }

    @Override
    public void onRowListScrolled(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onProductRowAction(int position, String str, ProductItem item) {
        Intent localIntent = new Intent(this, ProductDetailsActivity.class);
        // The details screen gets the product id under the CircularItem canonical class name key,
        // plus the category id, source screen and row position; it is started with request code 1.
        localIntent.putExtra(CircularItem.class.getCanonicalName(), item.getProductId());
        localIntent.putExtra("Category", category.getCategoryId());
        localIntent.putExtra("fromScreen", ProductDetailsEnum.CATEGORY);
        localIntent.putExtra("Position", position);
        startActivityForResult(localIntent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Inserts ad layouts into items in place, starting at the manager's start index and leaving
     * repeatInterval rows between ads. Trace with start 2, interval 3, limit 2 and 10 rows: an ad
     * goes in at 2 (size 11), and the next index is 6. Count 1 is below the limit and 6 < 11, so
     * an ad goes in at 6 (size 12). Count 2 then stops the loop. The body runs before the limit
     * test, so one ad is placed whenever the size check passes; a list shorter than the start
     * index gets none.
     */
    private void addInlineAds() {
        if (InlineAdsManager.getInstance().isEnabled()) {
            int startPosition = InlineAdsManager.getInstance().getStartPosition();
            int repeatInterval = InlineAdsManager.getInstance().getRepeatInterval();
            int limit = InlineAdsManager.getInstance().getLimit();
            int count = 0;

            // An equal size passes, so the first ad may be appended at the very end.
            if (items.size() >= startPosition) {
                while (true) {
                    LinearLayout adLayout = createAdLayout(startPosition);
                    items.add(startPosition, adLayout);
                    startPosition += repeatInterval + 1;
                    count++;
                    // The next index must fall inside the grown list, so no ad after the first is
                    // appended behind the last row.
                    if (count < limit && startPosition < items.size()) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds one banner layout and starts its ad request, tagged with its list index, the latest
     * resume time and ad type 3.
     */
    private LinearLayout createAdLayout(int position) {
        LinearLayout layout = adViewHelper.createBannerLayout(this, this);
        PublisherAdView publisherAdView = (PublisherAdView) layout.findViewById(R.id.ad_view_id);
        AdParams adParams = new AdParams.Builder().setPosition(position).setTimestamp(resumeTimeMillis).setAdType(3).build();
        adViewHelper.loadAd(this, publisherAdView, adParams);
        return layout;
    }

    /**
     * Notifies the adapter only when something was actually removed.
     */
    private void clearItems() {
        if (!items.isEmpty()) {
            items.clear();
            listAdapter.notifyDataSetChanged();
        }
    }

    private void addManagerItems() {
        // Appends and never replaces, so items must be cleared beforehand to avoid duplicated
        // rows.
        items.addAll(SpecialsListManager.getInstance().getItems());
    }

    /**
     * Does nothing when category is null. Launches carrying a typeNotification extra use the
     * proximity store id; all others use the saved StoreId preference.
     */
    final void loadSpecials() {
        if (category != null) {
            String storeId = "";

            if (getIntent().getSerializableExtra("typeNotification") != null) {
                storeId = DataUtils.getProximityStoreId();
            } else {
                storeId = DataUtils.getAppPreferences().getString("StoreId", "");
            }
            SpecialsListManager.getInstance().loadItems(this, category.getCategoryId(), storeId);
        }
    }

    private void showErrorDialog(String message) {
        // Non-cancelable, so the user must choose either retry, which reloads the same category,
        // or cancel.
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        loadSpecials();
                    }
                }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // On cancel, if the manager still holds items, the progress dialog is dismissed
                // and the list shown; otherwise only the navigation layout is re-enabled, so
                // another category can be tried.
                if (!SpecialsListManager.getInstance().getItems().isEmpty()) {
                    ActivityUtil.dismissDialog(SpecialsActivity.this);
                    specialsList.setVisibility(View.VISIBLE);
                    noItemsLabel.setVisibility(View.GONE);
                } else if (navigationLayout != null) {
                    navigationLayout.setEnabled(true);
                }
            }
        }).setMessage(message).setCancelable(false).create().show();
    }

    /**
     * Looks up the title bar views on each call, shows the navigation layout and routes its clicks
     * to onClick, which loads the next category.
     */
    private void setupTitleBar(String headerTitle) {
        TextView textView = (TextView) SpecialsActivity.this
                .findViewById(R.id.title_bar_title_text);
        textView.setText(headerTitle);
        navigationLayout = (LinearLayout) SpecialsActivity.this.findViewById(R.id.title_bar_navigation_layout);
        navigationLayout.setVisibility(View.VISIBLE);
        navigationLayout.setOnClickListener(SpecialsActivity.this);
    }
}
