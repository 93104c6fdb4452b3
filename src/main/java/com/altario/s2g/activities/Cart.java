/*
 * Runs the cart screen. It builds a sectioned list from CartManager's category map, lets each row
 * change quantity or size or remove its item, and hosts the comments field, the substitutions
 * toggle and the checkout bar. User actions call CartManager or CheckoutManager and show progress,
 * and the results come back as broadcasts to the two receivers that onItemsRetrieved creates and
 * registers. productsBySection is the map the row callbacks index by section key and position, and
 * it is re-read from the cart whenever the list is rebuilt. The package-visible methods are not
 * called within this class: they are entry points for other classes in the package, such as the
 * small dialog and view listeners, each of which holds a Cart reference.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.common.views.BackAwareEditText;
import com.altario.logging.Logger;
import com.altario.logging.AnalyticsEvent;
import com.altario.logging.EventMapEntryBuilder;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.s2g.gui.adapters.SectionedListAdapter;
import com.altario.s2g.gui.delegates.KeyboardDelegate;
import com.altario.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Cart screen: products grouped by section, an order-comments footer, a substitutions toggle and a
 * checkout bar. Cart state lives in the CartManager singleton. This activity reacts to its
 * broadcasts through listReceiver and errorReceiver.
 */
public class Cart extends S2GSlideMainActivity implements KeyboardDelegate, ProductListingRowDelegate {

	/**
	 * Bar with the subtotal and the checkout button. The comments listeners hide it while the
	 * notes toolbar shows, and the done button, hideNotesToolbar and onDrawerOpened bring it back.
	 */
	RelativeLayout checkoutLayout;
	private Button checkoutButton;
    /**
     * Package-visible so that SubstitutionsErrorListener can flip the image back after a failed
     * save.
     */
    ImageButton substitutionsToggle;
    private TextView substitutionsDetails;

	/**
	 * Comments field. Its text is loaded from the cart's getStoreId value, written back by
	 * saveCommentsText and submitted by saveComments.
	 */
	BackAwareEditText commentsEditText;
	RelativeLayout addNotesToolbar;

	/**
	 * Section key to product list. onRowBound, CartSizeChoiceListener and CartQuantityUpdateTask
	 * read rows from it by key and position. It is replaced from getProductsByCategory each time
	 * the list is rebuilt, and it is null until the first load callback or refresh.
	 */
	Map<String, List<Product>> productsBySection;
	/**
	 * Null until the first buildSections. onResume and refreshSections test it to choose between
	 * building a new list and refreshing the existing one.
	 */
	private SectionedListAdapter sectionedAdapter;
	private View footerView;
	private Button emptyCartButton;
	
	/**
	 * All filters are created lazily in onItemsRetrieved and kept for the life of the activity, so
	 * registering again after a pause reuses them.
	 */
	private IntentFilter cartLoadedFilter;
	private IntentFilter cartLoadErrorFilter;

	private IntentFilter cartRefreshFilter;
	private IntentFilter cartFetchErrorFilter;
    private IntentFilter cartClearFilter;
    private IntentFilter cartSectionErrorFilter;
	private IntentFilter checkoutStartFilter;
	private IntentFilter orderErrorFilter;
	private IntentFilter fulfillmentsReadyFilter;
	private IntentFilter fulfillmentsRequestedFilter;

	private IntentFilter connectionErrorFilter;

	private IntentFilter substitutionsToggleFilter;
    private IntentFilter substitutionsErrorFilter;

    private IntentFilter commentsUpdateFilter;
	private IntentFilter commentsCloseFilter;
    private IntentFilter commentsSaveFilter;
    private IntentFilter commentsErrorFilter;

    /**
     * Read only by emptyCart, for the UserGuid and PseudoStoreId values it puts into the cart URL.
     */
    private final SharedPreferences prefs = DataUtils.getAppPreferences();

    /**
     * Shared by the substitutions and comments error dialogs. A new error dialog is created only
     * when none is showing, so at most one of the two is on screen at a time.
     */
    private AlertDialog alertDialog2;

