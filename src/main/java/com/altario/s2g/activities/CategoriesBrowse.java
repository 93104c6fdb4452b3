/*
 * Shows a drill-down list of categories, either regular or weekly specials as chosen by the
 * ActivityContent extra, and opens a product listing when a leaf is clicked. CategoryManager holds
 * the shared state: the current list, a page cache keyed by depth, the selected category and
 * index, and a stack of labels for titles. A click caches the current page at navDepth, then
 * either requests subcategories or launches ProductListing. A subcategory result arrives as an
 * update or error broadcast and is handled by onSuccess or handleErrorIntent. onResume and
 * onBackPressed rebuild the list from the cache, while pagePath tracks the depth as an analytics
 * path with one segment per level.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.CategoryListArrayAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Display a list of all the categories and handle item click events
 */
public class CategoriesBrowse extends S2GSlideMainActivity implements AdapterView.OnItemClickListener {
    /**
     * Analytics path made of a base set in onCreate plus one "/name" segment per clicked item,
     * trimmed at its last "/" on each step back. E.g. "/mcom/category" then Dairy and Milk gives
     * "/mcom/category/Dairy/Milk"; returning from Milk's products trims it to
     * "/mcom/category/Dairy".
     */
    StringBuilder pagePath;
    private ListView categoryList;
    /**
     * Current level in the category tree, 0 at the root; it is the key into CategoryManager's page
     * cache and its selected index.
     */
    private int navDepth;
    /**
     * True when listing specials; passed with every category load and to the row adapter.
     */
    boolean specials;
    private TextView titleText;
    private IntentFilter updateFilter;
    private IntentFilter errorFilter;
    /**
     * While true, onResume skips rebuilding the list; it is cleared when a load succeeds or fails
     * with an error other than 204.
     */
    private boolean loading;
    /**
     * Set when ProductListing is launched, so the next onResume restores the list and trims the
     * product segment off pagePath.
     */
    private boolean productsShown;
    /**
     * Last URL requested for a category list, reused by the Retry button of the error dialog.
     */
    String currentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryList = (ListView) findViewById(R.id.browse_categories_category_list);
        categoryList.setOnItemClickListener(this);
        titleText = (TextView) findViewById(R.id.title_bar_title_text);

        // Resets the shared CategoryManager state to the root with no cached pages before any list
        // is built.
        CategoryManager.getInstance().setSelectedIndex(0);
        CategoryManager.getInstance().clearCache();

