/*
 * Shows a product's details as swipeable pages and keeps them in step with the cart and with paged
 * loading. onCreate reads the "ActivityContent" intent extra to choose where the products come
 * from (cart, scanned SKU, or the selected category's listing), along with the title, the progress
 * total and the ad slot. ScreenSlidePagerAdapter builds one ProductDetailsFragment per entry of
 * products, but its page count comes from productCount, so updateProductCount must run before each
 * notifyDataSetChanged. Swiping onto the last loaded page requests ten more products. onResume
 * calls onItemsRetrieved, which registers broadcast receivers; their results update the pages, the
 * progress dialog and the cart badge. While a note is being edited, a notes toolbar replaces the
 * ad area, and saving the note sends it to the cart.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.common.views.BackAwareEditText;
import com.altario.logging.GAConstants;
import com.altario.logging.ILogEvent;
import com.altario.logging.Logger;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.fragments.ProductDetailsFragment;
import com.altario.s2g.gui.delegates.KeyboardDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Handle Product Details in Swipeable View.
 *
 */
public class ProductDetailsFragmentActivity extends S2GSlideMainActivity implements KeyboardDelegate {
    /**
     * Index of the first page to show, taken from the "ProductListId" extra; it stays 0 in the
     * scanned-SKU case, which never sets it.
     */
    private int position;
    /**
     * The list the pager and the notes actions index by viewPager.getCurrentItem(). It stays null
     * when no selected category exists in the category-based cases.
     */
    List<Product> products;
    /**
     * Snapshot of products.size() that getCount returns. Entries added to products stay invisible
     * to the pager until updateProductCount, removeProduct or onSuccess refreshes this value.
     */
    private int productCount;
    /**
     * Use the {@link ViewPager} to display all the Product Detail of the Category.
     */
    ViewPager viewPager;
    /**
     * Passed to every fragment from getItem; it is true only when details were opened from the
     * cart.
     */
    private boolean fromCart = false;
    /**
     * Keeps onPageSelected from starting a second next-page request. It is set just before
     * loadPage and cleared by updateCartDisplay or showError.
     */
    boolean loadingMore;
    /**
     * URL of the last next-page request, kept so the Retry button in showError can send it again.
     */
    String pendingUrl;
    /**
     * Category selected when the screen opened. onResume restores it as the selected category; it
     * stays null in the cart and SKU cases.
     */
    private Category category;
    /**
     * When true, progress totals use getProductCount instead of getPosition, the flag is passed to
     * loadProducts, and no ad is loaded.
     */
    boolean fromAdLanding;
    LinearLayout adLayout;
    BackAwareEditText notesEditText;
    RelativeLayout notesToolbar;
    private TextView slideCountText;
    RelativeLayout mainLayout;
    /**
     * Created lazily on the first onItemsRetrieved call and reused on every later resume.
     */
    private IntentFilter receiverFilter, reloadFilter, cartFilter2;
    public PagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Initialize the navigation buttons and setup the OnClick Listeners.
         */
        final TextView title_bar_text = (TextView) findViewById(R.id.title_bar_title_text);
        ImageButton left_slide = (ImageButton) findViewById(R.id.product_left_slide);
        ImageButton right_slide = (ImageButton) findViewById(R.id.product_right_slide);
        left_slide.setOnClickListener(this);
        right_slide.setOnClickListener(this);

        slideCountText = (TextView) findViewById(R.id.product_slide_count);

        adLayout = (LinearLayout) findViewById(R.id.product_details_ad_layout);
        notesToolbar = (RelativeLayout) findViewById(R.id.product_add_notes_toolbar);