    /**
     * True from registration in onItemsRetrieved until onPause. It stops the onResume call that
     * follows onCreate from registering the receivers a second time.
     */
    private boolean receiversRegistered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);

		//title setup
		TextView titleText = (TextView) findViewById(R.id.title_bar_title_text);
		titleText.setText(getResources().getString(R.string.panelView_cart_text));

		//wire navbar button
		navBarCartButton.setEnabled(false);

		//wire listview
		listView = (ListView) findViewById(R.id.cart_list);

		//wire overlay views
		checkoutLayout = (RelativeLayout) findViewById(R.id.cart_proceed_checkout_layout);
		subtotalText = (TextView) findViewById(R.id.cart_proceed_checkout_subtotal);
		checkoutButton = (Button) findViewById(R.id.cart_proceed_checkout_btn);
		checkoutButton.setOnClickListener(this);

		//wire footer
		footerView = inflater.inflate(R.layout.s2g_cart_list_footer, listView, false);
        RelativeLayout layout = (RelativeLayout)footerView.findViewById(R.id.cart_footer_comments_layout);
        layout.requestFocus();

        emptyCartButton = (Button) footerView.findViewById(R.id.empty_cart);
		emptyCartButton.setOnClickListener(this);
        substitutionsToggle = (ImageButton) footerView.findViewById(R.id.cart_footer_allow_substitutions_btn);
        substitutionsToggle.setOnClickListener(this);
        substitutionsDetails = (TextView) footerView.findViewById(R.id.cart_footer_allow_substitutions_details);
        substitutionsDetails.setOnClickListener(this);
		commentsEditText = (BackAwareEditText) footerView.findViewById(R.id.cart_footer_comments_editText);
		// The field reports back through this activity's KeyboardDelegate method hideNotesToolbar,
		// which restores the checkout bar and reloads the field text.
		commentsEditText.setKeyboardDelegate(this);
		// The click and focus listeners both hide the checkout bar and show the notes toolbar. The
		// focus listener acts only when the field gains focus.
		commentsEditText.setOnClickListener(new CartCommentsClickListener(this));

		commentsEditText.setOnFocusChangeListener(new CartCommentsFocusListener(this));

		//wire notes toolbar
		addNotesToolbar = (RelativeLayout) findViewById(R.id.cart_add_notes_toolbar);
		
		Button doneButton = ((Button) findViewById(R.id.cart_add_notes_ok_btn));
		// The done button saves the comments and closes the notes toolbar.
		doneButton.setOnClickListener(new CartNotesDoneListener(this));

		// The receivers must be registered before onSuccess submits the cart, or the broadcasts
		// answering that request could arrive with nobody listening.
		onItemsRetrieved();

		// If no load is under way, a new cart submit starts. Otherwise only the progress dialog is
		// shown while the load already running finishes.
		if(!CartManager.getInstance().isLoading()){
			onSuccess();
		}
		else{
			ActivityUtil.showProgressDialog(this);
		}

        placeholderText = (TextView) findViewById(R.id.receipts_no_content_label);
	}

	@Override
	public void onResume(){
		super.onResume();
		// onCreate's registration covers the first resume; after a pause, which unregisters the
		// receivers, they are registered again here. Receivers and filters are created only once.
		onItemsRetrieved();
		refreshHolders();

		// Page-view and event-map logging is skipped when the activity is finishing.
		if(!isFinishing()) {
			Logger.getInstance().logPageView("/mcom/Cart/");
			Logger.getInstance().logEventMap(new EventMapEntryBuilder() {
				@Override
				public void buildEventMapProperties(Map<String, String> props) {
					props.put("pageName", "Cart");
				}
			});
		}

		// When the authenticated flag is set, it is cleared and the method returns after showing
		// progress. This skips the list, subtotal and checkout refresh below for this resume.
		if(ServicesApiEntryManager.getInstance().isAuthenticated()){
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().setAuthenticated(false);
			return;
		}

		// The list is only refreshed once it exists. Before the first build, the list comes from
		// the load started in onCreate.
		if(sectionedAdapter != null){
			refreshSections(CartManager.getInstance().getCart().getProductsByCategory());
		}

		// The subtotal line is the label text, two spaces, then the summary's subtotal string. It
		// is left unchanged when there is no summary yet.
		if(CartManager.getInstance().getCart().getSummary() != null){
			subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getSummary().getSubtotal());
		}

		// getLoaded is set true by the removal path in onRowBound when no remaining product is in
		// stock. True disables checkout and dims it to alpha 160 of 255; false enables it at full
		// opacity. updateCheckoutButton applies the same rule.
		if(CartManager.getInstance().getCart().getLoaded()){
            checkoutButton.setEnabled(false);
            checkoutButton.getBackground().setAlpha(160);
        }else{
            checkoutButton.setEnabled(true);
            checkoutButton.getBackground().setAlpha(255);
        }
	}

	@Override
	protected void onPause(){
		super.onPause();
		// super.onPause unregistered listReceiver and errorReceiver.
		receiversRegistered = false;
		releaseHolders();
	}

	@Override
	public void onClick(View v){
		// The clicked view is matched by identity against this screen's views. A view that matches
		// none of them gets only the base handling.
		super.onClick(v);
		
		if(v == checkoutButton){

			Logger.getInstance().logAnalytics(new AnalyticsEvent() {
				@Override
				public void buildAnalyticsProperties(Map<String, String> props) {
					props.put("events", "prop5");
				}
			});
			// Shows progress and loads the checkout. The outcome arrives by broadcast, and
			// failures reach showCheckoutError.
			startCheckout();

		}else if(v == substitutionsToggle){

			Logger.getInstance().logAnalytics(new AnalyticsEvent() {
				@Override
				public void buildAnalyticsProperties(Map<String, String> props) {
					props.put("events","prop14");
				}
			});
			// The flag and image are flipped locally before the save is submitted. If the save
			// fails, SubstitutionsErrorListener flips both back. For example, off becomes on here,
			// and a failed save returns it to off.
			if(CartManager.getInstance().getCart().getSubstitutions().isEnabled()){
				substitutionsToggle.setImageResource(R.drawable.mcomm_toggle_off);
				CartManager.getInstance().getCart().getSubstitutions().setEnabled(false);
			}else{
				substitutionsToggle.setImageResource(R.drawable.mcomm_toggle_on);
				CartManager.getInstance().getCart().getSubstitutions().setEnabled(true);
			}
			toggleSubstitutions();
		}else if(v == substitutionsDetails){
			// Shows the substitutions note in a dialog that cannot be cancelled and has only an OK
			// button.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(CartManager.getInstance().getCart().getSubstitutions().getNote()).setCancelable(false)
					.setPositiveButton(R.string.alert_ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}else if(v == emptyCartButton){

			Logger.getInstance().logAnalytics(new AnalyticsEvent() {
				@Override
				public void buildAnalyticsProperties(Map<String, String> props) {
					props.put("events", "prop20");
				}
			});
			// The cart is emptied only after confirmation. "Yes" runs emptyCart;
			// "No" just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cartScreen_emptyCartAlert_title);
			builder.setMessage(R.string.cartScreen_emptyCartAlert_text).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_yes), new CartEmptyConfirmListener(this))
					.setNegativeButton(getResources().getString(R.string.alert_no), null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	@Override
	protected int getContentLayoutResId() {
		return R.layout.s2g_cart;
	}
	
	@Override
	public void onDrawerOpened(View view){
        // While the drawer is open the field cannot take focus by touch, and the checkout bar is
        // shown in place of the notes toolbar. onDrawerClosed reverses this.
        commentsEditText.setFocusableInTouchMode(false);
		checkoutLayout.setVisibility(View.VISIBLE);
		addNotesToolbar.setVisibility(View.GONE);

		DisplayUtils.hideKeyboard(commentsEditText, getApplicationContext());

	}

	@Override
	public void onDrawerClosed(View view){
        // Makes the field touch-focusable again and opens the keyboard on it.
        commentsEditText.setFocusableInTouchMode(true);
		DisplayUtils.showKeyboard(commentsEditText, getApplicationContext());
	}

	/**
	 * rowView is the control that was tapped, and key with position locates its product in
	 * productsBySection. Only the plus, minus and sizes buttons are handled; any other id does
	 * nothing.
	 */
	@Override
	public void onRowBound(View rowView, 
			final ProductListViewHolder holder, final String key, final int position) {

		//override to set button behaviors
		if(rowView.getId() == R.id.browse_product_row_plus_button){

			// Despite its name, priceText holds the product's SKU, which is sent as eVar7.
			final String priceText = productsBySection.get(key).get(position).getSku();

			Logger.getInstance().logAnalytics(new AnalyticsEvent() {
				@Override
				public void buildAnalyticsProperties(Map<String, String> props) {
					props.put("events", "event6, event24");
					props.put("eVar7",priceText);
				}
			});

			// The nav-bar spinner and the pending-summary flag are set before any request, so the
			// cart total is shown as updating.
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setSummaryPending(true);
						
			// The new quantity is shown at once. Restricted is set, and a spinner replaces the
			// price until the server replies.
			productsBySection.get(key).get(position).setRequestedQuantity(productsBySection.get(key).get(position).getRequestedQuantity() + 1);
			holder.quantityButton.setText(Integer.toString(productsBySection.get(key).get(position).getRequestedQuantity()));
			productsBySection.get(key).get(position).setRestricted(true);
			holder.priceText.setVisibility(View.GONE);
			holder.spinner.setVisibility(View.VISIBLE);
			
			// Each tap adds one, and the plus button is disabled at max_quantity. That makes the
			// equality test enough to stop the quantity going past the limit.
			if(productsBySection.get(key).get(position).getRequestedQuantity() == getResources().getInteger(R.integer.max_quantity)){
				holder.plusButton.setEnabled(false);
				holder.plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
			}
			
			// available marks whether a request is already counted for this row. The first tap in
			// a burst sets it false and adds one pending request. Later taps within the 500 ms
			// window see false and add nothing. CartQuantityUpdateTask sets it back to true when
			// it sends.
			if(productsBySection.get(key).get(position).getAvailable()){
				productsBySection.get(key).get(position).setAvailable(false);
				CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				
			}
			// Debounce. The earlier timer is cancelled, and a fresh Timer is needed because a
			// cancelled java.util.Timer cannot schedule again. For example, taps at 0, 200 and 400
			// ms send one update at about 900 ms, with the quantity raised by 3.
			holder.updateTimer.cancel();
			holder.updateTimer.purge();
			
			holder.updateTimer = new Timer();
			holder.updateTimer.schedule(new CartQuantityUpdateTask(this, key, position), 500L);
			
		}else if(rowView.getId() == R.id.browse_product_row_minus_button){

			// Minus chooses by the current quantity. Above 2 it is a debounced decrement, exactly
			// 2 sends an immediate update to 1, and exactly 1 deletes the item.
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setSummaryPending(true);			
			
			// Above 2, for example 5 becomes 4 through the same debounced path as plus.
			if(productsBySection != null && productsBySection.get(key).get(position).getRequestedQuantity() > 2){

				final String priceText1 = productsBySection.get(key).get(position).getSku();

				Logger.getInstance().logAnalytics(new AnalyticsEvent() {
					@Override
					public void buildAnalyticsProperties(Map<String, String> props) {
						props.put("events", "event5, event24");
						props.put("eVar7",priceText1);
					}
				});

				productsBySection.get(key).get(position).setRequestedQuantity(productsBySection.get(key).get(position).getRequestedQuantity() - 1);
				holder.quantityButton.setText(Integer.toString(productsBySection.get(key).get(position).getRequestedQuantity()));
				productsBySection.get(key).get(position).setRestricted(true);
				holder.priceText.setVisibility(View.GONE);
				holder.spinner.setVisibility(View.VISIBLE);
				
				// Once the quantity drops below max_quantity, the plus button is enabled again at
				// full opacity.
				if(productsBySection.get(key).get(position).getRequestedQuantity() < getResources().getInteger(R.integer.max_quantity)){
					holder.plusButton.setEnabled(true);
					holder.plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
				}
				
				if(productsBySection.get(key).get(position).getAvailable()){
					productsBySection.get(key).get(position).setAvailable(false);
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				}
				
				holder.updateTimer.cancel();
				holder.updateTimer.purge();
				
				holder.updateTimer = new Timer();
				holder.updateTimer.schedule(new CartQuantityUpdateTask(this, key, position), 500L);
				
			}else if((productsBySection != null ? productsBySection.get(key).get(position).getRequestedQuantity() : 0) == 2){

				final String priceText2 = productsBySection.get(key).get(position).getSku();

				Logger.getInstance().logAnalytics(new AnalyticsEvent() {
					@Override
					public void buildAnalyticsProperties(Map<String, String> props) {
						props.put("events", "event5, event25");
						props.put("eVar7",priceText2);
					}
				});

				productsBySection.get(key).get(position).setRequestedQuantity(productsBySection.get(key).get(position).getRequestedQuantity() - 1);
				holder.quantityButton.setText(Integer.toString(productsBySection.get(key).get(position).getRequestedQuantity()));
				
				productsBySection.get(key).get(position).setRestricted(true);
				holder.priceText.setVisibility(View.GONE);
				holder.spinner.setVisibility(View.VISIBLE);
				
				holder.updateTimer.cancel();
				holder.updateTimer.purge();				
				
				// If a plus tap inside the window already counted a request, available is false:
				// it is reset without counting again. For example, 1 becomes 2 by plus and 2
				// becomes 1 by minus within 500 ms, which gives one pending request and one update
				// with quantity 1.
				if(productsBySection.get(key).get(position).getAvailable()){
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				}else{
					productsBySection.get(key).get(position).setAvailable(true);
				}
				
				// The product's "self" option is passed to updateItem together with the product
				// and its new quantity.
				CartManager.getInstance().updateItem(productsBySection.get(key).get(position).getOptions().get("self"), productsBySection.get(key).get(position), productsBySection.get(key).get(position).getRequestedQuantity());
				
			}else if(productsBySection.get(key).get(position).getRequestedQuantity() == 1){

				final String priceText3 = productsBySection.get(key).get(position).getSku();

				Logger.getInstance().logAnalytics(new AnalyticsEvent() {
					@Override
					public void buildAnalyticsProperties(Map<String, String> props) {
						props.put("events", "event5, event26");
						props.put("eVar7",priceText3);
					}
				});

				CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				
				// The delete call and the removal from sorted items happen before the row leaves
				// its section list, while position still points at this product. Afterwards the
				// same position would name the next product.
				CartManager.getInstance().deleteItem(productsBySection.get(key).get(position).getOptions().get("self"), productsBySection.get(key).get(position));
				// Removing the product from getSortedItems keeps the indexOf lookup in
				// onItemSelected in line with the remaining items.
				CartManager.getInstance().getSortedItems().remove(productsBySection.get(key).get(position));
				
				// If other products remain in the section, only the row goes. If it was the last
				// one, the whole section goes. If the list is then empty, the footer is removed,
				// the placeholder shown and checkout hidden.
				if(productsBySection.get(key).size() > 1){
					productsBySection.get(key).remove(position);
					sectionedAdapter.notifyDataSetChanged();
				}
				else{
					productsBySection.remove(key);
					sectionedAdapter.removeSection(key);
					if(sectionedAdapter.isEmpty()){
						listView.removeFooterView(footerView);
						showPlaceholder(listView, true);
						DisplayUtils.hideView(Cart.this, checkoutButton, 0);
						checkoutButton.setClickable(false);
					}
					sectionedAdapter.notifyDataSetChanged();
				}

				// noSaleItems is recomputed from what remains. It is true when no remaining
				// product is in stock, including when the cart is now empty.
				boolean hasSale = false;
				for(String sectionKey : productsBySection.keySet()){
					for(Product product : productsBySection.get(sectionKey)){
						if(product.isInStock()){
							hasSale = true;
						}
					}
				}
				
		        if(hasSale){
		        	CartManager.getInstance().getCart().setLoaded(false);
		        }else{
		        	CartManager.getInstance().getCart().setLoaded(true);
		        }
		        
		        // Applies the loaded value just set to the checkout button's enabled state and
		        // opacity.
		        updateCheckoutButton();
			}
		}else if(rowView.getId() == R.id.browse_product_row_sizes_button){

			// Size names come from the product's variants keys, sorted in natural string order.
			ArrayList<String> variants = new ArrayList<String>(productsBySection.get(key).get(position).getVariants().keySet());
			Collections.sort(variants);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, variants);
			adapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    // The current size is preselected through getPosition. A size missing from the
			    // list gives -1, which leaves no item checked. CartSizeChoiceListener reads the
			    // checked item when a size is tapped.
			    AlertDialog dialog = builder.setSingleChoiceItems(adapter, adapter.getPosition(productsBySection.get(key).get(position).getSize()), new CartSizeChoiceListener(this, holder, key, position, adapter)).create();
			                         dialog.show();
		}
	}

	/**
	 * Scrolling needs no handling here. buildSections makes the sectioned adapter the list's
	 * scroll listener.
	 */
	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onItemSelected(int position, String key){
		Bundle b = new Bundle();
		b.putInt("ProductListId", CartManager.getInstance().getSortedItems().indexOf(CartManager.getInstance().getCart().getProductsByCategory().get(key).get(position)));
		b.putString("ActivityContent", "ProductDetailsFromCart");
		ActivityUtil.launchActivityWithBundleTransition(Cart.this, ProductDetailsFragmentActivity.class, false, b, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Restores the checkout bar and reloads the field from the cart's getStoreId value, so text
	 * typed but not saved is replaced.
	 */
	@Override
	public void hideNotesToolbar(BackAwareEditText editText) {

		if(checkoutLayout.getVisibility() != View.VISIBLE){
			checkoutLayout.setVisibility(View.VISIBLE);
		}
		if(addNotesToolbar.getVisibility() != View.GONE){
			addNotesToolbar.setVisibility(View.GONE);
		}
		commentsEditText.clearFocus();
		commentsEditText.setText(CartManager.getInstance().getCart().getStoreId());
	}
	
	@Override
	protected void onItemsRetrieved() {
		// Receivers and filters are created once and reused. Each filter must go to the receiver
		// whose dispatch handles its action: normal events to listReceiver, errors to
		// errorReceiver. The comments-close filter goes to errorReceiver, which only dismisses
		// progress for it.
		if(listReceiver == null) {
			// Created once and kept. onPause unregisters the receivers but does not null them, so
			// registering again reuses the same objects.
			listReceiver = new CartEventReceiver(this);
		}
		
		if(errorReceiver == null) {
			errorReceiver = new CartErrorReceiver(this);
		}

		if(cartLoadedFilter == null){
			cartLoadedFilter = new IntentFilter(BusinessConstants.ACTION_CART_LOADED);
		}
		if(cartLoadErrorFilter == null){
			cartLoadErrorFilter = new IntentFilter(BusinessConstants.ACTION_CART_LOAD_ERROR);
		}

		if(cartRefreshFilter == null){
			cartRefreshFilter = new IntentFilter(BusinessConstants.ACTION_CART_REFRESHED);
		}
		if(fulfillmentsReadyFilter == null){
			fulfillmentsReadyFilter = new IntentFilter(BusinessConstants.CHECKOUT_SAVED);
		}
		
		if(connectionErrorFilter == null){
			connectionErrorFilter = new IntentFilter(BusinessConstants.ACTION_CART_EMPTY_ERROR);
		}
		
		if(checkoutStartFilter == null){
			checkoutStartFilter = new IntentFilter(BusinessConstants.CHECKOUT_LOADED);
		}
		if(cartFetchErrorFilter == null){
			cartFetchErrorFilter = new IntentFilter(BusinessConstants.CHECKOUT_FAILED);
		}

		if(fulfillmentsRequestedFilter == null){
			fulfillmentsRequestedFilter = new IntentFilter(BusinessConstants.CHECKOUT_UPDATED);
		}
		
		if(orderErrorFilter == null){
			orderErrorFilter = new IntentFilter(BusinessConstants.CHECKOUT_UPDATE_FAILED);
		}
		
		if(substitutionsToggleFilter == null){
			substitutionsToggleFilter = new IntentFilter(BusinessConstants.ACTION_SUBSTITUTIONS_LOADED);
		}
        if(substitutionsErrorFilter == null){
            substitutionsErrorFilter = new IntentFilter(BusinessConstants.ACTION_SUBSTITUTIONS_SAVE_ERROR);
        }
		if(commentsUpdateFilter == null){
			commentsUpdateFilter = new IntentFilter(BusinessConstants.ACTION_COMMENTS_LOADED);
		}
        if(commentsCloseFilter == null){
            commentsCloseFilter = new IntentFilter(BusinessConstants.ACTION_COMMENTS_LOAD_ERROR);
        }
        if(commentsSaveFilter == null){
            commentsSaveFilter = new IntentFilter(BusinessConstants.ACTION_COMMENTS_SAVED);
        }
        if(commentsErrorFilter == null){
            commentsErrorFilter = new IntentFilter(BusinessConstants.ACTION_COMMENTS_SAVE_ERROR);
        }
        if(cartSectionErrorFilter == null){
            cartSectionErrorFilter = new IntentFilter(BusinessConstants.ACTION_CART_SUMMARY_ERROR);
        }
        if(cartClearFilter == null){
            cartClearFilter = new IntentFilter(BusinessConstants.ACTION_CART_EMPTIED);
        }

		// The flag, not the null state of the receivers, decides whether to register, because the
		// receivers outlive onPause.
		if(receiversRegistered){
			return;
		}
		receiversRegistered = true;

		// Each call adds one action to the given receiver. Registering the same receiver with
		// several filters is allowed.
		registerReceiver(listReceiver, cartLoadedFilter);
		registerReceiver(listReceiver, cartRefreshFilter);
		registerReceiver(listReceiver, fulfillmentsReadyFilter);
		registerReceiver(listReceiver, checkoutStartFilter);
		registerReceiver(listReceiver, fulfillmentsRequestedFilter);
		registerReceiver(listReceiver, substitutionsToggleFilter);
		registerReceiver(listReceiver, commentsUpdateFilter);
		registerReceiver(listReceiver, commentsSaveFilter);
		registerReceiver(listReceiver, cartClearFilter);

		registerReceiver(errorReceiver, cartLoadErrorFilter);
		registerReceiver(errorReceiver, connectionErrorFilter);
		registerReceiver(errorReceiver, cartFetchErrorFilter);
		registerReceiver(errorReceiver, orderErrorFilter);
        registerReceiver(errorReceiver, substitutionsErrorFilter);
		registerReceiver(errorReceiver, commentsCloseFilter);
        registerReceiver(errorReceiver, commentsErrorFilter);
        registerReceiver(errorReceiver, cartSectionErrorFilter);
	}

    /**
     * Builds a new adapter on every call. Section keys are sorted case-insensitively, so for
     * example "bakery", "Dairy" and "produce" keep that order whatever their case.
     */
    private void buildSections(Map<String, List<Product>> data){
        //init the adapter
        sectionedAdapter = new SectionedListAdapter(Cart.this);

        final ArrayList<String> sortKeys = new ArrayList<String>(data.keySet());
        Collections.sort(sortKeys, String.CASE_INSENSITIVE_ORDER);

        //add each keyed section
        for(String key: sortKeys){
            ProductListArrayAdapter new_sa = new ProductListArrayAdapter(this, Cart.this, R.layout.s2g_product_row, data.get(key), key, this, true);
            sectionedAdapter.addSection(key, new_sa);
        }
        //add footer (order comments)
        if(!sectionedAdapter.isEmpty()){
            // The footer is removed before it is added, so rebuilding never leaves two footers.
            // Removing a footer that is not attached returns false and changes nothing.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);
        }
        else{
            // With no sections the footer is not added, and the placeholder replaces the list
            // while checkout is hidden and made unclickable.
            showPlaceholder(listView, true);
            DisplayUtils.hideView(Cart.this, checkoutButton, 0);
            checkoutButton.setClickable(false);
        }

        listView.setAdapter(sectionedAdapter);
        // The sectioned adapter also receives the list's scroll events.
        listView.setOnScrollListener(sectionedAdapter);
    }

	/**
	 * The first call builds from data. Later calls run the two RefreshCart steps directly on the
	 * calling thread, one after the other, without execute, and that path ignores data and
	 * re-reads the cart's map.
	 */
	private void refreshSections(Map<String, List<Product>> data){
        if(sectionedAdapter == null){
            buildSections(data);
        }else{
            RefreshCart refreshAisles_task = new RefreshCart();
            refreshAisles_task.buildSectionsInBackground();
            refreshAisles_task.onSectionsBuilt(null);
        }
	}

    /**
     * Adds a section for newAisle from productsBySection, without the sorting that buildSections
     * applies.
     */
    public void addSectionAdapter(String newAisle){
        ProductListArrayAdapter new_sa = new ProductListArrayAdapter(this, Cart.this, R.layout.s2g_product_row, productsBySection.get(newAisle), newAisle, this, true);
        sectionedAdapter.addSection(newAisle, new_sa);
    }

    /**
     * Rebuilds the sectioned list from the cart. refreshSections calls both steps directly and in
     * order, so doInBackground and onPostExecute take part only if the task is executed.
     */
    private class RefreshCart extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            return buildSectionsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSectionsBuilt(result);
        }

        protected Void buildSectionsInBackground(Void... params){
            // The footer is added back when the old list was empty, because the empty-list paths
            // in onRowBound and updateCartDisplay remove it.
            if(sectionedAdapter.isEmpty()){
                listView.addFooterView(footerView);
            }

            // Re-read first, so the row callbacks and the new adapter index the same map.
            productsBySection = CartManager.getInstance().getCart().getProductsByCategory();
            //init the adapter
            sectionedAdapter = new SectionedListAdapter(Cart.this);

            final ArrayList<String> sortKeys = new ArrayList<String>(productsBySection.keySet());
            Collections.sort(sortKeys, String.CASE_INSENSITIVE_ORDER);

            //add each keyed section
            for(String key: sortKeys){
                ProductListArrayAdapter new_sa = new ProductListArrayAdapter(Cart.this, Cart.this, R.layout.s2g_product_row, productsBySection.get(key), key, Cart.this, true);
                sectionedAdapter.addSection(key, new_sa);
            }
            if(sectionedAdapter.isEmpty()){
                showPlaceholder(listView, true);
                DisplayUtils.hideView(Cart.this, checkoutButton, 0);
                checkoutButton.setClickable(false);
            }

            return null;
        }

        protected void onSectionsBuilt(Void result){
            super.onPostExecute(result);
            // Swapping the adapter and invalidating the views redraws every row from the new
            // sections.
            listView.setAdapter(sectionedAdapter);
            listView.invalidateViews();
        }

    }
	
	/**
	 * Shows progress and submits the cart with false as its only argument. The result arrives by
	 * broadcast. CartFetchRetryListener calls this again on retry.
	 */
	public void onSuccess(){
		ActivityUtil.showProgressDialog(Cart.this);
		CartManager.getInstance().submitCart(new Object[] {false});
	}
	
	/**
	 * Sets checkout from the loaded flag, then either shows the empty state or rebuilds the list.
	 * The non-empty branch leaves the progress dialog up; in this class, restoreComments and
	 * hideProgress are the methods that dismiss it.
	 */
	final void onCartUpdated(){
		
		if(CartManager.getInstance().getCart().getLoaded()){
            checkoutButton.setEnabled(false);
            checkoutButton.getBackground().setAlpha(160);
        }else{
            checkoutButton.setEnabled(true);
            checkoutButton.getBackground().setAlpha(255);
        }
        
        productsBySection = CartManager.getInstance().getCart().getProductsByCategory();
		
		if(productsBySection.size() == 0){
			showPlaceholder(listView, true);
			DisplayUtils.hideView(Cart.this, checkoutButton, 0);
			checkoutButton.setClickable(false);
			
			if(CartManager.getInstance().getCart().getSummary() != null){
				subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getSummary().getSubtotal());
			}
			
			ActivityUtil.dismissDialog(Cart.this);
			
		}else{

            buildSections(CartManager.getInstance().getCart().getProductsByCategory());
	        
	        if(CartManager.getInstance().getCart().getSummary() != null){

	        	// The nav-bar text size is chosen by the length of the subtotal string. Nine
	        	// characters or fewer use the nine-char size, for example "$1,234.56". Ten and
	        	// eleven characters have their own sizes, and twelve or more keep the current
	        	// size.
	        	if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() <= 9){
		        	navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
		        }else if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 10){
		        	navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
		        }else if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 11){
		        	navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
		        }
		        
	        	navBarCartText.setText(CartManager.getInstance().getCart().getSummary().getSubtotal());
	        	subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getSummary().getSubtotal());
	        }
	        
	        // Asks for substitutions after the list is built.
	        refreshCartData();
		}
	}

	/**
	 * The message comes from the "Error Message" extra or falls back to the cart-error string.
	 * Retry runs onSuccess to submit the cart again, and cancel just closes the dialog.
	 */
	void showCartFetchError(Intent i){
		ActivityUtil.dismissDialog(Cart.this);
		ErrorMessage message = (ErrorMessage)i.getSerializableExtra("Error Message");
		if(message == null){
			message = new ErrorMessage();
			message.setMessage(getString(R.string.message_getCartError));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
		builder.setMessage(message.getMessage()).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_retry), new CartFetchRetryListener(this))
				.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Clears the nav-bar spinner that was set during quantity, size or empty requests, then
	 * updates the checkout state.
	 */
	final void onCartRefreshed(){

		navBarCartBtnProgress.setVisibility(View.GONE);
		
		if(CartManager.getInstance().getCart().getLoaded()){
            checkoutButton.setEnabled(false);
            checkoutButton.getBackground().setAlpha(160);
        }else{
            checkoutButton.setEnabled(true);
            checkoutButton.getBackground().setAlpha(255);
        }
		
		if(CartManager.getInstance().getCart().getProductsByCategory().size() == 0){
			showPlaceholder(listView, true);
			DisplayUtils.hideView(Cart.this, checkoutButton, 0);
			checkoutButton.setClickable(false);
			ActivityUtil.dismissDialog(Cart.this);
		}else{
			// For a non-empty cart, the list is refreshed, substitutions and comments are
			// requested again, and the placeholder gives way to the list and checkout.
			productsBySection = CartManager.getInstance().getCart().getProductsByCategory();
			refreshSections(productsBySection);
			CartManager.getInstance().requestSubstitutions();
			CartManager.getInstance().fetchComments();
			showPlaceholder(listView, false);
			DisplayUtils.showView(Cart.this, checkoutButton, 0);
			checkoutButton.setClickable(true);
			if(CartManager.getInstance().getCart().getSummary() != null){
				
				if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() <= 9){
		        	navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
		        }else if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 10){
		        	navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
		        }else if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 11){
		        	navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
		        }
		        
	        	navBarCartText.setText(CartManager.getInstance().getCart().getSummary().getSubtotal());
	        	subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().getCart().getSummary().getSubtotal());
	        }
			
		}
	}

	/**
	 * Posts the checkout to the "fulfillments" service URL as it is returned, with no placeholder
	 * substitution, unlike emptyCart.
	 */
	final void fetchFulfillments(){
		CheckoutManager.getInstance().saveCheckout(DataUtils.getServiceUrl("fulfillments"));
	}
	
	/**
	 * Chooses by the number of fulfillment details. Two or more open the options screen. Zero
	 * shows an OK-only alert. Exactly one opens FulfillmentInformation with the slot id set to
	 * that key, but only when the key is "pickup" or "delivery"; any other single key just leaves
	 * the progress dismissed.
	 */
	final void openFulfillmentOptions(){
		ActivityUtil.dismissDialog(this);
		
		if(CheckoutManager.getInstance().getDetails().size() >= 2){
			ActivityUtil.launchActivityWithTransition(Cart.this, CheckoutFulfillmentOptions.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(CheckoutManager.getInstance().getDetails().size() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
			builder.setMessage(getString(R.string.cartScreen_noFullfilments)).setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}else{
			for (Map.Entry<String, String> entry : CheckoutManager.getInstance().getDetails().entrySet()) {
			    String key = entry.getKey();

			    if(key.equals("pickup")){
			    	CheckoutManager.getInstance().setSlotId("pickup");
			    	ActivityUtil.launchActivityWithTransition(Cart.this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
			    }else if(key.equals("delivery")){
			    	CheckoutManager.getInstance().setSlotId("delivery");
			    	ActivityUtil.launchActivityWithTransition(Cart.this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
			    }
			}
		}
	}

    /**
     * Retry goes through FulfillmentsRetryListener, which shows progress and calls
     * fetchFulfillments again.
     */
    final void showConnectionError(Intent i){
		ActivityUtil.dismissDialog(Cart.this);
		ErrorMessage message = (ErrorMessage)i.getSerializableExtra("Error Message");
		if(message == null){
			message = new ErrorMessage();
			message.setMessage(getString(R.string.message_genericConnectionError));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message.getMessage()).setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_retry), new FulfillmentsRetryListener(this))
		.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Progress is shown before the load, and the load's reply or showCheckoutError dismisses it.
	 */
	final void startCheckout(){
		ActivityUtil.showProgressDialog(Cart.this);
		CheckoutManager.getInstance().loadCheckout();
	}

	final void submitCheckout(){
		finishCheckout();
	}

    /**
     * Retry goes through CheckoutRetryListener, which runs startCheckout again.
     */
    final void showCheckoutError(Intent i){
		ActivityUtil.dismissDialog(Cart.this);
		ErrorMessage message = (ErrorMessage)i.getSerializableExtra("Error Message");
		if(message == null){
			message = new ErrorMessage();
			message.setMessage(getString(R.string.message_genericConnectionError));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message.getMessage()).setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_retry), new CheckoutRetryListener(this))
		.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Loads the checkout preview. submitCheckout and OrderRetryListener both reach it.
	 */
	final void finishCheckout(){
		CheckoutManager.getInstance().loadCheckoutPreview();
	}

	final void onFulfillmentsRequested(){
		fetchFulfillments();
	}

	/**
	 * The code defaults to -1 when the extra is missing. A code of 409 gets an OK-only dialog with
	 * no retry. Any other code, including -1, offers retry through OrderRetryListener.
	 */
	final void showOrderError(Intent i){

		int errorCode = i.getIntExtra("Error code", -1);
		ActivityUtil.dismissDialog(Cart.this);
		ErrorMessage orderMessage = (ErrorMessage)i.getSerializableExtra("Error Message");
		if(orderMessage == null){
			orderMessage = new ErrorMessage();
			orderMessage.setMessage(getString(R.string.message_genericConnectionError));
		}
		
		if(errorCode == 409){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(orderMessage.getMessage()).setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(orderMessage.getMessage()).setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.alert_retry), new OrderRetryListener(this))
			.setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Only substitutions are requested. onCartRefreshed requests comments itself.
	 */
	private void refreshCartData(){		
		CartManager.getInstance().requestSubstitutions();
	}

	/**
	 * Sets the toggle image from the cart's flag, then calls saveCart, which fetches comments.
	 */
	final void refreshSubstitutionsToggle(){
		if(CartManager.getInstance().getCart().getSubstitutions().isEnabled()){
			substitutionsToggle.setImageResource(R.drawable.mcomm_toggle_on);
		}else{
			substitutionsToggle.setImageResource(R.drawable.mcomm_toggle_off);
		}
		saveCart();
	}
	
	private void toggleSubstitutions(){
		CartManager.getInstance().submitSubstitutions();
	}

    /**
     * Only calls fetchComments. refreshSubstitutionsToggle is its only caller.
     */
    private void saveCart(){
        CartManager.getInstance().fetchComments();
    }

    /**
     * Puts the cart's getStoreId value into the field and dismisses progress.
     */
    final void restoreComments(){
		commentsEditText.setText(CartManager.getInstance().getCart().getStoreId());
        ActivityUtil.dismissDialog(Cart.this);
    }

    final void hideProgress(){
        ActivityUtil.dismissDialog(Cart.this);
    }

	/**
	 * The text is trimmed and its double-quote characters are passed through escapeCharacter
	 * before it is submitted. For example, " hi " is sent as "hi". Failures reach
	 * showCommentsError, whose retry calls this again.
	 */
	final void saveComments(){
        CartManager.getInstance().submitComments(DataUtils.escapeCharacter(commentsEditText.getText().toString().trim(), '\"'));
	}

	/**
	 * Stores the raw, untrimmed text on the cart without sending it anywhere, unlike saveComments.
	 */
	final void saveCommentsText(){
        CartManager.getInstance().getCart().setStoreId(commentsEditText.getText().toString());
	}

	/**
	 * Fills the cart URL template: {userId} becomes the saved UserGuid and {storeId} the saved
	 * PseudoStoreId, each an empty string when unset. A null template sends an empty URL to
	 * deleteItemByKey.
	 */
	final void emptyCart(){

        //build URL
        String baseUrl = DataUtils.getServiceUrl("cart");
        String sanitizedUrl;
        if(baseUrl == null){
            sanitizedUrl = "";
        }else{
            sanitizedUrl = baseUrl.replace("{userId}", prefs.getString("UserGuid", "")).replace("{storeId}", prefs.getString("PseudoStoreId", ""));
        }

        CartManager.getInstance().deleteItemByKey(sanitizedUrl);

        // The nav-bar spinner and pending-summary flag mark the cart total as updating until a
        // reply arrives.
        navBarCartBtnProgress.setVisibility(View.VISIBLE);
		CartManager.getInstance().setSummaryPending(true);
    }

	/**
	 * Handles the section error broadcast; its retry runs emptyCart. Only nav-bar
	 * progress is cleared here, not the progress dialog.
	 */
	void showCartLoadError(Intent i){
		// Falls back to the message_133 string when the intent carries no message. Retry runs
		// emptyCart again.
		ErrorMessage message = (ErrorMessage)i.getSerializableExtra("Error Message");
		if(message == null){
			message = new ErrorMessage();
			message.setMessage(getString(R.string.message_133));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
		builder.setMessage(message.getMessage()).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_retry), new CartLoadErrorRetryListener(this))
				.setNegativeButton(getResources().getString(R.string.alert_cancel), null);
		AlertDialog alert = builder.create();
		alert.show();
		// The nav-bar spinner set by emptyCart is cleared once the dialog is up.
		navBarCartBtnProgress.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty cart without reloading: sections are cleared, the footer removed, the
	 * placeholder shown and checkout hidden and made unclickable.
	 */
	final void updateCartDisplay(){
		sectionedAdapter.clearSections();
		listView.removeFooterView(footerView);
		showPlaceholder(listView, true);
		DisplayUtils.hideView(Cart.this, checkoutButton, 0);
		checkoutButton.setClickable(false);
		sectionedAdapter.notifyDataSetChanged();
	}

    /**
     * The only button, OK, runs SubstitutionsErrorListener, which undoes the local toggle flip.
     */
    final void showSubstitutionsError(Intent i) {
        ErrorMessage message = (ErrorMessage) i.getSerializableExtra("Error Message");
        if (message == null) {
            message = new ErrorMessage();
            message.setMessage(getString(R.string.message_substitutionsError));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message.getMessage()).setCancelable(false)

                .setPositiveButton(getResources().getString(R.string.alert_ok), new SubstitutionsErrorListener(this));
        // If a substitutions or comments error dialog is already showing, this one is not shown.
        // Otherwise it replaces the stored dialog.
        if(alertDialog2 == null){
			alertDialog2 = builder.create();
			alertDialog2.show();
		}else{
			if(!alertDialog2.isShowing()){
				alertDialog2 = builder.create();
				alertDialog2.show();
			}
		}
    }

    /**
     * Retry resubmits the field's current text through CommentsRetryListener. The dialog shares
     * alertDialog2 with the substitutions error, so only one is ever shown.
     */
    final void showCommentsError(Intent i) {
        ErrorMessage message = (ErrorMessage) i.getSerializableExtra("Error Message");
        if (message == null) {
            message = new ErrorMessage();
            message.setMessage(getString(R.string.message_commentsError));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message.getMessage()).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry), new CommentsRetryListener(this))
                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        if(alertDialog2 == null){
			alertDialog2 = builder.create();
			alertDialog2.show();
		}else{
			if(!alertDialog2.isShowing()){
				alertDialog2 = builder.create();
				alertDialog2.show();
			}
		}
    }
	
	/**
	 * The same loaded-flag rule as onResume: true disables checkout and dims it to alpha 160,
	 * false enables it at 255.
	 */
	private void updateCheckoutButton(){
		if(CartManager.getInstance().getCart().getLoaded()){
            checkoutButton.setEnabled(false);
            checkoutButton.getBackground().setAlpha(160);
        }else{
            checkoutButton.setEnabled(true);
            checkoutButton.getBackground().setAlpha(255);
        }
	}
}
