/*
 * Shows one product as a pager page and lets the user add it to the cart, change its quantity or
 * size, and keep notes on it. onCreateView fills the views from the product given to setProduct.
 * Taps on add, plus, minus and size then change that product, the shared CartManager cart map and
 * its pending-request count, and send add, update or delete requests through CartManager. Results
 * come back as broadcasts: receivers registered in onResume and removed in onPause check most of
 * them against the product's SKU, then adjust this page, show errors or refresh the activity's
 * pager adapter. Product-detail broadcasts fill in labels, aisle, shelf and nutrition html, and
 * nutrition is fetched through ProductManager when only an id is known.
 */
package com.altario.s2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ProductLabel;
import com.altario.common.views.BackAwareEditText;
import com.altario.logging.AnalyticsConstants;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.ProductDetailsFragmentActivity;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.gui.adapters.SizesArrayAdapter;
import com.altario.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own View.OnClickListener, so one onClick serves the add, plus, minus and size
 * buttons, told apart by comparing the tapped view with the view fields.
 */
public class ProductDetailsFragment extends Fragment implements View.OnClickListener{

	/**
	 * Debounces quantity changes. Each plus or minus tap cancels the pending task and schedules a
	 * new one 500 ms out, so a fast burst sends one updateQuantity call with the final count. A
	 * cancelled java.util.Timer cannot be scheduled again, which is why a new Timer follows every
	 * cancel. The task fires on the timer's own thread and posts the update to the UI thread.
	 */
	public Timer timer = new Timer();
	/**
	 * Position of this product inside its category's list in the cart map, found with indexOf in
	 * onCreateView. It stays 0 when the product is not in the cart. The minus-to-zero path removes
	 * the product by equality.
	 */
	private int cartIndex = 0;


	/**
	 * Creates both receivers and the nine filters once and reuses them on later calls, but
	 * registers them with the host activity on every onResume. cartUpdateReceiver takes the five
	 * success actions and cartErrorReceiver the four error actions; inside each receiver the
	 * action string picks the handler.
	 */
	private void registerReceivers() {
		if (cartUpdateReceiver == null) {
			cartUpdateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (BusinessConstants.BROADCAST_CART_ADDED.equals(action)) {
						handleCartUpdate(intent);
					} else if (BusinessConstants.BROADCAST_CART_REMOVED.equals(action)) {
						handleCartRefresh(intent);
					} else if (BusinessConstants.BROADCAST_PRODUCT_UPDATED.equals(action)) {
						updateProductDetails();
					} else if (BusinessConstants.BROADCAST_NUTRITION_LOADED.equals(action)) {
						handleNutritionalLoaded(intent);
					} else if (BusinessConstants.BROADCAST_QUANTITY_UPDATED.equals(action)) {
						handleNutritionUpdate(intent);
					}
				}
			};
		}
		if (cartErrorReceiver ==  null) {
			cartErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (BusinessConstants.BROADCAST_CART_ERROR.equals(action)) {
						handleCartUpdateFailure(intent);
					} else if (BusinessConstants.BROADCAST_QUANTITY_ERROR.equals(action)) {
						handleCartError(intent);
					} else {
						// The product-error and nutrition-error actions land here, and onEmptyHook
						// does nothing, so those failures leave the page unchanged.
						onEmptyHook();
					}
				}
			};
		}
		if (cartAddedFilter == null) { cartAddedFilter = new IntentFilter(BusinessConstants.BROADCAST_CART_ADDED); }
		if (cartErrorFilter == null) { cartErrorFilter = new IntentFilter(BusinessConstants.BROADCAST_CART_ERROR); }
		if (cartRemovedFilter == null) { cartRemovedFilter = new IntentFilter(BusinessConstants.BROADCAST_CART_REMOVED); }
		if (productUpdatedFilter == null) { productUpdatedFilter = new IntentFilter(BusinessConstants.BROADCAST_PRODUCT_UPDATED); }
		if (productErrorFilter == null) { productErrorFilter = new IntentFilter(BusinessConstants.BROADCAST_PRODUCT_ERROR); }
		if (nutritionFilter == null) { nutritionFilter = new IntentFilter(BusinessConstants.BROADCAST_NUTRITION_LOADED); }
		if (nutritionErrorFilter == null) { nutritionErrorFilter = new IntentFilter(BusinessConstants.BROADCAST_NUTRITION_ERROR); }
		if (quantityFilter == null) { quantityFilter = new IntentFilter(BusinessConstants.BROADCAST_QUANTITY_UPDATED); }
		if (quantityErrorFilter == null) { quantityErrorFilter = new IntentFilter(BusinessConstants.BROADCAST_QUANTITY_ERROR); }
		// Registration repeats on every resume, so a sticky broadcast still held by the system is
		// delivered again; the handlers call removeStickyBroadcast on the intents they consume for
		// that reason.
		activity.registerReceiver(cartUpdateReceiver, cartAddedFilter);
		activity.registerReceiver(cartErrorReceiver, cartErrorFilter);
		activity.registerReceiver(cartUpdateReceiver, cartRemovedFilter);
		activity.registerReceiver(cartUpdateReceiver, productUpdatedFilter);
		activity.registerReceiver(cartErrorReceiver, productErrorFilter);
		activity.registerReceiver(cartUpdateReceiver, nutritionFilter);
		activity.registerReceiver(cartErrorReceiver, nutritionErrorFilter);
		activity.registerReceiver(cartUpdateReceiver, quantityFilter);
		activity.registerReceiver(cartErrorReceiver, quantityErrorFilter);
	}
	protected BroadcastReceiver cartUpdateReceiver;
	protected BroadcastReceiver cartErrorReceiver;
	private IntentFilter cartAddedFilter;
	private IntentFilter cartErrorFilter;
	private IntentFilter cartRemovedFilter;
	private IntentFilter productUpdatedFilter;
	private IntentFilter productErrorFilter;
	private IntentFilter nutritionFilter;
	private IntentFilter nutritionErrorFilter;
	private IntentFilter quantityFilter;
	private IntentFilter quantityErrorFilter;
	/**
	 * Called from onPause, so the handlers, which touch views and the host activity, only run
	 * between onResume and onPause.
	 */
	private void unregisterReceivers() {
		ActivityUtil.unregisterReceiver(activity, cartUpdateReceiver);
		ActivityUtil.unregisterReceiver(activity, cartErrorReceiver);
	}

	/**
	 * Starts a nutrition fetch for this page's product; nothing is returned, and
	 * showNutritionalInfo only runs later, once handleNutritionalLoaded sees a product with the
	 * same SKU.
	 */
	private void loadNutritionalData() {
		Object[] input = null;
		// The "nutrition" option wins whenever that key is present, whatever its value; otherwise
		// the "product.nutrition.id" value is sent, which may be null.
		if (product.getOptions().containsKey("nutrition")) {
			input = new Object[] {(String) product.getOptions().get("nutrition"), product};
		} else {
			input = new Object[] {(String) product.getOptions().get("product.nutrition.id"), product};
		}
		// The input array is [nutrition id, product], in that order.
		ProductManager.getInstance().fetchProductNutrition(input);
	}

	/**
	 * Handles BROADCAST_QUANTITY_UPDATED. The line total only changes on the from-cart screen. The
	 * text comes from getLineTotal, the same field onCreateView shows there.
	 */
	private void handleNutritionUpdate(Intent intent) {
		// Removes the sticky copy so the next registration in onResume does not replay this
		// update.
		activity.removeStickyBroadcast(intent);
		Product tempProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		// The broadcast must carry a product under "ExtraProduct" whose SKU is non-null. Off the
		// cart screen nothing changes. On it, the spinner shown by a plus or minus tap is swapped
		// back for the line total.
		if (this.fromCart && tempProduct.getSku().equalsIgnoreCase(product.getSku())) {
			spinner.setVisibility(View.GONE);
			lineTotalView.setVisibility(View.VISIBLE);
			// The text is read from this page's own product, not from the broadcast copy, so it
			// shows whatever that object holds now.
			lineTotalView.setText(product.getLineTotal());
		}
	}

	/**
	 * Handles BROADCAST_CART_ADDED. Products are matched by price text, ignoring case; an added
	 * "can't find it" item has none and matches no product. On a match,
	 * the add button shrinks to width 0 over 500 ms to reveal the quantity controls and notes.
	 * finishCartUpdate runs for every added broadcast, matched or not.
	 */
	private void handleCartUpdate(Intent intent) {
		activity.removeStickyBroadcast(intent);
		Product tempProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		if (tempProduct.getSku() != null && tempProduct.getSku().equalsIgnoreCase(product.getSku())) {
			if (this.fromCart) {
				spinner.setVisibility(View.GONE);
				lineTotalView.setVisibility(View.VISIBLE);
				lineTotalView.setText(product.getLineTotal());
			}
			// Hides the progress that the add-to-cart tap showed.
			addUpdateProgress.setVisibility(View.GONE);


			//adding a animation to add to list fade out
			ResizeButtonAnimation anim = new ResizeButtonAnimation(addToCartButton, 0);
			anim.setDuration(500L);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

					// These changes run as the animation starts. The button is anchored to the
					// right edge of its FrameLayout while its width drops to 0, and the quantity
					// controls and the notes become visible and enabled at once.
					FrameLayout.LayoutParams param= (FrameLayout.LayoutParams) addToCartButton.getLayoutParams();
					param.gravity = Gravity.RIGHT;
					addToCartButton.setLayoutParams(param);

					plusButton.setEnabled(true);
					plusButton.setVisibility(View.VISIBLE);
					minusButton.setEnabled(true);
					minusButton.setVisibility(View.VISIBLE);
					quantityButton.setEnabled(true);
					quantityButton.setVisibility(View.VISIBLE);
					addNotesLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			addToCartButton.startAnimation(anim);
		}
		// Runs even when the SKU does not match, so a size switch begun on any page is closed by
		// the next cart-added broadcast.
		finishCartUpdate();
	}

	/**
	 * Handles BROADCAST_QUANTITY_ERROR for a matching SKU. On the cart screen it restores the line
	 * total view, then calls ActivityUtil.dismissDialog and shows the broadcast's ErrorMessage, or
	 * the generic cart update error when the "Error Message" extra is absent.
	 */
	private void handleCartError(Intent intent) {
		activity.removeStickyBroadcast(intent);
		Product tempProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		// getSku() is called on both products without a null check, so the broadcast product and
		// its SKU must be present.
		if (tempProduct.getSku().equalsIgnoreCase(product.getSku())) {
			if (this.fromCart) {
				spinner.setVisibility(View.GONE);
				// Only visibility is restored; the text still holds the total that was shown
				// before the failed change.
				lineTotalView.setVisibility(View.VISIBLE);
			}
			ActivityUtil.dismissDialog(activity);
			ErrorMessage error = (ErrorMessage)intent.getSerializableExtra("Error Message");
			if (error == null) {
				error = new ErrorMessage();
				error.setMessage(activity.getString(R.string.message_cartUpdateError));
			}
			activity.showMessage(error.getMessage());
		}
	}

	/**
	 * Starts a variant switch for a product already in the cart. The old size and product id are
	 * stored in CartManager as previous values and the editing flag is raised before the product
	 * is changed. The cart line is then deleted through the product's "self" option. While editing
	 * is set, an add-to-cart tap leaves the local category map alone. finishCartUpdate clears the
	 * flag on the next cart-added broadcast.
	 */
	public void updateProductSize(Product product, String selectedProductSize, String productId) {
		CartManager.getInstance().setPreviousValueA(product.getSize());
		CartManager.getInstance().setPreviousValueB(product.getProductId());
		CartManager.getInstance().setEditingItem(true);
		product.setSize(selectedProductSize);
		product.setProductId(productId);
		sizeButton.setText(product.getSize());
		// The delete runs with the new size and id already on the product; the old ones survive
		// only in CartManager's previous values.
		CartManager.getInstance().deleteItem(new Object[] {product.getOptions().get("self"), product});
	}