        // The OK button of the notes toolbar saves the typed note on the current product and
        // pushes the item to the cart.
        Button ok = (Button) findViewById(R.id.product_add_notes_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs a "Save Notes" analytics event labelled with the id of the product on the
                // current page.
                Logger.getInstance().logAnalytics(new ILogEvent() {

                    @Override
                    public String getTimerId() {
                        return null;
                    }

                    @Override
                    public String getEventCategory() {
                        return GAConstants.EVENT_CATEGORY_PRODUCT_DETAILS;
                    }

                    @Override
                    public String getEventAction() {
                        return "Save Notes";
                    }

                    @Override
                    public String getEventLabel() {
                        return products.get(viewPager.getCurrentItem()).getProductId();
                    }

                    @Override
                    public long getEventValue() {
                        return 0;
                    }

                    @Override
                    public String getDimension() {
                        return null;
                    }

                    @Override
                    public long getDimensionValue() {
                        return 0;
                    }
                });

                // The note is stored in the product's notes with double quotes escaped, and then
                // sent to the cart.
                products.get(viewPager.getCurrentItem()).setNotes(
                        DataUtils.escapeCharacter(notesEditText.getText().toString().trim(), '"'));

                // Raises the cart's pending-request counter before updateItem, then passes the
                // product's "self" option, the product and its requested quantity as one Object
                // array.
                CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
                CartManager.getInstance().updateItem(new Object[]{products.get(viewPager.getCurrentItem()).getOptions().get("self"), products.get(viewPager.getCurrentItem()),
                        products.get(viewPager.getCurrentItem()).getRequestedQuantity()});
                // Reverses showNotesToolbar: the ad area returns, the toolbar hides, and the field
                // loses focus before the keyboard is hidden.
                adLayout.setVisibility(View.VISIBLE);

                notesToolbar.setVisibility(View.GONE);
                notesEditText.clearFocus();
                DisplayUtils.hideKeyboard(mainLayout, ProductDetailsFragmentActivity.this);
            }
        });

        // The main layout takes focus at start, so focus is not placed on an input field when the
        // screen opens.
        mainLayout = (RelativeLayout) findViewById(R.id.product_details_main_layout);
        mainLayout.requestFocus();

        fromAdLanding = false;

        // Every branch compares the "ActivityContent" extra, so the intent must carry extras with
        // that key, or equals throws a NullPointerException. Cart and SKU are handled first; all
        // other sources need a selected category.
        if (getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromCart")) {

            fromCart = true;
            /**
             * If product details is called from Shopping cart.
             */
            title_bar_text.setText(getString(R.string.panelView_cart_text));

            // Progress counts from 1. For example, ProductListId 2 with five cart items shows page
            // 3 of 5.
            position = getIntent().getExtras().getInt("ProductListId");
            products = CartManager.getInstance().getSortedItems();

            // If the cart returns no sorted list, no progress is shown and getCount reports zero
            // pages.
            if (products != null) {
                updateProgress(position + 1, products.size());
            }

        } else if (getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsBySku")) {
            /**
             * If product details is opened from Scan SKU search.
             */

            title_bar_text.setText(getString(R.string.mcSearchController_scanResults));

            // A scan shows only one page, the selected product, so position stays 0 and no
            // progress text is set here.
            products = new ArrayList<Product>();
            products.add(ProductManager.getInstance().getSelectedProduct());

            // The resulting string is logged both as a page view and as the label of the
            // barcode-scanned event.
            final String url = "/mcom/search/scan".replace("{UPC}", ProductManager.getInstance().getSelectedProduct().getSku());
            Logger.getInstance().logPageView(url);
            Logger.getInstance().logEventMap(new ILogEvent() {

                @Override
                public String getTimerId() {
                    return null;
                }

                @Override
                public String getEventCategory() {
                    return GAConstants.EVENT_CATEGORY_BARCODE_SCANNER;
                }

                @Override
                public String getEventAction() {
                    return GAConstants.EVENT_ACTION_BARCODE_SCANNED;
                }

                @Override
                public String getEventLabel() {
                    return url;
                }

                @Override
                public long getEventValue() {
                    return 0;
                }

                @Override
                public String getDimension() {
                    return null;
                }

                @Override
                public long getDimensionValue() {
                    return 0;
                }
            });

            // Each source picks its own ad slot: 11 for SKU, by-id and search, 10 for specials, 8
            // for past purchases, 9 for My Lists.
            adSlot = 11;

        } else {
            /**
             * If none of the above case then get the selected category from {@link CategoryManager}.
             */
            category = CategoryManager.getInstance().getSelectedCategory();
            // Without a selected category, products stays null, the pager has no pages and no
            // progress is set.
            if (category != null) {

                if (getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsById")) {

                    title_bar_text.setText(category.getName());

                    products = ProductManager.getInstance().getProducts();

                    position = getIntent().getExtras().getInt("ProductListId");

                    // The category's getPosition() serves as the listing's total here. It is also
                    // the limit that stops paging in onPageSelected.
                    updateProgress(position + 1, category.getPosition());

                    // The "GAEventPath" extra is logged as a page view and reused as the event
                    // label.
                    final StringBuilder path = new StringBuilder((String) getIntent().getExtras().get(
                            "GAEventPath"));

                    Logger.getInstance().logPageView(path.toString());
                    Logger.getInstance().logEventMap(new ILogEvent() {

                        @Override
                        public String getTimerId() {
                            return null;
                        }

                        @Override
                        public String getEventCategory() {
                            return GAConstants.EVENT_CATEGORY_PRODUCT_DETAILS;
                        }

                        @Override
                        public String getEventAction() {
                            return GAConstants.EVENT_ACTION_VIEW;
                        }

                        @Override
                        public String getEventLabel() {
                            return path.toString();
                        }

                        @Override
                        public long getEventValue() {
                            return 0;
                        }

                        @Override
                        public String getDimension() {
                            return null;
                        }

                        @Override
                        public long getDimensionValue() {
                            return 0;
                        }
                    });

                    adSlot = 11;

                } else if (getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsFromSearch")) {
                    /**
                     * If product details is opened from Search.
                     */

                    title_bar_text.setText(getString(R.string.mcSearchController_searchBar_placeholder));
                    // This is the same view as title_bar_text, so the next setText replaces the
                    // search placeholder. For example, query "milk" with a total of 42 shows "milk
                    // (42)".
                    TextView product_details_text = (TextView) findViewById(R.id.title_bar_title_text);
                    product_details_text.setVisibility(View.VISIBLE);

                    product_details_text.setText(ProductManager.getInstance().getSearchQuery() + " (" + category.getPosition() + ")");

                    products = ProductManager.getInstance().getProducts();

                    position = getIntent().getExtras().getInt("ProductListId");

                    updateProgress(position + 1, category.getPosition());

                    adSlot = 11;

                } else if (getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsFromSpecials")) {
                    /**
                     * If product details is opened from Specials.
                     */

                    title_bar_text.setText(category.getName());

                    products = ProductManager.getInstance().getProducts();

                    position = getIntent().getExtras().getInt("ProductListId");

                    updateProgress(position + 1, category.getPosition());

                    // The specials path is logged the same way as in the by-id case, but with ad
                    // slot 10.
                    final String path = (String) getIntent().getExtras().get("GAEventPath");

                    Logger.getInstance().logPageView(path);
                    Logger.getInstance().logEventMap(new ILogEvent() {

                        @Override
                        public String getTimerId() {
                            return null;
                        }

                        @Override
                        public String getEventCategory() {
                            return GAConstants.EVENT_CATEGORY_PRODUCT_DETAILS;
                        }

                        @Override
                        public String getEventAction() {
                            return GAConstants.EVENT_ACTION_VIEW;
                        }

                        @Override
                        public String getEventLabel() {
                            return path;
                        }

                        @Override
                        public long getEventValue() {
                            return 0;
                        }

                        @Override
                        public String getDimension() {
                            return null;
                        }

                        @Override
                        public long getDimensionValue() {
                            return 0;
                        }
                    });

                    adSlot = 10;

                } else if (getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsFromPastPurchases")) {
                    /**
                     * If product details is opened from Past Purchase.
                     */

                    title_bar_text.setText(getString(R.string.panelView_pastPurchases_text));

                    products = ProductManager.getInstance().getProducts();

                    position = getIntent().getExtras().getInt("ProductListId");

                    updateProgress(position + 1, category.getPosition());

                    // Past purchases logs nothing and uses ad slot 8.
                    adSlot = 8;

                } else if (getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsFromAdLandingPage")) {
                    /**
                     * If product details is opened from Campaign Landing Page.
                     */

                    title_bar_text.setText(category.getName());
                    // The ad landing page shows ProductManager's list products and counts progress
                    // against getProductCount. It sets no ad slot, since the ad is skipped later.
                    products = ProductManager.getInstance().getListProducts();
                    position = getIntent().getExtras().getInt("ProductListId");

                    updateProgress(position + 1, category.getProductCount());

                    fromAdLanding = true;

                } else if (getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsFromMyLists")) {
                    /**
                     * If product details is opened from MyList.
                     */

                    title_bar_text.setText((String) getIntent().getExtras().get("MyListName"));

                    products = ProductManager.getInstance().getProducts();

                    position = getIntent().getExtras().getInt("ProductListId");

                    updateProgress(position + 1, category.getPosition());

                    // My Lists titles the screen with the "MyListName" extra and uses ad slot 9.
                    adSlot = 9;
                }
            }
        }
        // productCount must be set before the adapter is attached, so that getCount reports the
        // list's size.
        updateProductCount();

        /**
         * Initialize and Setup the {@link ViewPager}.
         */

        viewPager = (ViewPager) findViewById(R.id.product_details_view_pager);

        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Jumps to the chosen page only after the adapter is attached, so the pager has pages to
        // select.
        viewPager.setCurrentItem(position);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Leaving a page drops any note being edited: the keyboard and notes toolbar hide
                // without saving.
                DisplayUtils.hideKeyboard(mainLayout, ProductDetailsFragmentActivity.this);

                if (notesToolbar.getVisibility() == View.VISIBLE) {

                    notesToolbar.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                }

                // Progress totals are re-read from the managers on each swipe: cart size, or the
                // selected category's product count or position.
                if (getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsFromCart")) {
                    updateProgress(arg0 + 1, CartManager.getInstance().getSortedItems().size());
                } else {
                    if (fromAdLanding) {
                        updateProgress(arg0 + 1, CategoryManager.getInstance().getSelectedCategory().getProductCount());
                    } else {
                        updateProgress(arg0 + 1, CategoryManager.getInstance().getSelectedCategory().getPosition());
                    }
                }

                // Request the next page once the last loaded product is shown.
                if (arg0 + 1 == products.size()
                        && !loadingMore
                        && !getIntent().getExtras().get("ActivityContent")
                        .equals("ProductDetailsFromCart")
                        && products.size() < CategoryManager.getInstance().getSelectedCategory().getPosition()) {

                    // Builds the next-page URL from the "Url" extra. Example: "/p?c=5", one facet
                    // "a", sort "price" and 20 loaded products give
                    // "/p?c=5&filter=a&sort=price&take=10&skip=20". This runs only on the last
                    // loaded page, when no request is pending, when not in the cart, and when
                    // fewer products are loaded than the category total.
                    StringBuilder url = new StringBuilder((String) getIntent().getExtras().get("Url"));

                    // If the URL already holds "Filter=", facets are appended after an encoded
                    // bar; otherwise a filter parameter is started with "?" or "&", depending on
                    // whether a query string exists.
                    if (ProductManager.getInstance().getFacetOptions() != null && !ProductManager.getInstance().getFacetOptions().isEmpty()) {
                        if (url.toString().contains("Filter=")) {
                            url.append(DataUtils.urlEncode("|"));
                        } else {
                            if (url.toString().contains("?")) {
                                url.append("&filter=");
                            } else {
                                url.append("?filter=");
                            }
                        }

                        // Facet values are copied into a list in the map's iteration order and
                        // joined with a URL-encoded "|".
                        ArrayList<FacetOption> facets = new ArrayList<FacetOption>(ProductManager.getInstance().getFacetOptions().values());
                        for (FacetOption facet : facets) {
                            // A separator follows each facet except the last, so the value never
                            // ends with a bar.
                            if (facets.indexOf(facet) != facets.size() - 1) {
                                url.append(facet.getValue()).append(DataUtils.urlEncode("|"));
                            } else {
                                url.append(facet.getValue());
                            }
                        }
                    }

                    // A sort is added only when one is set, using the same "?" or "&" rule.
                    if (ProductManager.getInstance().getCurrentSort() != null) {
                        if (url.toString().contains("?")) {
                            url.append("&sort=");
                        } else {
                            url.append("?sort=");
                        }

                        url.append(ProductManager.getInstance().getCurrentSort().getUrl());
                    }

                    if (url.toString().contains("?")) {
                        url.append("&take=");
                    } else {
                        url.append("?take=");
                    }

                    // Pages hold 10 products, and skip equals the number already loaded, so each
                    // request continues where the list ends.
                    url.append(10);

                    url.append("&skip=");

                    url.append(products.size());

                    // loadingMore is set before loading, so later swipes onto the last page don't
                    // send the same request again. pendingUrl keeps the URL for a retry.
                    loadingMore = true;
                    pendingUrl = url.toString();
                    loadPage(url.toString());

                }
            }

        });

		/*
         * Calculate margin between Fragment in pixels and set it in {@link ViewPager}.
		 */
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.details_view_pager_margin),
                getResources().getDisplayMetrics());

        // The negative margin makes neighbouring pages overlap. For example, a 20dp margin on a
        // display of density 2.0 becomes 40px, and -40 is set.
        viewPager.setPageMargin(-margin);

        // Every source except the ad landing page loads the ad for its adSlot into the ad layout.
        if (!getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromAdLandingPage")) {
            loadAd(adSlot, R.id.product_details_ad_layout);
        }
    }

    @Override
    public void onClick(View v) {

        // The superclass handles its own clicks first; the arrow buttons then move one page back
        // or forward.
        super.onClick(v);

        if (v.getId() == R.id.product_left_slide) {

            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

        } else if (v.getId() == R.id.product_right_slide) {

            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onResume() {

        // Restores this screen's category, which is cleared in the cart and SKU cases, then merges
        // cart data into products and rebuilds the pages.
        super.onResume();

        CategoryManager.getInstance().setSelectedCategory(category);
        updateProductCount();
        ProductManager.getInstance().mergeWithCart(products);
        pagerAdapter.notifyDataSetChanged();

        // Registers the broadcast receivers again on every resume.
        onItemsRetrieved();

    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_product_details;
    }

    /**
     * Creates fragments on demand and reports POSITION_NONE, so any data change rebuilds every
     * page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // prefetchNeighbor reads viewPager.getCurrentItem(), not this position, so each
            // fragment creation fetches data for the page being shown.
            ProductDetailsFragment temp = ProductDetailsFragment.newInstance(position, fromCart);
            temp.setProduct(products.get(position));
            prefetchNeighbor();
            return temp;
        }

        @Override
        public int getCount() {
            // Zero pages while products is null; otherwise the last counted size, not the live
            // list size.
            return (products != null ? productCount : 0);
        }

        @Override
        public int getItemPosition(Object object) {

            // Refreshes the progress text as a side effect, since notifyDataSetChanged asks for
            // every page's position.
            if (getIntent().getExtras().get("ActivityContent")
                    .equals("ProductDetailsFromCart")) {

                updateProgress(viewPager.getCurrentItem() + 1, CartManager.getInstance().getSortedItems().size());

            } else if (CategoryManager.getInstance().getSelectedCategory() != null) {
                if (fromAdLanding) {
                    updateProgress(viewPager.getCurrentItem() + 1, CategoryManager.getInstance().getSelectedCategory().getProductCount());
                } else {
                    updateProgress(viewPager.getCurrentItem() + 1, CategoryManager.getInstance().getSelectedCategory().getPosition());
                }
            }

            // Forces every page to be recreated on notifyDataSetChanged().
            return POSITION_NONE;
        }
    }

    /**
     * Swaps the ad area for the notes toolbar and remembers the field. It registers this activity
     * as the field's KeyboardDelegate, whose hideNotesToolbar this class implements.
     */
    public void showNotesToolbar(BackAwareEditText notes) {
        adLayout.setVisibility(View.GONE);
        notesToolbar.setVisibility(View.VISIBLE);

        notesEditText = notes;
        notesEditText.setKeyboardDelegate(this);
    }

    /**
     * Cancels an edit: logs that the user left the notes field and puts the stored note back into
     * the field, discarding unsaved text.
     */
    @Override
    public void hideNotesToolbar(BackAwareEditText notes) {
        Logger.getInstance().logAnalytics(new ILogEvent() {

            @Override
            public String getTimerId() {
                return null;
            }

            @Override
            public String getEventCategory() {
                return GAConstants.EVENT_CATEGORY_PRODUCT_DETAILS;
            }

            @Override
            public String getEventAction() {
                return "User leaves notes field";
            }

            @Override
            public String getEventLabel() {
                return products.get(viewPager.getCurrentItem()).getProductId();
            }

            @Override
            public long getEventValue() {
                return 0;
            }

            @Override
            public String getDimension() {
                return null;
            }

            @Override
            public long getDimensionValue() {
                return 0;
            }
        });

        // A blank stored note becomes an empty field rather than showing the blank value.
        if (DataUtils.isBlank(products.get(viewPager.getCurrentItem()).getNotes())) {
            notes.setText("");
        } else {
            notes.setText(products.get(viewPager.getCurrentItem()).getNotes());
        }


        adLayout.setVisibility(View.VISIBLE);

        notesToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the drawer closes the notes toolbar. The keyboard is hidden only if a notes
        // field has been attached at some point.
        notesToolbar.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);

        if (notesEditText != null) {
            DisplayUtils.hideKeyboard(notesEditText, getApplicationContext());
        }
    }

    @Override
    protected void onItemsRetrieved() {

        // Each receiver is created once and reused. listReceiver serves two actions: a completed
        // retrieve rebuilds the pages, and a cart update refreshes the badge.
        if (listReceiver == null) {
            listReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BusinessConstants.INTENT_ACTION_RETRIEVE)) {

                        updateCartDisplay();

                    } else if (intent.getAction().equals(BusinessConstants.INTENT_GETCART)) {
                        refreshCartBadge();
                    }
                }

            };
        }

        if (errorReceiver == null) {
            errorReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only retrieve errors reach showError, which offers a retry.
                    if (intent.getAction().equals(BusinessConstants.INTENT_ACTION_RETRIEVE_ERROR)) {

                        showError(intent);

                    }

                }
            };
        }

        if (receiverFilter == null) {
            receiverFilter = new IntentFilter(BusinessConstants.INTENT_ACTION_RETRIEVE);
        }
        if (reloadFilter == null) {
            reloadFilter = new IntentFilter(BusinessConstants.INTENT_ACTION_RETRIEVE_ERROR);
        }
        if (cartFilter2 == null) {
            cartFilter2 = new IntentFilter(BusinessConstants.INTENT_GETCART);
        }
        // listReceiver is registered twice, once per filter, so it gets both the retrieve and the
        // cart broadcasts.
        registerReceiver(listReceiver, receiverFilter);
        registerReceiver(errorReceiver, reloadFilter);
        registerReceiver(listReceiver, cartFilter2);

    }

    /**
     * Requests one product by link, passing the URL, a product media type and false as an Object
     * array.
     */
    private void fetchProduct(String url) {
        ProductManager.getInstance().loadCategoryProducts(new Object[]{url, "application/vnd.shopco.product+json", false});
    }

    /**
     * Shows a progress dialog that stays up until updateCartDisplay or showError dismisses it
     * after a broadcast.
     */
    final void loadPage(final String url) {
        ActivityUtil.showProgressDialog(this);

        ProductManager.getInstance().loadProducts(new Object[]{url, fromAdLanding});

    }

    /**
     * Runs after the retrieve broadcast: recounting first lets newly loaded products become pages,
     * and clearing loadingMore allows the next page request.
     */
    final void updateCartDisplay() {
        updateProductCount();
        pagerAdapter.notifyDataSetChanged();
        loadingMore = false;

        ActivityUtil.dismissDialog(ProductDetailsFragmentActivity.this);
    }

    /**
     * Uses the ErrorMessage from the "Error Message" extra, or a generic connection message when
     * none is sent.
     */
    private void showError(final Intent intent) {
        loadingMore = false;
        ActivityUtil.dismissDialog(ProductDetailsFragmentActivity.this);
        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setMessage(getString(R.string.message_genericConnectionError));
        }

        new AlertDialog.Builder(ProductDetailsFragmentActivity.this).setMessage(errorMessage.getMessage()).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Retry sends pendingUrl again through loadPage. Cancel only closes the
                        // dialog, and since loadingMore is already false, reaching the last page
                        // again starts a new request.
                        loadPage(pendingUrl);
                    }
                }).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Runs on the cart broadcast: hides the cart spinner, copies cart quantities into the shown
     * products and redraws the pages.
     */
    final void refreshCartBadge() {
        navBarCartBtnProgress.setVisibility(View.GONE);

        if (getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsById")
                || getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromPastPurchases")
                || getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromSearch")
                || getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromMyLists")
                || getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromSpecials")
                || getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromAdLandingPage")) {

            ProductManager.getInstance().mergeWithCart(ProductManager.getInstance().getProducts());

        } else if (getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsBySku")) {
            // For a scanned product, the requested quantity is copied from the cart item with the
            // same product id.
            for (Product product : CartManager.getInstance().getSortedItems()) {
                if (product.getProductId().equals(ProductManager.getInstance().getSelectedProduct().getProductId())) {
                    ProductManager.getInstance().getSelectedProduct().setRequestedQuantity(product.getRequestedQuantity());
                }
            }
        }
        pagerAdapter.notifyDataSetChanged();

        // In the cart case the item count may have changed, so progress is recomputed against the
        // current cart size.
        if (getIntent().getExtras().get("ActivityContent")
                .equals("ProductDetailsFromCart")) {
            updateProgress(viewPager.getCurrentItem() + 1, CartManager.getInstance().getSortedItems().size());
        }

        if (CartManager.getInstance().getCart().getSummary() != null) {

            // Picks a text size by subtotal length: up to 9, exactly 10, or exactly 11 characters.
            // For example, "$1,234.56" has 9 characters. Longer subtotals keep the previous size.
            if (CartManager.getInstance().getCart().getSummary().getSubtotal().length() <= 9) {
                navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
            } else if (CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 10) {
                navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
            } else if (CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 11) {
                navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
            }

            navBarCartText.setText(CartManager.getInstance().getCart().getSummary().getSubtotal());
        }
    }

    /**
     * Fetches full data for the current page's product through fetchProduct. The link depends on
     * the source and on whether the product is already in the cart.
     */
    private void prefetchNeighbor() {
        if (products != null) {
            if (getIntent().getExtras().get("ActivityContent")
                    .equals("ProductDetailsById")
                    || getIntent().getExtras().get("ActivityContent")
                    .equals("ProductDetailsFromSearch")
                    || getIntent().getExtras().get("ActivityContent")
                    .equals("ProductDetailsFromAdLandingPage")
                    || getIntent().getExtras().get("ActivityContent")
                    .equals("ProductDetailsFromSpecials")
                    || getIntent().getExtras().get("ActivityContent")
                    .equals("ProductDetailsFromPastPurchases")
                    || getIntent().getExtras().get("ActivityContent")
					.equals("ProductDetailsBySku")) {

                // A product with a "self" link and a requested quantity below 1 is fetched by that link;
                // otherwise it is fetched by its "product" link, if present.
                if (!DataUtils.isBlank((String) products.get(viewPager.getCurrentItem()).getOptions().get("self"))
                        && products.get(viewPager.getCurrentItem()).getRequestedQuantity() < 1) {
                    // A product with a "self" link and quantity 0 is fetched by that link.
                    // Otherwise the "product" link is used, if it is not blank.
                    fetchProduct((String) products.get(viewPager.getCurrentItem()).getOptions().get("self"));
                } else if (!DataUtils.isBlank((String) products.get(viewPager.getCurrentItem()).getOptions().get("product"))) {
                    fetchProduct((String) products.get(viewPager.getCurrentItem()).getOptions().get("product"));
                }

			} else if (getIntent().getExtras().get("ActivityContent")
					.equals("ProductDetailsFromMyLists")) {

				// My Lists products are fetched only by their "product" link.
				if (!DataUtils.isBlank((String) products.get(viewPager.getCurrentItem()).getOptions().get("product"))) {
					fetchProduct((String) products.get(viewPager.getCurrentItem()).getOptions().get("product"));
				}
			}

		} else if (getIntent().getExtras().get("ActivityContent")
				.equals("ProductDetailsFromCart")) {

			fromCart = true;

			if (!DataUtils.isBlank((String) products.get(viewPager.getCurrentItem()).getOptions().get("product"))) {
				fetchProduct((String) products.get(viewPager.getCurrentItem()).getOptions().get("product"));
			}
		}

	}

	/**
	 * When products is null, the previous count is kept.
	 */
	private void updateProductCount() {
		if (products != null) {
			productCount = products.size();
		}
	}

	/**
	 * Stores the removed product and its page index in ProductManager, so onSuccess can put a
	 * product back at that index. The screen closes once no pages remain.
	 */
	public void removeProduct(Product product) {

		ProductManager.getInstance().setSelectedProduct(product);
		ProductManager.getInstance().setPageNumber(viewPager.getCurrentItem());
		products.remove(viewPager.getCurrentItem());
		productCount = products.size();
		pagerAdapter.notifyDataSetChanged();

		if (pagerAdapter.getCount() == 0) {
			finish();
		}
	}

	/**
	 * Reverses removeProduct. For example, after page 3 is removed, the detail product is inserted
	 * again at index 3 and the pages are rebuilt.
	 */
	public void onSuccess() {
		products.add(ProductManager.getInstance().getPageNumber(), ProductManager.getInstance().getDetailProduct());
		updateProductCount();
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the progress format string with the 1-based page number and the total.
	 */
	private void updateProgress(int currentPage, int total) {
		slideCountText.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), currentPage, total));
	}

	public PagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}
}
