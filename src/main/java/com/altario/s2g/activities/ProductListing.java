/*
 * Shows a paged product list whose source is chosen by the "ActivityContent" intent extra:
 * category, specials, search, saved list, past purchases or ad landing. Requests go through
 * ProductManager.loadProducts, and results come back as broadcasts that onItemsRetrieved registers
 * in onResume and unregisters in onPause; onSuccess or handleResult then redraws the list.
 * Scrolling near the end fetches 10 more rows through skip/take URL parameters, and the refine
 * panel rebuilds the URL from the manager's facet options and sort. Row buttons edit cart
 * quantities on the spot and send debounced cart requests, counting each one in CartManager's
 * pending-request total.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.logging.AnalyticsConstants;
import com.altario.logging.AnalyticsEvent;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.FilterExpandableListAdapter;
import com.altario.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.s2g.gui.adapters.SizesArrayAdapter;
import com.altario.s2g.gui.adapters.SortListAdapter;
import com.altario.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProductListing extends S2GSlideMainActivity implements ProductListingRowDelegate {

	/**
	 * Rows shown by productAdapter, re-read from ProductManager (the list-products store in
	 * ad-landing mode) after each load and on resume.
	 */
	List<Product> products;
	ProductListArrayAdapter productAdapter;

	private ExpandableListView filterListView;
	private ListView sortListView;
	private FilterExpandableListAdapter filterAdapter;
	private SortListAdapter sortAdapter;

	/**
	 * Number of rows already requested for paging; rises by 10 per extra page and is reset to 0
	 * when filters are applied or cleared.
	 */
	private int skipCount;
	/**
	 * Row index that showProducts scrolls back to after it rebuilds the adapter; set from the
	 * scroll position when a page is requested.
	 */
	private int firstVisibleIndex;
	/**
	 * True while a next-page request is out, so onListScroll sends only one at a time and
	 * onSuccess only refreshes the adapter instead of rebuilding the list.
	 */
	private boolean loadingMore;
	/**
	 * True in ad-landing mode, where products are read from and cleared in the manager's separate
	 * list store rather than its main product store.
	 */
	private boolean adLanding;
	/**
	 * True after applyFilters until clearFilters; it switches on the refine-bar highlight and
	 * picks the filter-specific error text.
	 */
	private boolean filtersApplied;
	
	private LinearLayout refineBar;
	private LinearLayout refineLayout;
	private Button filterButton;
	private Button sortButton;
	private Button clearButton;
	private Button applyButton;
	private TextView noFiltersLabel;
	/**
	 * Footer row shown under the list while more pages may exist; it counts as one item in the
	 * list's totalItemCount.
	 */
	private View loadingFooter;

	/**
	 * Last request URL, reused by the error dialog's retry button; empty until getRequestUrl or a
	 * refine or paging request fills it.
	 */
	String currentUrl = "";
	
	// category that was current when the listing was created
	private Category category;
	
	//Receiver filters
	private IntentFilter refreshFilter;
	private IntentFilter productsFilter;
	private IntentFilter errorFilter;

	/**
	 * Wires up the views, sets title and ad slot by mode, then either shows search results already
	 * held by ProductManager or clears the stored products and starts the first page request.
	 * Search mode sends no request here, and its receivers are registered later in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);

		// listView, placeholderText and adSlot are fields of the superclass, assigned here for its
		// use.
		listView = (ListView) findViewById(R.id.browse_products_list);
		refineBar = (LinearLayout) findViewById(R.id.title_bar_refine_layout);
		refineBar.setVisibility(View.VISIBLE);
		refineBar.setOnClickListener(this);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.browse_products_ad_layout);

		final RelativeLayout title = (RelativeLayout) findViewById(R.id.title_bar_title_container);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// Both side margins equal the refine bar's width plus the configured margin, so the title
		// stays centred between the refine bar and an equally wide space on the other side.
		params.setMargins(refineBar.getLayoutParams().width + getResources().getInteger(R.integer.refine_margin), 0, refineBar.getLayoutParams().width + getResources().getInteger(R.integer.refine_margin), 0);
		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		title.setLayoutParams(params);

		// The footer is added before any adapter is set; on older Android releases addFooterView
		// must come before setAdapter.
		loadingFooter = inflater.inflate(R.layout.s2g_products_loading_footer, listView, false);
		listView.addFooterView(loadingFooter);

		placeholderText = (TextView)findViewById(R.id.product_listing_no_content_label);

		final TextView titleText = (TextView)findViewById(R.id.title_bar_title_text);
		refineLayout = (LinearLayout)findViewById(R.id.browse_products_refine_view);
		filterButton = (Button)findViewById(R.id.browse_products_refine_view_filter_btn);
		filterButton.setOnClickListener(this);
		sortButton = (Button)findViewById(R.id.browse_products_refine_view_sort_btn);
		sortButton.setOnClickListener(this);
		clearButton = (Button)findViewById(R.id.browse_products_refine_view_clear_btn);
		clearButton.setOnClickListener(this);
		applyButton = (Button)findViewById(R.id.browse_products_refine_view_apply_btn);
		applyButton.setOnClickListener(this);
		noFiltersLabel = (TextView)findViewById(R.id.browse_products_refine_view_no_filters);
		filterListView = (ExpandableListView) findViewById(R.id.browse_products_refine_view_filter_list);
		sortListView = (ListView) findViewById(R.id.browse_products_refine_view_sort_list);

		loadAd(0, R.id.browse_products_ad_layout);

		// Every branch compares the same extra, so a missing "ActivityContent" extra would throw
		// here before any mode is chosen.
		if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory")) {
			if (CategoryManager.getInstance().getSelectedCategory() != null) {
				titleText.setText(CategoryManager.getInstance().getSelectedCategory().getName());
			}
			adSlot = 11;
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
			if (CategoryManager.getInstance().getSelectedCategory() != null) {
				titleText.setText(CategoryManager.getInstance().getSelectedCategory().getName());
			}
			adSlot = 10;
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
			titleText.setText(getResources().getString(R.string.mcSearchController_searchBar_placeholder));
			adSlot = 11;
		} else if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
			titleText.setText((String) getIntent().getExtras().get("MyListName"));
			adSlot = 9;
		} else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
			titleText.setText(getResources().getString(R.string.panelView_pastPurchases_text));
			adSlot = 8;
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
			titleText.setText(getResources().getString(R.string.mcNavigation_adLanding_title));
			adLayout.setVisibility(View.GONE);
			adLanding = true;
		}

		// Search results were loaded before this screen opened, so they are shown straight away;
		// the filter and sort adapters are built only when that list is not null.
		if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
			products = ProductManager.getInstance().getProducts();
			if (products != null) {
				showPlaceholder(listView, false);
				filterAdapter = new FilterExpandableListAdapter(ProductListing.this, ProductManager.getInstance().getFacets(), ProductListing.this);
				sortAdapter = new SortListAdapter(ProductListing.this, R.layout.s2g_refine_child_row, ProductManager.getInstance().getSortLinks());
				showProducts(products);
			}
		} else {
			// Ad landing and the other modes clear different product stores in the manager,
			// matching the stores that onSuccess reads.
			if (adLanding) {
				ProductManager.getInstance().clearListProducts();
			} else {
				ProductManager.getInstance().clearProducts();
			}
			
			// reset variables
			filtersApplied = false;
			
			// set up products receivers
			onItemsRetrieved();
			
			// load products
			ActivityUtil.showProgressDialog(ProductListing.this);
			// getRequestUrl returns the base URL with take=10 on first use, so the first page
			// holds at most 10 rows.
			loadUrl(getRequestUrl());
		}
		
		// Saved so onResume can restore it as the selected category after another screen changes
		// the selection.
		category = CategoryManager.getInstance().getSelectedCategory();
	}

	/**
	 * Re-registers the broadcast receivers, refreshes analytics, and merges the stored product
	 * list with the cart so quantities changed on other screens appear in the rows.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// determine if activity is for ad landing
		adLanding = getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding");

		// set up products receivers
		onItemsRetrieved();
		updateScanButtonVisibility();

		// send page view and analytics events
		updateCartDisplay();

		// When the entry manager reports an authentication, a progress dialog is shown and the
		// flag is cleared, so it happens once per authentication.
		if (ServicesApiEntryManager.getInstance().isAuthenticated()) {
			ActivityUtil.showProgressDialog(ProductListing.this);
			ServicesApiEntryManager.getInstance().setAuthenticated(false);
		}

		if (adLanding) {
			products = ProductManager.getInstance().getListProducts();
		} else {
			products = ProductManager.getInstance().getProducts();
		}
		if (products != null) {
			// mergeWithCart works on the same list the adapter holds, so notifyDataSetChanged is
			// enough to redraw; the adapter is null until showProducts has built one.
			ProductManager.getInstance().mergeWithCart(products);
			if (productAdapter != null) {
				productAdapter.notifyDataSetChanged();
			}
		}
		
		// onListScroll and showProducts read counts from the selected category, so it is put back
		// to this screen's category on every resume.
		CategoryManager.getInstance().setSelectedCategory(category);
	}

	/**
	 * Unregisters the receivers registered in onResume, so no broadcast reaches this activity
	 * while it is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// unregister product receivers
		unregisterListReceivers();
	}
	
	/**
	 * Handles clicks on the refine bar and the buttons of the refine panel.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == refineBar) {
			showRefinePanel();
		} else if (v == filterButton) {
			showFilterTab();
		} else if (v == sortButton) {
			showSortTab();
		} else if (v == applyButton) {
			applyFilters();
		} else if (v == clearButton) {
			clearFilters();
		}
	}

	/**
	 * Creates the two receivers and three intent filters once, then registers them on each call.
	 * listReceiver is registered twice, once for cart updates and once for product results, while
	 * errorReceiver handles only product errors.
	 */
	@Override
	protected void onItemsRetrieved() {
		// The receivers are kept across pause and resume, so the same objects are later
		// unregistered by unregisterListReceivers.
		if (listReceiver == null) {
			listReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.CART_UPDATED)) {
						refreshCartBadge();
					} else if (intent.getAction().equals(BusinessConstants.PRODUCTS_RETRIEVED)) {
						onSuccess();
					}
				}
			};
		}
		if (errorReceiver == null) {
			errorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.PRODUCTS_ERROR)) {
						handleResult(intent);
					}
				}
			};
		}
		
		if (refreshFilter == null) {
			refreshFilter = new IntentFilter(BusinessConstants.CART_UPDATED);
		}
		if (productsFilter == null) {
			productsFilter = new IntentFilter(BusinessConstants.PRODUCTS_RETRIEVED);
		}
		if (errorFilter == null) {
			errorFilter = new IntentFilter(BusinessConstants.PRODUCTS_ERROR);
		}
		
		// Registration happens on every call, and onResume calls this each time, so it relies on
		// onPause having unregistered the previous registration.
		registerReceiver(listReceiver, refreshFilter);
		registerReceiver(listReceiver, productsFilter);
		registerReceiver(errorReceiver, errorFilter);
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.s2g_products_listing;
	}

	/**
	 * Fetches the next page when the last product row becomes the last visible item, and removes
	 * the loading footer once the list holds every product.
	 */
	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so subtracting 1 gives the product row count; e.g.
		// 25 rows plus footer gives 26 - 1 = 25, matching a total count of 25.
		if ((totalItemCount -1) == CategoryManager.getInstance().getSelectedCategory().getProductCount() || (totalItemCount - 1) == CategoryManager.getInstance().getSelectedCategory().getTotalCount()) {
			listView.removeFooterView(loadingFooter);
		}

		// Example with a total of 25: skip 0 < 15 requests skip 10, then 10 < 15 requests skip 20,
		// then 20 < 15 stops, so three pages of at most 10 rows cover all 25.
		if (visibleItemCount != 0 && ((firstVisibleItem + visibleItemCount) == (totalItemCount - 1)) && !loadingMore && skipCount < (CategoryManager.getInstance().getSelectedCategory().getTotalCount() - 10)) {
			// Stored so that, if showProducts rebuilds the adapter, it scrolls back to about one
			// screen above the current position.
			firstVisibleIndex = (firstVisibleItem - visibleItemCount);
			skipCount = skipCount + 10;
			StringBuilder url = new StringBuilder((String) getIntent().getExtras().get("Url"));

			// Same filter-building steps as applyFilters: options are joined with a URL-encoded
			// "|" and appended after the base URL's own "Filter=" value if it has one.
			if (ProductManager.getInstance().getFacetOptions() != null && !ProductManager.getInstance().getFacetOptions().isEmpty()) {
				// This check is case-sensitive, so only a capital "Filter=" already in the base
				// URL is extended; otherwise a new filter parameter is added with "?" or "&".
				if (url.toString().contains("Filter=")) {
					url.append(DataUtils.urlEncode("|"));
				} else {
					if (url.toString().contains("?")) {
						url.append("&filter=");
					} else {
						url.append("?filter=");
					}

				}
				// Each option but the last is followed by the encoded separator; for options A, B
				// and C the parameter value becomes A, sep, B, sep, C.
				ArrayList<FacetOption> filters = new ArrayList<FacetOption>(ProductManager.getInstance().getFacetOptions().values());
				for (FacetOption option : filters) {
					if (filters.indexOf(option) != (filters.size() - 1)) {
						url.append(option.getValue()).append(DataUtils.urlEncode("|"));
					} else {
						url.append(option.getValue());
					}

				}
			}
			// The sort value comes from the manager's current sort link, appended as its own
			// parameter.
			if (ProductManager.getInstance().getCurrentSort() != null) {
				if (url.toString().contains("?")) {
					url.append("&sort=");
				} else {
					url.append("?sort=");
				}	
				url.append(ProductManager.getInstance().getCurrentSort().getUrl());
			}

			// take stays 10 on every page, while skip moves forward; e.g. the second page ends
			// with "&take=10&skip=10".
			if (url.toString().contains("?")) {
				url.append("&take=");
			} else {
				url.append("?take=");
			}	
			url.append(10);
			url.append("&skip=");
			url.append(skipCount);
			// Set before the request so that onSuccess takes its paging branch and so that no
			// second page request is sent while this one is out.
			loadingMore = true;

			currentUrl = url.toString();
			loadUrl(url.toString());
		}
	}

	/**
	 * Handles taps on a row's buttons, told apart by the id of the tapped view. Each cart change
	 * raises CartManager's pending-request count and shows the cart progress indicator before the
	 * request is sent.
	 */
	@Override
	public void onRowBound(View convertView, final ProductListViewHolder holder, String category, final int position) {
		// Add to cart starts the row at quantity 1 and records the product's options by product
		// id, so a later delete can restore them.
		if (convertView.getId() == R.id.browse_product_row_add_to_cart_button) {
			trackProductAdded(products.get(position));
			products.get(position).setDiscounted(true);
			holder.addUpdateProgress.setVisibility(View.VISIBLE);
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setSummaryPending(true);

			// Kept in ProductManager's attribute map keyed by product id; the delete path reads it
			// back after removing the item.
			ProductManager.getInstance().getProductAttributes().put(products.get(position).getProductId(), products.get(position).getOptions());
			// The requested quantity serves as the in-cart quantity for this row, starting at 1 on add.
			products.get(position).setRequestedQuantity(1);
			holder.quantityButton.setText(Integer.toString(1));

			// While the cart is loading, the local cart map is left unchanged and only the server
			// request is sent.
			if (!CartManager.getInstance().isLoading()) {
				if (CartManager.getInstance().getCart().getProductsByCategory().containsKey(products.get(position).getCategoryName())) {
					CartManager.getInstance().getCart().getProductsByCategory().get(products.get(position).getCategoryName()).add(products.get(position));
				} else {
					ArrayList<Product> tempList = new ArrayList<Product>();
					tempList.add(products.get(position));
					CartManager.getInstance().getCart().getProductsByCategory().put(products.get(position).getCategoryName(), tempList);
				}
			}

			// Incremented before addItem, so the pending total already counts this request when it
			// starts.
			CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
			CartManager.getInstance().addItem(new Object[]{DataUtils.getServiceUrl("cart"), products.get(position), Integer.valueOf(1)});
		} else if (convertView.getId() == R.id.browse_product_row_plus_button) {
			String analyticsName = products.get(position).getSku();

			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.PLUS_BUTTON_ON_PRODUCTS_LISTING, analyticsName));
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setSummaryPending(true);
			products.get(position).setRequestedQuantity(products.get(position).getRequestedQuantity() + 1);
			holder.quantityButton.setText(Integer.toString(products.get(position).getRequestedQuantity()));

			// At the configured maximum quantity the plus button is disabled and faded; the minus
			// path enables it again below the maximum.
			if (products.get(position).getRequestedQuantity() == getResources().getInteger(R.integer.max_quantity)) {
				holder.plusButton.setEnabled(false);

				holder.plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
			}

			// available is used here as a burst flag: only the first tap of a burst marks it false
			// and adds one pending request, so later taps within the delay add none.
			if (products.get(position).getAvailable()) {
				products.get(position).setAvailable(false);
				CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
			}

			// Cancelling and replacing the timer restarts the 500 ms delay on each tap; e.g. three
			// taps within 500 ms take quantity 1 to 4 and send a single update with 4.
			holder.updateTimer.cancel();
			holder.updateTimer.purge();
			holder.updateTimer = new Timer();

			// The task runs on a timer thread, so the cart update is posted to the UI thread,
			// where it reads the quantity as it is when the delay ends.
			holder.updateTimer.schedule(new TimerTask() {
				@Override
				public void run() {	
					// Posts to the UI thread, which sends the quantity as it stands when the delay ends.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							products.get(position).setAvailable(true);
							CartManager.getInstance().updateItem(new Object[]{products.get(position).getOptions().get("self"), products.get(position), Integer.valueOf(products.get(position).getRequestedQuantity())});
						}
					});
				}
			}, 500);

		} else if (convertView.getId() == R.id.browse_product_row_minus_button) {
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setSummaryPending(true);

			// Above 2, minus uses the same debounced update as plus; at 2 it drops to 1 and sends
			// at once; at 1 it deletes the item from the cart.
			if (products.get(position).getRequestedQuantity() > 2) {
				String analyticsName = products.get(position).getSku();

				Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.MINUS_BUTTON_ON_PRODUCTS_LISTING, analyticsName));

				products.get(position).setRequestedQuantity(products.get(position).getRequestedQuantity() - 1);
				holder.quantityButton.setText(Integer.toString(products.get(position).getRequestedQuantity()));

				if (products.get(position).getRequestedQuantity() < getResources().getInteger(R.integer.max_quantity)) {
					holder.plusButton.setEnabled(true);

					holder.plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
				}

				if (products.get(position).getAvailable()) {
					products.get(position).setAvailable(false);
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				}

				holder.updateTimer.cancel();
				holder.updateTimer.purge();
				holder.updateTimer = new Timer();

				holder.updateTimer.schedule(new TimerTask() {
					@Override
					public void run() {						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								products.get(position).setAvailable(true);
								CartManager.getInstance().updateItem(new Object[]{products.get(position).getOptions().get("self"), products.get(position), Integer.valueOf(products.get(position).getRequestedQuantity())});
							}
						});
					}
				}, 500);

			} else if (products.get(position).getRequestedQuantity() == 2){
				// Going from 2 to 1 cancels any waiting debounced update and sends quantity 1
				// immediately in its place.
				String analyticsName = products.get(position).getSku();

				Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.MINUS_BUTTON_ON_PRODUCTS_LISTING, analyticsName));
				products.get(position).setRequestedQuantity(products.get(position).getRequestedQuantity() - 1);
				holder.quantityButton.setText(Integer.toString(products.get(position).getRequestedQuantity()));
				holder.updateTimer.cancel();
				holder.updateTimer.purge();

				// If a burst was already counted (available false), its pending request is reused
				// and the flag is reset; otherwise a new pending request is counted.
				if (products.get(position).getAvailable()) {
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				} else {
					products.get(position).setAvailable(true);
				}

				CartManager.getInstance().updateItem(new Object[]{products.get(position).getOptions().get("self"), products.get(position), Integer.valueOf(products.get(position).getRequestedQuantity())});
			} else if (products.get(position).getRequestedQuantity() == 1){
				String analyticsName = products.get(position).getSku();

				Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.DELETE_FROM_CART_ON_PRODUCTS_LISTING, analyticsName));
				// All three buttons stay disabled until the collapse animation ends, so no second
				// tap can act on the row during the delete.
				holder.addToCartButton.setEnabled(false);
				holder.minusButton.setEnabled(false);
				holder.plusButton.setEnabled(false);
				// Shrinks the add button back to its resting width over 500 ms; the delete request
				// is sent only when the animation ends.
				ResizeButtonAnimation collapse = new ResizeButtonAnimation(holder.addToCartButton, DataUtils.getAppContext().getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
				collapse.setDuration(500L);

				collapse.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						products.get(position).setRequestedQuantity(0);
						holder.quantityButton.setText(Integer.toString(0));

						// Removes from the local cart map every entry under the product's category
						// whose product id matches this row's.
						for (int i = 0; i < CartManager.getInstance().getCart().getProductsByCategory().get(products.get(position).getCategoryName()).size(); i++) {
							if (CartManager.getInstance().getCart().getProductsByCategory().get(products.get(position).getCategoryName()).get(i).getProductId().equals(products.get(position).getProductId())) {
								CartManager.getInstance().getCart().getProductsByCategory().get(products.get(position).getCategoryName()).remove(i);
							}
						}
						// One pending request is counted for the delete, as for add and update.
						CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
						CartManager.getInstance().deleteItem(new Object[]{products.get(position).getOptions().get("self"), products.get(position)});

						// Puts back the options saved when the item was added, so the row returns
						// to its state from before the add.
						if (ProductManager.getInstance().getProductAttributes().containsKey(products.get(position).getProductId())) {
							products.get(position).setOptions((HashMap<String, String>) ProductManager.getInstance().getProductAttributes().get(products.get(position).getProductId()));
						}

						holder.addToCartButton.setEnabled(true);
						holder.minusButton.setEnabled(true);
						holder.plusButton.setEnabled(true);
					}
				});

				holder.addToCartButton.startAnimation(collapse);
			}

		} else if (convertView.getId() == R.id.browse_product_row_sizes_button) {

			// Generate dialog content
			ArrayList<String> keys = new ArrayList<String>(products.get(position).getVariants().keySet());
			// The dialog lists the variant keys, and the adapter also gets the variant map and the
			// row's current size.
			final SizesArrayAdapter adapter = new SizesArrayAdapter(this, R.layout.s2g_size_row, keys, products.get(position).getVariants(), products.get(position).getSize());

			// Generate the dialog
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					adapter.setSelectedSize(adapter.getSizes().get(index));

					// The picked size maps to a variant product id; if the cart already holds that
					// id, the cart's Product replaces this row so its quantity and options are
					// shown.
					boolean found = false;
					//Sets the Product information to that of the selected size
					for (String category : CartManager.getInstance().getCart().getProductsByCategory().keySet()) {
						for (Product product : CartManager.getInstance().getCart().getProductsByCategory().get(category)) {
							if (found) 
								break;
							if (product.getProductId().equals(products.get(position).getVariants().get(adapter.getSelectedSize()))) {
								found = true;
								products.set(position, product);
							}
						}
					}

					//Prevents adding the same items twice to the cart
					if (!found) {
						// Otherwise a copy of the row's product takes the new size and variant id
						// with quantity 0, so picking a size never adds anything to the cart.
						Product p = new Product(products.get(position));
						p.setSize(adapter.getSelectedSize());
						p.setProductId(products.get(position).getVariants().get(adapter.getSelectedSize()));
						p.setRequestedQuantity(0);
						products.set(position, p);
					}

					productAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}).create();

			// Display dialog
			dialog.show();
		}
	}

	/**
	 * Opens product details using the intent's own extras bundle, with ActivityContent switched to
	 * the matching details mode; GAEventPath is carried over from the category and specials modes
	 * and set to a fixed path for search.
	 */
	@Override
	public void onItemSelected(int position, String productName) {
		// The bundle returned by getExtras is edited and passed on, keeping every original extra,
		// such as "Url", for the details screen.
		Bundle bundle = getIntent().getExtras();

		bundle.putInt("ProductListId", position);
		bundle.putString("Url", getIntent().getExtras().getString("Url"));

		if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory")) {
			bundle.putString("GAEventPath", (String) getIntent().getExtras().get("GAEventPath"));
			bundle.putString("ActivityContent", "ProductDetailsById");
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
			bundle.putString("GAEventPath", "/mcom/search/scan");
			bundle.putString("ActivityContent", "ProductDetailsFromSearch");
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
			bundle.putString("ActivityContent", "ProductDetailsFromAdLandingPage");
			bundle.putString("ad_origin_key", getIntent().getExtras().getString("ad_origin_key"));
		} else if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
			bundle.putString("ActivityContent", "ProductDetailsFromMyLists");
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
			bundle.putString("GAEventPath", (String) getIntent().getExtras().get("GAEventPath"));
			bundle.putString("ActivityContent", "ProductDetailsFromSpecials");
		} else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
			bundle.putString("ActivityContent", "ProductDetailsFromPastPurchases");
		}

		ActivityUtil.launchActivityWithBundleTransition(ProductListing.this, ProductDetailsFragmentActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Shows the mode's placeholder text for an empty list, or builds a new adapter for a non-empty
	 * one; a null list leaves the screen unchanged.
	 */
	private void showProducts(List<Product> products) { 
		if (products != null) {
			if (products.isEmpty()) {
				// show placeholder text if list is empty
				showPlaceholder(listView, true);
				if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory")) {
					placeholderText.setText(getResources().getString(R.string.message_noItemsInCategory));
				} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
					placeholderText.setText(getResources().getString(R.string.message_noSpecials));
				} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
					// In search mode the title bar shows the query followed by the selected
					// category's total count, even when there are no results.
					TextView total = (TextView) findViewById(R.id.title_bar_product_item_total);
					total.setVisibility(View.VISIBLE);
					total.setText(ProductManager.getInstance().getSearchQuery() + "(" + CategoryManager.getInstance().getSelectedCategory().getTotalCount() + ")");
					placeholderText.setText(getResources().getString(R.string.message_noSearchResults));
				} else if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
					placeholderText.setText(getResources().getString(R.string.message_noItemsInCategory));
				} else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
					placeholderText.setText(getResources().getString(R.string.message_noPastPurchases));
				} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
					placeholderText.setText(getResources().getString((R.string.message_noItemsInCategory)));
				}
			} else { 
				if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
					TextView total = (TextView) findViewById(R.id.title_bar_product_item_total);
					total.setVisibility(View.VISIBLE);
					total.setText(ProductManager.getInstance().getSearchQuery() + " (" + CategoryManager.getInstance().getSelectedCategory().getTotalCount() + ")");
				}
				// A new adapter is built on each call; it is also the list's scroll listener,
				// which is presumably how onListScroll is reached.
				productAdapter = new ProductListArrayAdapter(ProductListing.this, this, R.layout.s2g_product_row, products, null, this, false);
				listView.setAdapter(productAdapter);
				listView.setOnScrollListener(productAdapter);
				// Restores the position saved by onListScroll, or 0 after refine actions reset it.
				listView.setSelectionFromTop(firstVisibleIndex, 0);
			}
		}
	}

	/**
	 * Sends the URL and the ad-landing flag to the manager; the outcome comes back as a broadcast
	 * handled by onSuccess or handleResult.
	 */
	private void loadUrl(String url) {
		ProductManager.getInstance().loadProducts(new Object[]{url, Boolean.valueOf(adLanding)});
	}

	/**
	 * Runs on PRODUCTS_RETRIEVED: a first or refine load rebuilds the list, the refine bar
	 * highlight and the refine adapters, while a page load only refreshes the existing adapter.
	 */
	final void onSuccess() {
		if (adLanding) {
			products = ProductManager.getInstance().getListProducts();
		} else {
			products = ProductManager.getInstance().getProducts();
		}
		// loadingMore tells a paging response apart from a first or refine load.
		if (!loadingMore) {
			showPlaceholder(listView, false);
			
			// The highlight is on only after applyFilters and when a facet option is selected or a
			// sort is set; applying with neither leaves it off.
			if (filtersApplied
					&& (ProductManager.getInstance().getFacetOptions() != null
							&& !ProductManager.getInstance().getFacetOptions().isEmpty() 
							|| ProductManager.getInstance().getCurrentSort() != null)) {
				setRefineHighlight(true);
			} else {
				setRefineHighlight(false);
			}

			// if search and only one product, launch PD for it
			if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")
					&& products.size() == 1) {
				// A search with exactly one result skips the list and opens that product's details
				// directly, at list index 0.
				Bundle bundle = new Bundle();

				bundle.putInt("ProductListId", 0);
				bundle.putString("Url", getIntent().getExtras().getString("Url"));
				bundle.putString("ActivityContent", "ProductDetailsFromSearch");

				ActivityUtil.launchActivityWithBundleTransition(ProductListing.this, ProductDetailsFragmentActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				// show products
				showProducts(products);
			}

			// reload filter list data
			filterAdapter = new FilterExpandableListAdapter(ProductListing.this, ProductManager.getInstance().getFacets(), ProductListing.this);
			sortAdapter = new SortListAdapter(ProductListing.this, R.layout.s2g_refine_child_row, ProductManager.getInstance().getSortLinks());

			// The filter and sort adapters above are rebuilt from the manager's latest facets and
			// sort links, so the refine panel matches this result.
			ActivityUtil.dismissDialog(ProductListing.this);
		} else {
			// Cleared here so the next scroll to the end can request another page.
			loadingMore = false;

			ActivityUtil.dismissDialog(ProductListing.this);
			productAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on PRODUCTS_ERROR; it clears the paging flag so scrolling can retry, and tells an empty
	 * result apart from a failure.
	 */
	private void handleResult(Intent data) { 
		loadingMore = false;

		// Code 204 means no content here and shows the mode's empty placeholder instead of an
		// error; a missing code reads as -1 and goes to the error dialog.
		if (data.getIntExtra("Error code", -1) == 204) {
			showPlaceholder(listView, true);
			ActivityUtil.dismissDialog(ProductListing.this);

			if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory") || getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials") || getIntent().getExtras().get("ActivityContent").equals("MyLists")) { 
				placeholderText.setText(getResources().getString(R.string.message_noItemsInCategory));
			} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) { 
				placeholderText.setText(getResources().getString(R.string.message_noSearchResults));
			} else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
				placeholderText.setText(getResources().getString(R.string.message_noPastPurchases));
			} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
				placeholderText.setText(getResources().getString((R.string.message_noItemsInCategory)));
			}
		} else {
			if (filterAdapter != null) {
				filterAdapter.notifyDataSetChanged();
			}
			if (sortAdapter != null) {
				sortAdapter.notifyDataSetChanged();
			}

			ActivityUtil.dismissDialog(ProductListing.this);

			// get error message
			ErrorMessage error = (ErrorMessage) data.getSerializableExtra("Error Message");

			// The two dialogs differ only in the fallback text used when the broadcast carries no
			// ErrorMessage.
			if (filtersApplied) {
				if (error == null) {
					error = new ErrorMessage();
					error.setMessage(getString(R.string.message_filterUpdateFailed));
				}

				new AlertDialog.Builder(ProductListing.this)
				.setMessage(error.getMessage())
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_retry),  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						ActivityUtil.showProgressDialog(ProductListing.this);

						// Retry resends currentUrl, which holds the last request, including the
						// take and skip values of a failed page.
						loadUrl(currentUrl);
					}
				})
				.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						finish();
					}
				})
				.create()
				.show();
			} else {
				if (error == null) {
					error = new ErrorMessage();
					error.setMessage(getString(R.string.message_genericConnectionError));
				}

				new AlertDialog.Builder(ProductListing.this)
				.setMessage(error.getMessage())
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_retry),  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						ActivityUtil.showProgressDialog(ProductListing.this);

						loadUrl(currentUrl);
					}
				})
				.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						finish();
					}
				})
				.create()
				.show();
			}
		}
	}

	/**
	 * Runs on CART_UPDATED: hides the cart progress indicator, merges the cart into the shown
	 * product store, redraws the rows and updates the cart total label.
	 */
	final void refreshCartBadge() {
		navBarCartBtnProgress.setVisibility(View.GONE);

		if (adLanding) {
			ProductManager.getInstance().mergeWithCart(ProductManager.getInstance().getListProducts());
		} else {
			ProductManager.getInstance().mergeWithCart(ProductManager.getInstance().getProducts());
		}
		listView.invalidateViews();
		if (CartManager.getInstance().getCart().getSummary() != null) {
			// Text size follows the total string's length: up to 9 characters, exactly 10, or
			// exactly 11; a longer total keeps the size last set.
			if (CartManager.getInstance().getCart().getSummary().getTotal().length() <= 9) {
				navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
			} else if (CartManager.getInstance().getCart().getSummary().getTotal().length() == 10) {
				navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));

			} else if (CartManager.getInstance().getCart().getSummary().getTotal().length() == 11) {
				navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
			}
			navBarCartText.setText(CartManager.getInstance().getCart().getSummary().getTotal());
		}
	}

	/**
	 * Logs a page view and an analytics event for the saved-list and ad-landing modes only; other
	 * modes log nothing here.
	 */
	private void updateCartDisplay() {
		if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
			Logger.getInstance().logPageView("/mcom/MyList/");
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_PRODUCT_TO_CART_FROM_MY_LISTS));
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")){
			Logger.getInstance().logPageView("/mcom/advertisementproducts/{Ad Name}");
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_PRODUCT_TO_CART_FROM_PRODUCT_LISTING));
		}
	}

	/**
	 * Logs an add-to-cart event for the current mode, then a general product-added event with the
	 * category name and brand.
	 */
	private void trackProductAdded(Product product) {
		final String name = product.getSku();
		if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory")) {
			TuneLogger.trackAddToCart("Custom", product.getName());
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_TO_CART_FROM_PRODUCTS_FROM_CATEGORY, name));
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
			TuneLogger.trackAddToCart("Custom", product.getName());
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_TO_CART_FROM_PRODUCTS_FROM_SEARCH, name));
		} else if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
			TuneLogger.trackAddToCart("Custom", product.getName());
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_TO_CART_FROM_PRODUCTS_FROM_MY_LISTS, name));
		} else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
			TuneLogger.trackAddToCart("Custom", product.getName());
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_TO_CART_FROM_PRODUCTS_FROM_PAST_PURCHASES, name));
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
			// Only the specials mode passes the current price to the add-to-cart tracker, under a
			// different type label.
			TuneLogger.trackAddToCart("Circular", product.getName(), product.getCurrentPrice());
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_TO_CART_FROM_PRODUCTS_FROM_CATEGORY_SPECIALS, name));
		} else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
			TuneLogger.trackAddToCart("Custom", product.getName());
			Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.ADD_TO_CART_FROM_PRODUCTS_FROM_AD_LANDING, name));

			// Ad-landing adds an info log made of tagged fields: store id, search keywords, ad
			// origin, and the product's price under the ProductId tag.
			final StringBuilder b = new StringBuilder();
			b.append("<PseudoStoreId>").append(StoreManager.getInstance().getSelectedStore().getPseudoStoreId()).append("</PseudoStoreId>");
			b.append("<Keywords>").append(ProductManager.getInstance().getSearchQuery()).append("</Keywords>");
			b.append("<AdOrigin>").append(getIntent().getExtras().get("ad_origin_key")).append("</AdOrigin>");
			b.append("<ProductId>").append(product.getPrice()).append("</ProductId>");
			Logger.getInstance().logInfo(LoggerEventId.MCOMM_PLP_ADD, b.toString());
		}

		final String categoryPath = product.getCategoryName();
		final String productName = product.getBrand();

		Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.PRODUCT_ADDED_TO_CART, categoryPath, productName));
	}

	/**
	 * Shows the refine panel with the filter adapter attached and any facet that has a selected
	 * option expanded; with no facet groups, the no-filters label is shown unless the sort list is
	 * showing.
	 */
	private void showRefinePanel() {
		if (filterAdapter != null) {
			if (filterAdapter.getGroupCount() > 0) {
				filterListView.setAdapter(filterAdapter);
				//check if any previously selected filters need to be expanded
				if (ProductManager.getInstance().getFacetOptions() != null) {
					// The selected-options map is keyed by facet name, matched to facets ignoring
					// case, and each match is expanded by its index in the facet list.
					for (String key : ProductManager.getInstance().getFacetOptions().keySet()) {
						for (Facet f : ProductManager.getInstance().getFacets()) {
							if (f.getName().equalsIgnoreCase(key)) {
								filterListView.expandGroup(ProductManager.getInstance().getFacets().indexOf(f)); 
							}
						}
					}
				}
			} else {
				if (sortListView.getVisibility() != View.VISIBLE) {
					filterListView.setVisibility(View.GONE);
					noFiltersLabel.setVisibility(View.VISIBLE);
				}
			}
		}
		sortListView.setAdapter(sortAdapter);

		refineLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches the panel to the filter tab; the tapped tab button is disabled so it cannot be
	 * tapped again while selected.
	 */
	private void showFilterTab() {
		filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.generic_refine_filter_selector));
		filterButton.setTextColor(Color.WHITE);
		sortButton.setTextColor(getResources().getColor(R.color.branded_color_primary));
		sortButton.setEnabled(true);
		filterButton.setEnabled(false);
		sortListView.setVisibility(View.GONE);
		// With no filter groups, the no-filters label is shown in place of the filter list.
		if (filterAdapter != null && filterAdapter.getGroupCount() > 0) {
			filterListView.setVisibility(View.VISIBLE);
		} else {
			noFiltersLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches the panel to the sort tab, hiding both the filter list and the no-filters label.
	 */
	private void showSortTab() {
		sortButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.generic_refine_sort_selector));
		sortButton.setEnabled(false);
		filterButton.setEnabled(true);
		sortButton.setTextColor(Color.WHITE);
		filterButton.setTextColor(getResources().getColor(R.color.branded_color_primary));
		filterListView.setVisibility(View.GONE);
		noFiltersLabel.setVisibility(View.GONE);
		sortListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the panel, resets paging, and requests the first page of the base URL with the
	 * selected facet options and sort added; on past-purchases screens it also logs each filter
	 * value and the sort.
	 */
	private void applyFilters() {
		refineLayout.setVisibility(View.GONE);
		firstVisibleIndex = 0;
		skipCount = 0;

		ActivityUtil.showProgressDialog(ProductListing.this);

		StringBuilder url = new StringBuilder((String) getIntent().getExtras().get("Url"));
		
		if (ProductManager.getInstance().getFacetOptions() != null && !ProductManager.getInstance().getFacetOptions().isEmpty()) {
			// The same "Filter=" and separator rules as in onListScroll, so first-page and
			// later-page URLs carry matching filters.
			if (url.toString().contains("Filter=")) {
				url.append(DataUtils.urlEncode("|"));
			} else {
				if (url.toString().contains("?")) {
					url.append("&filter=");
				} else {
					url.append("?filter=");
				}
			}
			ArrayList<FacetOption> options = new ArrayList<FacetOption>(ProductManager.getInstance().getFacetOptions().values());
			for (FacetOption option : options) {
				if (options.indexOf(option) != (options.size() - 1)) {
					url.append(option.getValue()).append(DataUtils.urlEncode("|"));
				} else {
					url.append(option.getValue());
				}
				if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
					String analyticsName = "/mcom/PastPurchases/{days}".replace("{days}", option.getValue());
					Logger.getInstance().logPageView(analyticsName);
					Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.FILTER_PAST_PURCHASES, analyticsName));
				}
			}
		}
		if (ProductManager.getInstance().getCurrentSort() != null) {
			if (url.toString().contains("?")) {
				url.append("&sort=");
			} else {
				url.append("?sort=");
			}
			url.append(ProductManager.getInstance().getCurrentSort().getUrl());

			if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
				String analyticsName = "/mcom/PastPurchases/list/{sort term}/".replace("{sort term}", ProductManager.getInstance().getCurrentSort().getUrl());
				Logger.getInstance().logPageView(analyticsName);
				Logger.getInstance().logAnalytics(new AnalyticsEvent(AnalyticsConstants.SORT_PAST_PURCHASES, analyticsName));
			}
		}
		if (url.toString().contains("?")) {
			url.append("&take=");
		} else {
			url.append("?take=");
		}
		// No skip is added, so the request starts at the first row; e.g.
		// "base?filter=A&sort=S&take=10".
		url.append(10);

		// Sets the manager's replace flag and marks filters as applied before the request, so
		// onSuccess can turn on the refine highlight.
		ProductManager.getInstance().setReplaceProducts(true);
		filtersApplied = true;
		
		currentUrl = url.toString();
		
		loadUrl(url.toString());	
	}
	
	/**
	 * Switches the refine bar between its highlighted look (white text and icon) and its normal
	 * look.
	 */
	private void setRefineHighlight(boolean enable) {
		TextView text = (TextView) refineBar.findViewById(R.id.title_bar_refine_text);
		ImageView icon = (ImageView) refineBar.findViewById(R.id.title_bar_refine_disclosure);
		
		if (enable) {
			refineBar.setBackgroundResource(R.drawable.generic_refine_on_selector);
			text.setTextColor(Color.WHITE);
			icon.setColorFilter(Color.WHITE);
		} else {
			refineBar.setBackgroundResource(R.drawable.generic_selector);
			text.setTextColor(getResources().getColor(R.color.branded_title_bar_subtitle));
			icon.setColorFilter(getResources().getColor(R.color.branded_title_bar_subtitle));
		}
	}
	
	/**
	 * Resets the facet selection and requests the first page of the plain base URL with take=10
	 * and no filter.
	 */
	private void clearFilters() {
		refineLayout.setVisibility(View.GONE);
		firstVisibleIndex = 0;

		// Only the facet selection is reset; the URL built below has no sort, whatever the
		// manager's current sort.
		ProductManager.getInstance().resetFacetSelection();
		
		skipCount = 0;

		ActivityUtil.showProgressDialog(ProductListing.this);

		StringBuilder url = new StringBuilder((String) getIntent().getExtras().get("Url"));

		if (url.toString().contains("?")) {
			url.append("&take=");
		} else {
			url.append("?take=");
		}
		url.append(10);

		ProductManager.getInstance().setReplaceProducts(true);
		filtersApplied = false;
		
		currentUrl = url.toString();
		
		loadUrl(url.toString());	
	}
	
	/**
	 * Hides the nav-bar scan button on a device without a camera, where a scan starts nothing.
	 */
	private void updateScanButtonVisibility() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			navBarScanButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds and caches the first-page URL, base URL plus take=10, the first time it is called;
	 * later calls return currentUrl, which may by then hold a refine or paging URL.
	 */
	private String getRequestUrl() {
		if (currentUrl.isEmpty()) {
			StringBuilder url = new StringBuilder();
			url.append((String) getIntent().getExtras().get("Url"));
			if (url.toString().contains("?")) {
				url.append("&take=");
			} else {
				url.append("?take=");
			}	
			url.append(10);
			
			currentUrl = url.toString();
		}
		
		return currentUrl;
	}
}