        // The extra decides both the analytics base path and the ad slot; the same check recurs
        // wherever titles, messages or the product bundle differ between the two modes.
        if (getIntent().getExtras().get("ActivityContent").equals("Categories")) {
            pagePath = new StringBuilder("/mcom/category");
            adSlot = 11;
        } else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
            pagePath = new StringBuilder("/mcom/weeklyad");
            adSlot = 10;
        }

        loadAd(adSlot, R.id.browse_categories_ad_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the update and error receivers on every resume.
        onItemsRetrieved();

        Logger.getInstance().logPageView(this.pagePath.toString());
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", pagePath.toString());
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }});

        // An authenticated flag set elsewhere shows the progress dialog and is consumed here, so
        // it acts once.
        if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setAuthenticated(false);
        }

        // Rebuilds the list only on first display (navDepth still 0) or after coming back from
        // products; otherwise the list already on screen is kept.
        if (!loading && (productsShown || navDepth == 0)) {
            ActivityUtil.showProgressDialog(this);
            // Restores the depth that onItemClick stored before launching products; after onCreate
            // this is 0.
            navDepth = CategoryManager.getInstance().getSelectedIndex();

            if (navDepth == 0) {
                if (productsShown) {
                    // Drops the category name that was appended when its products were opened.
                    pagePath.delete(pagePath.lastIndexOf("/"), pagePath.length());
                }
                if (getIntent().getExtras().get("ActivityContent").equals("Categories")) {
                    titleText.setText(getString(R.string.panelView_browseCategories_text));
                    specials = false;
                } else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
                    titleText.setText(getString(R.string.panelView_browseSpecials_text));
                    specials = true;
                }

                // A cached root page is shown directly; otherwise the root list is fetched and
                // shown later by onSuccess through the update broadcast.
                if (CategoryManager.getInstance().getCachedPage(navDepth) != null) {
                    showCategories(CategoryManager.getInstance().getCachedPage(navDepth));
                } else {
                    if (!specials) {
                        currentUrl = DataUtils.getServiceUrl("categories");
                        CategoryManager.getInstance().loadCategories(new Object[]{DataUtils.getServiceUrl("categories"), specials});
                    } else {
                        currentUrl = DataUtils.getServiceUrl("categories.special");
                        CategoryManager.getInstance().loadCategories(new Object[]{DataUtils.getServiceUrl("categories.special"), specials});
                    }
                }
            } else {
                // Below the root, the page cached by onItemClick at this depth is shown again and
                // the product segment is removed from the path.
                pagePath.delete(pagePath.lastIndexOf("/"), pagePath.length());
                showCategories(CategoryManager.getInstance().getCachedPage(navDepth));
            }
            productsShown = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps up one level while below the root; at the root it leaves the activity.
        if (navDepth > 0) {
            navDepth--;
            CategoryManager.getInstance().setSelectedIndex(navDepth);
            // Makes the parent's cached page the current list, so later clicks index into it.
            CategoryManager.getInstance().setCategories(
                    CategoryManager.getInstance().getCachedPage(navDepth));

            if (navDepth == 0) {
                if (specials) {
                    titleText.setText(getString(R.string.panelView_browseSpecials_text));
                } else {
                    titleText.setText(getString(R.string.panelView_browseCategories_text));
                }
            } else {
                // Labels stack the names of entered subcategories; with two or more, the title
                // becomes the second last and the last is popped. E.g. [Dairy, Milk] shows Dairy
                // and leaves [Dairy].
                if (CategoryManager.getInstance().getLabels().size() > 1) {
                    titleText.setText((CharSequence) CategoryManager.getInstance().getLabels().get(CategoryManager.getInstance().getLabels().size() - 2));
                    CategoryManager.getInstance().getLabels().remove(CategoryManager.getInstance().getLabels().size() - 1);
                } else if (CategoryManager.getInstance().getLabels().size() == 1) {
                    titleText.setText((CharSequence) CategoryManager.getInstance().getLabels().get(CategoryManager.getInstance().getLabels().size() - 1));
                    CategoryManager.getInstance().getLabels().remove(0);
                }
                TextView noContentLabel = (TextView) findViewById(R.id.browse_categories_no_content_label);
                // Undoes the no-content view that a 204 response may have left for the child
                // level.
                categoryList.setVisibility(View.VISIBLE);
                noContentLabel.setVisibility(View.GONE);
            }

            showCategories(CategoryManager.getInstance().getCategories());
            pagePath.delete(pagePath.lastIndexOf("/"), pagePath.length());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_categories_listing;
    }

    public void onItemClick(AdapterView<?> parentView, View clickedView, int pos, long objectId) {
        ArrayList<Category> categories = CategoryManager.getInstance().getCategories();
        // Caches the visible page under the current depth before moving, so back and onResume can
        // show it again without a reload.
        CategoryManager.getInstance().cachePage(navDepth, categories);
        Category c = categories.get(pos);
        pagePath.append("/").append(c.getName());

        Logger.getInstance().logPageView(this.pagePath.toString());
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", pagePath.toString());
            put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
        }});

        // onSuccess and the 204 handler read this category for the title.
        CategoryManager.getInstance().setSelectedCategory(c);

        // The rel marks the item type, and the uri holds the URL to load. Any
        // value other than "Subcategories" or "Products" only extends the path and selects the
        // category.
        if (c.getRel().equalsIgnoreCase("Subcategories")) {
            // Depth and the label stack grow before the request; the new list arrives through the
            // update broadcast and onSuccess.
            navDepth++;
            CategoryManager.getInstance().getLabels().add(c.getName());
            ActivityUtil.showProgressDialog(this);
            // Saved so Retry reloads this subcategory.
            currentUrl = c.getUri();

            //Fetch the subcategories
            CategoryManager.getInstance().loadCategories(new Object[]{c.getUri(), specials});
        } else if (c.getRel().equalsIgnoreCase("Products")) {
            // Stored so that onResume, on return from ProductListing, restores this depth.
            CategoryManager.getInstance().setSelectedIndex(navDepth);
            productsShown = true;
            Bundle bundle = new Bundle();
            bundle.putString("Url", c.getUri());
            bundle.putString("GAEventPath", pagePath.toString());

            if (getIntent().getExtras().get("ActivityContent").equals("Categories")) {
                bundle.putString("ActivityContent", "ProductsFromCategory");
            } else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
                bundle.putString("ActivityContent", "ProductsFromCategorySpecials");
            }

            ActivityUtil.launchActivityWithBundleTransition(CategoriesBrowse.this, ProductListing.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onItemsRetrieved() {
        // Receivers and filters are created once and reused, but registration runs on each call.
        if (this.listReceiver == null) {
            this.listReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any update broadcast shows CategoryManager's current list.
                    onSuccess();
                }
            };
        }

        if (this.errorReceiver == null) {
            this.errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleErrorIntent(intent);
                }
            };
        }

        if (this.updateFilter == null) {
            this.updateFilter = new IntentFilter(BusinessConstants.ACTION_UPDATE);
        }
        if (this.errorFilter == null) {
            this.errorFilter = new IntentFilter(BusinessConstants.ACTION_ERROR);
        }
        registerReceiver(listReceiver, updateFilter);
        registerReceiver(errorReceiver, errorFilter);

    }

    final void onSuccess() {
        // At the root the title set in onResume stays; below it the selected category names the
        // page.
        if (navDepth > 0) {
            titleText.setText(CategoryManager.getInstance().getSelectedCategory().getName());
        }
        showCategories(CategoryManager.getInstance().getCategories());
        loading = false;
    }

    private void handleErrorIntent(Intent intent) {
        // Code 204 means no content: the list is swapped for a message instead of an alert, and
        // loading is left as is. A missing code reads as -1 and falls to the alert.
        if (intent.getIntExtra("Error code", -1) == 204) {
            ActivityUtil.dismissDialog(this);

            TextView noContentLabel = (TextView) findViewById(R.id.browse_categories_no_content_label);
            categoryList.setVisibility(View.GONE);
            noContentLabel.setVisibility(View.VISIBLE);
            if (getIntent().getExtras().get("ActivityContent").equals("Categories")) {
                noContentLabel.setText(getResources().getString(R.string.message_noCategories));
            } else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
                noContentLabel.setText(getResources().getString(R.string.message_noSpecials));
            }

            if (navDepth > 0) {
                titleText.setText(CategoryManager.getInstance().getSelectedCategory().getName());
            }
        } else {
            ActivityUtil.dismissDialog(this);
            loading = false;

            // A missing message falls back to a generic connection error.
            ErrorMessage error = (ErrorMessage) intent.getSerializableExtra("Error Message");

            if (error == null) {
                error = new ErrorMessage();
                error.setMessage(getString(R.string.message_genericConnectionError));
            }
            new AlertDialog.Builder(this)
                    .setMessage(error.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Retries the last requested URL with the same specials flag; the
                            // outcome arrives again through the receivers.
                            CategoryManager.getInstance().loadCategories(new Object[]{currentUrl, specials});
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * @param categoryList the category list to show
     */
    private void showCategories(ArrayList<Category> categoryList) {
        //List view setup
        CategoryListArrayAdapter adapter = new CategoryListArrayAdapter(this, R.layout.s2g_category_row, categoryList, specials);
        // A new adapter is built for every list, and dismissing here ends the progress dialog on
        // every path that shows a list.
        this.categoryList.setAdapter(adapter);
        ActivityUtil.dismissDialog(this);
    }

}