/**
 * Must be called before onCreateView. With no product, onCreateView fills nothing and the page
 * keeps its layout defaults. The same object is later changed in place by taps and broadcasts.
 */
public void setProduct(Product product){
		this.product = product;
	}
	Product product;
	/**
	 * Set in onAttach. Every handler and tap calls into it.
	 */
	ProductDetailsFragmentActivity activity;
	int position;
	/**
	 * Read from the "fromCartKey" argument. When true, the page shows the line total, shows the
	 * spinner during quantity changes, deletes and removes the page on minus-to-zero, and uses the
	 * single-choice size dialog.
	 */
	private boolean fromCart;
	/**
	 * One-shot guards per fragment instance: showNutritionalInfo and showLabels add to the view
	 * only on their first successful call, because showLabels appends new views each time it
	 * builds.
	 */
	private boolean nutritionalLoaded;
	private boolean labelsShown;
	/**
	 * Captured in onCreateView and read later by the minus animation and showLabels.
	 */
	private Resources resources;
	
	
	/**
	 * Only position and fromCart travel in the arguments bundle; the product is not in it and has
	 * to be supplied through setProduct.
	 */
	public static ProductDetailsFragment newInstance(int position, boolean fromCart) {
		final ProductDetailsFragment productCell = new ProductDetailsFragment();

        final Bundle args = new Bundle();
        args.putInt("positionKey", position);
        args.putBoolean("fromCartKey", fromCart);
        productCell.setArguments(args);

        return productCell;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ProductDetailsFragmentActivity) activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, position stays 0 and fromCart stays false.
		if (getArguments() != null) {
			position = getArguments().getInt("positionKey");
			fromCart = getArguments().getBoolean("fromCartKey");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// attachToRoot is false; the container attaches the returned view itself.
		rootView = (ViewGroup) inflater.inflate(R.layout.s2g_view_pager_product_slide, container, false);
		resources = getResources();

		TextView categoryTextView = (TextView)rootView.findViewById(R.id.product_details_name);
		TextView currentPriceTextView = (TextView)rootView.findViewById(R.id.product_details_current_price);
		TextView lineTotalTagView = (TextView)rootView.findViewById(R.id.product_details_line_total_tag);
		TextView regularPriceTextView = (TextView)rootView.findViewById(R.id.product_details_regular_price);
		TextView productDetailSizeAndUnitPriceTextView = (TextView) rootView.findViewById(R.id.product_details_size_and_unit_price);
		TextView productDetailDescriptionText = (TextView)rootView.findViewById(R.id.product_details_description);
		TextView productDetailDescriptionTag = (TextView)rootView.findViewById(R.id.product_details_description_tag);
		TextView productDetailSKU = (TextView)rootView.findViewById(R.id.product_details_sku);
		TextView productDetailSKUTag = (TextView)rootView.findViewById(R.id.product_details_sku_tag);
		TextView productDetailSaleTag = (TextView)rootView.findViewById(R.id.product_details_sale_tag);
		TextView productDetailsSalesizeLine1 = (TextView)rootView.findViewById(R.id.product_details_sale_description_1);
		TextView productDetailsSalesizeLine2 = (TextView)rootView.findViewById(R.id.product_details_sale_description_2);
		TextView productDetailsSaleLimitText = (TextView)rootView.findViewById(R.id.product_details_sale_limit_text);
		TextView productDetailsSaleDateText = (TextView)rootView.findViewById(R.id.product_details_sale_date_text);
		ImageView productDetailSaleImageView = (ImageView)rootView.findViewById(R.id.product_details_sale_image);
		ImageView productDetailImageView = (ImageView)rootView.findViewById(R.id.product_details_image);
        BackAwareEditText productDetailNotesEditText = (BackAwareEditText)rootView.findViewById(R.id.product_details_add_notes);
		LinearLayout lineTotalLayout = (LinearLayout) rootView.findViewById(R.id.product_line_total_layout);

		RelativeLayout regularPriceLayout = (RelativeLayout) rootView.findViewById(R.id.product_details_regular_price_layout);

		ImageView divider1 = (ImageView)rootView.findViewById(R.id.product_details_divider_1);
		ImageView divider2 = (ImageView)rootView.findViewById(R.id.product_details_divider_2);
		ImageView divider3 = (ImageView)rootView.findViewById(R.id.product_details_divider_3);

		// These views are kept in fields because the click and broadcast handlers change them
		// later; the locals above are only used here.
		lineTotalView = (TextView)rootView.findViewById(R.id.product_details_line_total);
		sizeButton = (Button)rootView.findViewById(R.id.product_details_size_button);
		plusButton = (ImageButton)rootView.findViewById(R.id.product_details_plus_button);
		minusButton = (ImageButton)rootView.findViewById(R.id.product_details_minus_button);
		quantityButton = (Button)rootView.findViewById(R.id.product_details_qty_button);
		addToCartButton = (Button)rootView.findViewById(R.id.product_details_add_to_cart_button);
		addUpdateProgress = (LinearLayout)rootView.findViewById(R.id.product_details_add_update_button_progress);
		addNotesLayout = (LinearLayout)rootView.findViewById(R.id.product_details_add_notes_layout);
		spinner = (ProgressBar)rootView.findViewById(R.id.product_details_spinner);

		// Without a product none of the views below are filled or hidden, but the click and focus
		// listeners are still attached.
		if(product != null){

			//SETTING CATEGORY NAME
			StringBuilder stringBuilder = new StringBuilder();
			// Brand and name are joined with one space. For example, brand "Oak" and name "Bran
			// Flakes" give "Oak Bran Flakes". A brand alone leaves a trailing space, and when both
			// are blank the view is hidden.
			if(!DataUtils.isBlank(product.getBrand())){
				stringBuilder.append(product.getBrand()).append(" ");
			}
			if (!DataUtils.isBlank(product.getName())) {
				stringBuilder.append(product.getName());
			}
			if(!DataUtils.isBlank(stringBuilder.toString())){
				categoryTextView.setText(stringBuilder.toString());
			}else{
				categoryTextView.setVisibility(View.GONE);

			}

			//SETTING THUMBNAIL IMAGE
			if (!DataUtils.isBlank((String) product.getAttributes().get("large"))) {
				// Loads the "large" attribute URL asynchronously, with the same drawable used
				// while loading and on failure. With no URL the image view keeps its layout image.
				Picasso.with(getActivity()).load((String) product.getAttributes().get("large")).placeholder(R.drawable.branded_image_coming_soon).error(R.drawable.branded_image_coming_soon).into(productDetailImageView);
			}

			if (!DataUtils.isBlank(product.getCurrentPrice())) {
				currentPriceTextView.setText(product.getCurrentPrice());
				if (product.isOnSale()){
					currentPriceTextView.setTextColor(Color.RED);

				}
			}else{
				currentPriceTextView.setVisibility(View.GONE);
			}

			// The line total appears only on a cart page with a non-blank total. Otherwise its
			// whole layout is gone, so later visibility changes to lineTotalView have no visible
			// effect off the cart screen.
			if (fromCart && !DataUtils.isBlank(product.getLineTotal())) {
				lineTotalView.setText(product.getLineTotal());
				if (product.isOnSale()){
					lineTotalTagView.setTextColor(Color.RED);
					lineTotalView.setTextColor(Color.RED);
				}
			}else{
				lineTotalLayout.setVisibility(View.GONE);
			}


            // Prefills the notes field; the focus and keyboard-back listeners below write edits
            // back to the product.
            if (!DataUtils.isBlank(product.getNotes())) {
                productDetailNotesEditText.setText(product.getNotes());
            }

			// getCurrentPrice() is dereferenced, so it must be non-null whenever a regular price
			// is set. The struck-through price shows only when it differs from the current price
			// text.
			if (!DataUtils.isBlank(product.getRegularPrice()) && !product.getCurrentPrice().equals(product.getRegularPrice())) {
				regularPriceTextView.setText(product.getRegularPrice());
				regularPriceTextView.setPaintFlags(regularPriceTextView.getPaintFlags()  | Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				regularPriceLayout.setVisibility(View.GONE);
			}

			// Each optional section hides its tag and divider together with its text, so no empty
			// heading stays on screen.
			if (!DataUtils.isBlank(product.getDescription())) {
				productDetailDescriptionText.setText(product.getDescription());
			}else{
				productDetailDescriptionTag.setVisibility(View.GONE);
				productDetailDescriptionText.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
			}

			if(!DataUtils.isBlank(product.getSku())){
				productDetailSKU.setText(product.getSku());
			}else {
				productDetailSKU.setVisibility(View.GONE);
				productDetailSKUTag.setVisibility(View.GONE);
				divider3.setVisibility(View.GONE);
			}

            // Unit price and price per unit fill the two sale-description lines, origin fills the
            // sale-limit line and sale price fills the sale-date line.
            if(!DataUtils.isBlank(product.getUnitPrice())){
                productDetailsSalesizeLine1.setText(product.getUnitPrice());
            }else {
                productDetailsSalesizeLine1.setVisibility(View.GONE);
            }

			if(!DataUtils.isBlank(product.getPricePerUnit())){
				productDetailsSalesizeLine2.setText(product.getPricePerUnit());
			}else {
				productDetailsSalesizeLine2.setVisibility(View.GONE);
			}

			if(!DataUtils.isBlank(product.getOrigin())){
				productDetailsSaleLimitText.setText(product.getOrigin());
			}else {
				productDetailsSaleLimitText.setVisibility(View.GONE);
			}

			if(!DataUtils.isBlank(product.getSalePrice())){
				productDetailsSaleDateText.setText(product.getSalePrice());
			}else {
				productDetailsSaleDateText.setVisibility(View.GONE);
			}

			// All sale decoration, including the label shadow, is removed for a product not on
			// sale.
			if (!product.isOnSale()){
				productDetailSaleImageView.setVisibility(View.GONE);
				productDetailSaleTag.setVisibility(View.GONE);
				divider1.setVisibility(View.GONE);
				rootView.findViewById(R.id.productDetails_label_shadow).setVisibility(View.GONE);
			}

			// Plus and minus taps on the cart screen set restricted while a quantity change is
			// pending, so a page rebuilt in that state shows the spinner again in place of the
			// total.
			if (product.getRestricted()) {
				spinner.setVisibility(View.VISIBLE);
				lineTotalView.setVisibility(View.GONE);
			}else{
				spinner.setVisibility(View.GONE);
				lineTotalView.setVisibility(View.VISIBLE);
			}

			// The add-to-cart tap sets getDiscounted true, so a page rebuilt while that add is
			// pending shows its progress again.
			if (product.getDiscounted() || product.getHidden()) {
				addUpdateProgress.setVisibility(View.VISIBLE);
			}else{
				addUpdateProgress.setVisibility(View.GONE);
			}

			// Variants with isInStock() false hide the button but leave it enabled.
			if(product.getVariants() != null && !product.getVariants().isEmpty()){
				if(product.isInStock()){
					sizeButton.setText(product.getSize());
				}else{
					sizeButton.setVisibility(View.GONE);
				}
				
			}else{
				sizeButton.setEnabled(false);
				sizeButton.setVisibility(View.GONE);
			}

			// For example, size "12 oz" with a non-blank getImageUrl() value V shows "12 oz  (V)",
			// with two spaces. Either part alone is shown bare, and with neither the view keeps
			// its layout text.
			if (!DataUtils.isBlank(product.getSize()) && !DataUtils.isBlank(product.getImageUrl())) {
				productDetailSizeAndUnitPriceTextView.setText(product.getSize() + "  (" + product.getImageUrl() + ")");
			} else if(!DataUtils.isBlank(product.getSize())) {
				productDetailSizeAndUnitPriceTextView.setText(product.getSize());
			} else if(!DataUtils.isBlank(product.getImageUrl())) {
				productDetailSizeAndUnitPriceTextView.setText(product.getImageUrl());
			}


			if (product.isOnSale()){
				productDetailSizeAndUnitPriceTextView.setTextColor(Color.RED);
			}

			// isInStock() chooses between buyable and out of stock; isOnSale() only controls the
			// red sale styling.
			if(product.isInStock()){
				// With an add pending, the quantity controls and the add button keep their layout
				// defaults here.
				if (!product.getDiscounted()) {
					plusButton.setVisibility(View.VISIBLE);
					minusButton.setVisibility(View.VISIBLE);
					quantityButton.setVisibility(View.VISIBLE);
					addToCartButton.setEnabled(true);
					addToCartButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
					addToCartButton.setText(getString(R.string.mcProductCell_quantityButton_default_text));

					// At quantity 0 the add button takes its full add-to-list width and the notes
					// are hidden. Otherwise width 0 leaves the quantity controls exposed, the same
					// end state as handleCartUpdate's animation.
					if (product.getRequestedQuantity() == 0) {
						addToCartButton.getLayoutParams().width = resources.getDimensionPixelSize(R.dimen.product_details_add_to_list_width);
						addNotesLayout.setVisibility(View.GONE);
					}else{
						addToCartButton.getLayoutParams().width = 0;

						// Plus is disabled and washed out exactly at the max_quantity resource,
						// the same equality test that the plus tap uses.
						if (product.getRequestedQuantity() == getResources().getInteger(R.integer.max_quantity)) {
							plusButton.setEnabled(false);
							plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
						}else {
							plusButton.setEnabled(true);
							plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
						}
					}
				}
			}else{
				// Out of stock hides every quantity control and the notes, and leaves a disabled,
				// washed-out add button at full width with the out-of-stock text.
				plusButton.setVisibility(View.GONE);
				minusButton.setVisibility(View.GONE);
				quantityButton.setVisibility(View.GONE);
				addNotesLayout.setVisibility(View.GONE);
				addToCartButton.setEnabled(false);
				addToCartButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
				addToCartButton.getLayoutParams().width = resources.getDimensionPixelSize(R.dimen.product_details_add_to_list_width);
				addToCartButton.setText(getString(R.string.mcProductCell_quantityButton_outOfStock_text));
			}
			
			// Set for every product, including quantity 0 and out of stock, even when the button
			// itself is hidden.
			quantityButton.setText(Integer.toString(product.getRequestedQuantity()));

			if (CartManager.getInstance().getCart().getProductsByCategory().containsKey(product.getCategoryName())) {
				if (CartManager.getInstance().getCart().getProductsByCategory().get(product.getCategoryName()).contains(product)){
					cartIndex = CartManager.getInstance().getCart().getProductsByCategory().get(product.getCategoryName()).indexOf(product);
				}
			}

		}
		
		addToCartButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		sizeButton.setOnClickListener(this);

        // Notes are kept trimmed in the product's notes when the field loses focus.
        productDetailNotesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // b is the new focus state; only losing focus saves the note.
                if (!b) {
                    product.setNotes(((EditText)view).getText().toString().trim());
                }
            }
        });

        productDetailNotesEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Each tap installs a new keyboard-back callback, so pressing back with the
               // keyboard open also stores the trimmed text.
               activity.showNotesToolbar((BackAwareEditText) view);
               ((BackAwareEditText)view).setSoftKeyboardInterface(new BackAwareEditText.SoftKeyboardInterface() {
                   @Override
                   public void onSoftKeyboardBackPressed(EditText editText) {
                       product.setNotes(editText.getText().toString().trim());
                   }
               });
            }
        });

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceivers();

		// Analytics run only when the launching intent carries "GAEventPath", and each resume logs
		// again, so returning to the page records another page view.
		if (activity.getIntent().hasExtra("GAEventPath")) {
			if (product != null) {
				// The page path is the extra plus "/" plus the SKU, for example
				// "Search/12345".
				StringBuilder GaEvent = new StringBuilder((String)getActivity().getIntent().getExtras().get("GAEventPath"));
				GaEvent.append("/").append(product.getSku());
				Logger.getInstance().logPageView(GaEvent.toString());

				final StringBuilder tempGaEvent = GaEvent;
				// product is read inside getExtra rather than copied here. This map puts
				// getProductId() under KEY_PRODUCT_ID, while logProductEvent puts the SKU there.
				Logger.getInstance().logEventMap(new Logger.IEventMap() {
					@Override
					public Map<String, String> getExtra() {
						Map<String, String> eventMap = new HashMap<>();
						eventMap.put(AnalyticsConstants.KEY_PRODUCT_ID, String.valueOf(product.getProductId()));
						eventMap.put(AnalyticsConstants.KEY_PRODUCT_NAME, product.getName());
						eventMap.put(AnalyticsConstants.KEY_PRODUCT_PATH, tempGaEvent.toString());
						return eventMap;
					}
				});
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceivers();
	}

	@Override
	public void onClick(View v) {

		//ADD TO CART
		if(v == addToCartButton){
			logProductEvent();
			activity.navBarCartBtnProgress.setVisibility(View.VISIBLE);
			product.setDiscounted(true);
			addUpdateProgress.setVisibility(View.VISIBLE);
			product.setRequestedQuantity(1);
			quantityButton.setText(Integer.toString(1));

			CartManager.getInstance().setSummaryPending(true);
			if (!CartManager.getInstance().isEditingItem()) {
				if (CartManager.getInstance().getCart().getProductsByCategory().containsKey(product.getCategoryName())) {
					// A category not yet in the map gets a new one-element list.
					CartManager.getInstance().getCart().getProductsByCategory().get(product.getCategoryName()).add(product);
				}else{
                    List<Product> products = new ArrayList<Product>();
                    products.add(product);
                    CartManager.getInstance().getCart().getProductsByCategory().put(product.getCategoryName(), products);
				}
			}
			CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
			// Arguments are the cart service URL, the product and quantity 1.
			CartManager.getInstance().addItem(new Object[] {DataUtils.getServiceUrl("cart"), product, 1});

		}else if (v == minusButton) {
			// Minus has three cases by current quantity: above 2 the change is debounced, at 2 it
			// is sent at once, and at 1 the line is deleted. At 0 no case matches, and only the
			// nav-bar progress and the summary-pending flag change.
			activity.navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setSummaryPending(true);
			if(product.getRequestedQuantity() > 2){
				String productId = product.getSku();
				// getValue returns the SKU captured in productId, and any token other than StoreId
				// or Event yields null; the two other minus cases and the plus tap log the same
				// shape.
				Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
					@Override public String getValueForToken(Logger.AnalyticsToken token) {
						if (token == Logger.AnalyticsToken.StoreId) {
							return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
						} else if (token == Logger.AnalyticsToken.Event) {
							return "Remove 1 of Product";
						}
						return null;
					}

					@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
						return null;
					}

					@Override public String getName() {
						return "ProductRemoveSingle";
					}

					@Override public String getValue() {
						return productId;
					}
				});
				// Example: from 4, two taps within 500 ms show 3 and then 2, raise the pending
				// count once, and send one updateItem with 2 when the second task fires.
				product.setRequestedQuantity(product.getRequestedQuantity() - 1);

				quantityButton.setText(Integer.toString(product.getRequestedQuantity()));
				// Going below max_quantity re-enables the plus button that onCreateView or the
				// plus tap may have disabled.
				if (product.getRequestedQuantity() < getResources().getInteger(R.integer.max_quantity)){
					plusButton.setEnabled(true);
					plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
				}

				// On the cart page the total is stale until the update answers, so the spinner
				// replaces it and restricted keeps that state for a rebuilt page.
				if (fromCart) {
					product.setRestricted(true);
					lineTotalView.setVisibility(View.GONE);
					spinner.setVisibility(View.VISIBLE);
				}

				// While available is true, the tap clears it and counts one pending request; taps
				// that find it false add none, so a burst of taps counts once.
				if (product.getAvailable()) {
					product.setAvailable(false);
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				}
				timer.cancel();
				timer.purge();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread after 500 ms without taps and sends the
								// quantity current at that moment, not the one at scheduling time.
								CartManager.getInstance().updateItem(new Object[] {product.getOptions().get("self"), product, product.getRequestedQuantity()});
							}
						});
					}
				}, 500);
			}else if (product.getRequestedQuantity() == 2) {
				String productId = product.getSku();
				Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
					@Override public String getValueForToken(Logger.AnalyticsToken token) {
						if (token == Logger.AnalyticsToken.StoreId) {
							return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
						} else if (token == Logger.AnalyticsToken.Event) {
							return "Remove 1 of Product";
						}
						return null;
					}

					@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
						return null;
					}

					@Override public String getName() {
						return "ProductRemoveSingle";
					}

					@Override public String getValue() {
						return productId;
					}
				});
				// From 2, the new count of 1 is sent immediately. Any debounced task is cancelled
				// and no new Timer is made here; the next debounced tap creates one before
				// scheduling.
				product.setRequestedQuantity(product.getRequestedQuantity() - 1);
				quantityButton.setText(Integer.toString(product.getRequestedQuantity()));
				
				if (fromCart) {
					product.setRestricted(true);
					lineTotalView.setVisibility(View.GONE);
					spinner.setVisibility(View.VISIBLE);
				}
				timer.cancel();
				timer.purge();

				// If available is still true, no request has been counted yet, so this one is
				// counted. If it is false, a debounced request was already counted and this call
				// takes its place, so available is reset instead of the count rising twice.
				if (product.getAvailable()) {
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
				} else {
					product.setAvailable(true);
				}
				CartManager.getInstance().updateItem(new Object[] {product.getOptions().get("self"), product, product.getRequestedQuantity()});
			}else if(product.getRequestedQuantity() == 1){
				String productId = product.getSku();
				Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
					@Override public String getValueForToken(Logger.AnalyticsToken token) {
						if (token == Logger.AnalyticsToken.StoreId) {
							return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
						} else if (token == Logger.AnalyticsToken.Event) {
							return "Remove 1 of Product";
						}
						return null;
					}

					@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
						return null;
					}

					@Override public String getName() {
						return "ProductRemoveSingle";
					}

					@Override public String getValue() {
						return productId;
					}
				});
				// On the cart page the line is deleted, the product loses its fetched details, and
				// the page may be taken off the cart screen.
				if (fromCart) {
					product.setRequestedQuantity(0);
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
					CartManager.getInstance().deleteItem(new Object[] { product.getOptions().get("self"), product });
					// get() is dereferenced directly, so the product's category must still be a
					// key in the cart map here. With more than one entry, only this product
					// is removed. With one entry, the whole category key goes.
					if (CartManager.getInstance().getCart().getProductsByCategory().get(product.getCategoryName()).size() > 1) {
						CartManager.getInstance().getCart().getProductsByCategory().get(product.getCategoryName()).remove(product);
					}else {
						CartManager.getInstance().getCart().getProductsByCategory().remove(product.getCategoryName());
					}
					// Clears the fields filled in by updateProductDetails, so reopening the
					// product fetches them again.
					product.setNutritionHtml(null);
					product.setProductLabels(null);
					product.setShelf(null);
					product.setAisle(null);
					product.setNotes(null);
					product.setFeatured(false);

					// The page is removed only when the activity was opened with ActivityContent
					// "ProductDetailsFromCart". The extra must exist, since equals is called on
					// its value.
					if (activity.getIntent().getExtras().get("ActivityContent")
							.equals("ProductDetailsFromCart")){
						activity.removeProduct(product);
					}
					// Despite its name, the flag is true when at least one remaining cart item has
					// isInStock() true. In that case the cart is marked not empty; otherwise it is
					// marked empty.
					boolean isEmpty = false;
					for (String key : CartManager.getInstance().getCart().getProductsByCategory().keySet()) {
						for (Product prodTemp : CartManager.getInstance().getCart().getProductsByCategory().get(key)) {
							if (prodTemp.isInStock()) {
								isEmpty = true;
							}
						}
					}
					if (isEmpty) {
						CartManager.getInstance().getCart().setLoaded(false);
					}else{
						CartManager.getInstance().getCart().setLoaded(true);
					}

				}else{
					product.setRequestedQuantity(0);
					// Takes the product out of the local cart model too, as the from-cart branch does.
					List<Product> line = CartManager.getInstance().getCart().getProductsByCategory().get(product.getCategoryName());
					if (line != null) {
						line.remove(product);
						if (line.isEmpty()) {
							CartManager.getInstance().getCart().getProductsByCategory().remove(product.getCategoryName());
						}
					}
					CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
					CartManager.getInstance().deleteItem(new Object[] { product.getOptions().get("self"), product });
					// All three buttons stay disabled until the animation ends, so taps during the
					// 500 ms shrink-back are ignored.
					addToCartButton.setEnabled(false);
					minusButton.setEnabled(false);
					plusButton.setEnabled(false);

					//adding a animation to add to list fade out
					ResizeButtonAnimation anim = new ResizeButtonAnimation(addToCartButton, resources.getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
					anim.setDuration(500L);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

							FrameLayout.LayoutParams param= (FrameLayout.LayoutParams) addToCartButton.getLayoutParams();
							param.gravity = Gravity.CENTER;
							addToCartButton.setLayoutParams(param);

							plusButton.setVisibility(View.GONE);
							minusButton.setVisibility(View.GONE);
							quantityButton.setVisibility(View.GONE);
							addNotesLayout.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The page may already be gone when the delete's answer rebuilds the pager.
							addToCartButton.setText(resources.getString(R.string.mcProductCell_quantityButton_default_text));
							addToCartButton.setEnabled(true);
							minusButton.setEnabled(true);
							plusButton.setEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					addToCartButton.startAnimation(anim);
				}
			}
			
		}else if(v == plusButton){
			// Plus follows the above-2 minus case: count up, disable at max, mark the cart page
			// restricted, count one pending request per burst, and send the final count 500 ms
			// after the last tap. For example, from 1, three quick taps show 2, 3 and 4 and send
			// one updateItem with 4.
			String productId = product.getSku();
			Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
				@Override public String getValueForToken(Logger.AnalyticsToken token) {
					if (token == Logger.AnalyticsToken.StoreId) {
						return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
					} else if (token == Logger.AnalyticsToken.Event) {
						return "Add 1 of Product";
					}
					return null;
				}

				@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
					return null;
				}

				@Override public String getName() {
					return "ProductAddSingle";
				}

				@Override public String getValue() {
					return productId;
				}
			});
			activity.navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().setSummaryPending(true);
			product.setRequestedQuantity(product.getRequestedQuantity() + 1);
			quantityButton.setText(Integer.toString(product.getRequestedQuantity()));
			
			// Only equality is tested; disabling the button as the count reaches max_quantity is
			// what stops further taps.
			if (product.getRequestedQuantity() == getResources().getInteger(R.integer.max_quantity)){
				plusButton.setEnabled(false);
				plusButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
			}

			if (fromCart) {
				product.setRestricted(true);
				lineTotalView.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
			}
			
			if (product.getAvailable()) {
				product.setAvailable(false);
				CartManager.getInstance().setPendingRequests(CartManager.getInstance().getPendingRequests() + 1);
			}
			timer.cancel();
			timer.purge();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CartManager.getInstance().updateItem(new Object[] {product.getOptions().get("self"), product, product.getRequestedQuantity()});
						}
					});
				}
			}, 500);
		//SIZE BUTTON
		} else if (v == sizeButton) {
			
			// The variant keys are the selectable sizes, and each maps to the product id that
			// updateProductSize or the local switch puts on the product.
			final ArrayList<String> sizes = new ArrayList<String>(product.getVariants().keySet());
			if (this.fromCart) {
				final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice, sizes);
				spinnerArrayAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);
				// getPosition returns -1 when the current size is not a key, and then no item is
				// preselected.
				AlertDialog alertDialog = new AlertDialog.Builder(activity).setSingleChoiceItems(spinnerArrayAdapter, spinnerArrayAdapter.getPosition(product.getSize()), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String size = spinnerArrayAdapter.getItem(which);
							// Tapping the current size leaves the dialog open and changes nothing.
							if (!size.equals(product.getSize())) {
								updateProductSize(product, size, (String) product.getVariants().get(size));
								dialog.dismiss();
							}
						}})
						.create();
				alertDialog.show();
			}else{
				final SizesArrayAdapter spinnerArrayAdapter = new SizesArrayAdapter(activity, R.layout.s2g_size_row, sizes, product.getVariants(), product.getSize());

				AlertDialog alertDialog = new AlertDialog.Builder(activity).setAdapter(spinnerArrayAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An update PUTs only quantity and note to the line's "self" link, so it
						// cannot change the variant. A product in the cart is moved to the new
						// size as from the cart (delete, then add under the new variant id); one
						// not in the cart only switches its label and variant id.
						String size = (String) spinnerArrayAdapter.getItem(which);
						if (product.getRequestedQuantity() > 0) {
							updateProductSize(product, size, (String) product.getVariants().get(size));
						} else {
							product.setSize(size);
							product.setProductId((String) product.getVariants().get(size));
							sizeButton.setText(size);
						}
					}
				}).create();
				alertDialog.show();
			}
		}
	}

	/**
	 * Filled by onCreateView. The handlers that touch these fields assume the view exists, which
	 * holds while receivers are registered between onResume and onPause.
	 */
	Button sizeButton;
	TextView lineTotalView;
	private Button quantityButton;
	Button addToCartButton;
	ImageButton plusButton;
	ImageButton minusButton;
	LinearLayout addUpdateProgress;
	LinearLayout addNotesLayout;
	private ViewGroup rootView;
	ProgressBar spinner;

	/**
	 * Handles BROADCAST_CART_ERROR. The SKU is compared with ProductManager's detail product, not
	 * this page's product. On a match, a from-cart activity gets onSuccess, the add progress is
	 * hidden, and the broadcast's message or the generic cart update error is shown. With no
	 * detail product, the progress is hidden and the cart page's total is restored without a
	 * message. A mismatch changes nothing.
	 */
	final void handleCartUpdateFailure(Intent intent) {
		activity.removeStickyBroadcast(intent);
		Product tempProduct = (Product) intent.getSerializableExtra("ExtraProduct");
		if (ProductManager.getInstance().getDetailProduct() != null) {
			if (tempProduct.getSku().equalsIgnoreCase(ProductManager.getInstance().getDetailProduct().getSku())) {

				if (activity.getIntent().getExtras().get("ActivityContent")
						.equals("ProductDetailsFromCart")){
					activity.onSuccess();
				}
				addUpdateProgress.setVisibility(View.GONE);
				ActivityUtil.dismissDialog(activity);
				ErrorMessage error = (ErrorMessage)intent.getSerializableExtra("Error Message");
				if (error == null) {
					error = new ErrorMessage();
					error.setMessage(activity.getString(R.string.message_cartUpdateError));
				}
				activity.showMessage(error.getMessage());
			}
		}else{
			addUpdateProgress.setVisibility(View.GONE);
			if (fromCart) {
				lineTotalView.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles BROADCAST_CART_REMOVED without any SKU check, so every registered page asks the
	 * activity's pager adapter to refresh.
	 */
	final void handleCartRefresh(Intent intent) {
		activity.removeStickyBroadcast(intent);
		// Posted, as a device delivers a pending sticky broadcast after registerReceiver returns,
		// not while the pager is still adding this page.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				activity.getPagerAdapter().notifyDataSetChanged();
			}
		});
	}

	/**
	 * Handles BROADCAST_PRODUCT_UPDATED. ProductManager's selected product must be non-null. When
	 * the SKUs match, ignoring case, its labels, aisle, shelf, notes and featured flag are copied
	 * onto this page's product. Labels are then drawn, and nutrition html is shown if present,
	 * fetched if only an id is known, or else only divider 4 is shown.
	 */
	final void updateProductDetails() {
		if (product.getSku().equalsIgnoreCase(ProductManager.getInstance().getSelectedProduct().getSku())) {
			product.setProductLabels(ProductManager.getInstance().getSelectedProduct().getProductLabels());
			product.setAisle(ProductManager.getInstance().getSelectedProduct().getAisle());
			product.setShelf(ProductManager.getInstance().getSelectedProduct().getShelf());
			product.setNotes(ProductManager.getInstance().getSelectedProduct().getNotes());
			product.setFeatured(ProductManager.getInstance().getSelectedProduct().getFeatured());

			showLabels(product);
			if (!DataUtils.isBlank(product.getNutritionHtml())) {
				showNutritionalInfo(product);
			}else if ((!DataUtils.isBlank((String)product.getOptions().get("product.nutrition.id"))
							|| !DataUtils.isBlank((String)product.getOptions().get("nutrition")))
						&& DataUtils.isBlank(product.getNutritionHtml())){
				loadNutritionalData();
			}else{
				// Reached only when there is neither nutrition html nor a nutrition id.
				View productDetailsDivider4 = rootView.findViewById(R.id.product_details_divider_4);
				productDetailsDivider4.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Handles BROADCAST_NUTRITION_LOADED using the "ExtraProductNutritional" extra, which must be
	 * present. The html is stored on this page's product even when blank, and shown only when
	 * non-blank.
	 */
	final void handleNutritionalLoaded(Intent intent) {
		Product tempProduct = (Product) intent.getSerializableExtra("ExtraProductNutritional");
		if (product.getSku().equalsIgnoreCase(tempProduct.getSku())) {
			String nutritionInfo = tempProduct.getNutritionHtml();
			product.setNutritionHtml(nutritionInfo);
			if (!DataUtils.isBlank(product.getNutritionHtml())) {
				showNutritionalInfo(product);
			}
		}
	}

	/**
	 * Draws labels once per instance. Each label adds a tag TextView and a black value TextView,
	 * each only when non-blank, with a 1 px separator between labels. Three labels give two
	 * separators, because the index test skips the last one.
	 */
	private void showLabels(Product product) {
		if (!this.labelsShown && product.getProductLabels() != null && !product.getProductLabels().isEmpty()) {
			this.labelsShown = true;
			LinearLayout productDetailsLabelLayout = (LinearLayout) rootView.findViewById(R.id.product_details_labels_layout);
			productDetailsLabelLayout.setVisibility(View.VISIBLE);

			int index = 0;
			for (ProductLabel label : product.getProductLabels()) {
				if (!DataUtils.isBlank(label.getLabel())) {
					TextView labelTag = new TextView(activity);
					labelTag.setText(label.getLabel());
					labelTag.setTextSize(this.resources.getInteger(R.integer.product_details_labelTag_textSize));
					productDetailsLabelLayout.addView(labelTag);
				}
				if (!DataUtils.isBlank(label.getValue())) {
					TextView labelValue = new TextView(activity);
					labelValue.setText(label.getValue());
					labelValue.setTextColor(Color.BLACK);
					productDetailsLabelLayout.addView(labelValue);
				}
				if (index < product.getProductLabels().size() - 1) {
					View separator = new View(activity);
					separator.setPadding(
							this.resources.getInteger(R.integer.product_details_separator_leftRightPadding),
							this.resources.getInteger(R.integer.product_details_separator_topBottomPadding),
							this.resources.getInteger(R.integer.product_details_separator_leftRightPadding),
							this.resources.getInteger(R.integer.product_details_separator_topBottomPadding));
					productDetailsLabelLayout.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}
				index++;
			}
			// Aisle, shelf and notes fill the manufacturer name, address and phone views. They sit
			// inside the labels guard, so a product without labels shows none of them.
			if (!DataUtils.isBlank(product.getAisle()) || !DataUtils.isBlank(product.getShelf()) || !DataUtils.isBlank(product.getNotes())) {
				View productDetailsManufacturerTag = rootView.findViewById(R.id.product_details_manufacturer_info_tag);
				productDetailsManufacturerTag.setVisibility(View.VISIBLE);
			}
			if (!DataUtils.isBlank(product.getAisle())) {
				TextView productDetailsManufacturerName = (TextView) rootView.findViewById(R.id.product_details_manufacturer_name);
				productDetailsManufacturerName.setVisibility(View.VISIBLE);
				productDetailsManufacturerName.setText(product.getAisle());
			}
			if (!DataUtils.isBlank(product.getShelf())) {
				TextView productDetailsManufacturerAddress = (TextView) rootView.findViewById(R.id.product_details_manufacturer_address);
				productDetailsManufacturerAddress.setVisibility(View.VISIBLE);
				productDetailsManufacturerAddress.setText(product.getShelf());
			}
			if (!DataUtils.isBlank(product.getNotes())) {
				TextView productDetailsManufacturerPhone = (TextView) rootView.findViewById(R.id.product_details_manufacturer_phone);
				productDetailsManufacturerPhone.setVisibility(View.VISIBLE);
				productDetailsManufacturerPhone.setText(product.getNotes());
			}
		}
	}

	/**
	 * Receives the product-error and nutrition-error actions and does nothing with them.
	 */
	final void onEmptyHook() {}

	/**
	 * Ends a size switch begun by updateProductSize. Clearing the editing flag lets add-to-cart
	 * taps update the local cart map again, and the pager adapter is asked to refresh. When no
	 * switch is in progress, nothing happens.
	 */
	private void finishCartUpdate() {
		if (CartManager.getInstance().isEditingItem()) {
			CartManager.getInstance().setEditingItem(false);
			activity.getPagerAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Shows the nutrition frame and loads the html into its WebView as UTF-8 text/html with empty
	 * base and history URLs. This happens once per fragment instance; html that arrives later is
	 * not shown.
	 */
	private void showNutritionalInfo(Product product) {
		if (!this.nutritionalLoaded) {
			this.nutritionalLoaded = true;
			RelativeLayout nutritionalInfoFrameLayout = (RelativeLayout) rootView.findViewById(R.id.product_details_nutritional_web_view_frame);
			nutritionalInfoFrameLayout.setVisibility(View.VISIBLE);
			WebView nutritionalInfoWebView = (WebView) rootView.findViewById(R.id.product_details_nutritional_web_view);
			nutritionalInfoWebView.loadDataWithBaseURL("", product.getNutritionHtml(), "text/html", "UTF-8", "");
		}
	}

	/**
	 * Called by the add-to-cart tap. The ActivityContent extra picks one of five add events, and
	 * any other value logs none of them; the extra must exist, since equals is called on it. The
	 * event map at the end is logged in every case, with the SKU under KEY_PRODUCT_ID.
	 */
	private void logProductEvent() {
		final String productId = product.getSku();
		if (activity.getIntent().getExtras().get("ActivityContent")
				.equals("ProductDetailsById")){
			Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
				@Override public String getValueForToken(Logger.AnalyticsToken token) {
					if (token == Logger.AnalyticsToken.StoreId) {
						return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
					} else if (token == Logger.AnalyticsToken.Event) {
						return "Add by Product Id";
					} else {
						return null;
					}
				}

				@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
					return null;
				}

				@Override public String getName() {
					return "ProductAddById";
				}

				@Override public String getValue() {
					return productId;
				}
			});
		}else if(activity.getIntent().getExtras().get("ActivityContent")
				.equals("ProductDetailsBySku")){
			Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
				@Override public String getValueForToken(Logger.AnalyticsToken token) {
					if (token == Logger.AnalyticsToken.StoreId) {
						return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
					} else if (token == Logger.AnalyticsToken.Event) {
						return "Add by Product SKU";
					}
					return null;
				}

				@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
					return null;
				}

				@Override public String getName() {
					return "ProductAddBySKU";
				}

				@Override public String getValue() {
					return productId;
				}
			});
		}else if(activity.getIntent().getExtras().get("ActivityContent")
				.equals("ProductDetailsFromSearch")){
			Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
				@Override public String getValueForToken(Logger.AnalyticsToken token) {
					if (token == Logger.AnalyticsToken.StoreId) {
						return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
					} else if (token == Logger.AnalyticsToken.Event) {
						return "Add from Product Search";
					}
					return null;
				}

				@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
					return null;
				}

				@Override public String getName() {
					return "ProductAddFromSearch";
				}

				@Override public String getValue() {
					return productId;
				}
			});
		}else if(activity.getIntent().getExtras().get("ActivityContent")
				.equals("ProductDetailsFromSpecials")){
			Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
				@Override public String getValueForToken(Logger.AnalyticsToken token) {
					if (token == Logger.AnalyticsToken.StoreId) {
						return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
					} else if (token == Logger.AnalyticsToken.Event) {
						return "Add from Specials";
					}
					return null;
				}

				@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
					return null;
				}

				@Override public String getName() {
					return "ProductAddFromSpecials";
				}

				@Override public String getValue() {
					return productId;
				}
			});
		}else if(activity.getIntent().getExtras().get("ActivityContent")
				.equals("ProductDetailsFromAdLandingPage")){
			Logger.getInstance().logAnalytics(new Logger.IAnalytics() {
				@Override public String getValueForToken(Logger.AnalyticsToken token) {
					if (token == Logger.AnalyticsToken.StoreId) {
						return StoreManager.getInstance().getSelectedStore().getPseudoStoreId();
					} else if (token == Logger.AnalyticsToken.Event) {
						return "Add from Ad Landing Page";
					}
					return null;
				}

				@Override public Object getVariable(Logger.AnalyticsToken variableToken) {
					return null;
				}

				@Override public String getName() {
					return "ProductAddFromAdLandingPage";
				}

				@Override public String getValue() {
					return productId;
				}
			});
			// Builds the info record as adjacent elements, for example
			// "<PseudoStoreId>S</PseudoStoreId><Keywords>Q</Keywords><AdOrigin>O</AdOrigin><ProductId>P</ProductId>",
			// taken from the selected store, the current search query, the "ad_origin_key" extra
			// and the product id.
			StringBuilder eventXml = new StringBuilder();
			eventXml.append("<PseudoStoreId>").append(StoreManager.getInstance().getSelectedStore().getPseudoStoreId()).append("</PseudoStoreId>");
			eventXml.append("<Keywords>").append(ProductManager.getInstance().getSearchQuery()).append("</Keywords>");
			eventXml.append("<AdOrigin>").append(activity.getIntent().getExtras().get("ad_origin_key")).append("</AdOrigin>");
			eventXml.append("<ProductId>").append(product.getProductId()).append("</ProductId>");
			Logger.getInstance().logInfo(LoggerEventId.MCOMM_PLP_ADD, eventXml.toString());
		}

		Logger.getInstance().logEventMap(new Logger.IEventMap() {
			@Override
			public Map<String, String> getExtra() {
				Map<String, String> eventMap = new HashMap<>();
				eventMap.put(AnalyticsConstants.KEY_PRODUCT_ID, product.getSku());
				eventMap.put(AnalyticsConstants.KEY_PRODUCT_NAME, product.getName());
				eventMap.put(AnalyticsConstants.KEY_PRODUCT_PATH, "Product Details Screen.");
				return eventMap;
			}
		});
	}
}
