/*
 * Abstract base for product detail screens. It reads the product, the source screen and the
 * category id from the fragment arguments, inflates the product layout and gathers the quantity
 * controls into a ProductListViewHolder. Add, plus and minus taps are handed to the
 * QuantityHandler owned by the QuantityHandlerView, and analytics are logged under a category that
 * depends on whether the screen was opened from the shopping list. onResume replays an add-to-list
 * tap after a sign-in and refreshes the views. onPause runs any pending quantity update, so that
 * changes are not lost when the user leaves.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.QuantityHandlerView;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;

public abstract class BaseProductFragment extends Fragment
		implements View.OnClickListener {

	/**
	 * Set only by readArguments, and shared with the quantity handler calls, which receive it
	 * together with viewHolder.
	 */
	protected ProductItem productItem;
	protected TextView brandNameView;
	protected TextView nameView;
	protected TextView subtitleView;
	protected TextView descriptionView;
	protected TextView saleInformationView;
	protected TextView previewLabelView;
	protected TextView priceView;
	protected TextView priceLabelView;
	protected TextView notInStoreView;
	protected ImageView productImage;
	protected Button addToListButton;
	protected Button quantityButton;
	protected ImageButton minusButton;
	protected ImageView labelShadowView;
	protected QuantityHandlerView quantityHandlerView;
	protected ImageButton plusButton;
	protected ProductListViewHolder viewHolder;
	/**
	 * The source screen drives the analytics category and the add path: SHOPPING_LIST changes the
	 * category and AD_LANDING_PAGE changes addToCart.
	 */
	protected ProductDetailsEnum fromScreen;
	protected long categoryId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read before inflation, so productItem, fromScreen and categoryId are set
		// by the time the views are bound in onResume.
		readArguments();
		return inflateLayout(inflater, container);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!getActivity().isFinishing()) {
			Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD,
					"<Name>" + CircularItemFragment.class.getSimpleName() + "</Name>");
		}

		// A signed-in flag here means a sign-in just finished. The flag is reset so the add is
		// replayed once, and performClick re-runs the add-to-list path through onClick. A pending
		// specials item for the same product id is cleared first.
		if (SignInManager.getInstance().isSignedIn()) {
			SignInManager.getInstance().setSignedIn(false);

			// Clear the pending specials item when it refers to this product
			if (SpecialsListManager.getInstance().getProductItem() != null
					&& productItem.getProductId() == SpecialsListManager.getInstance().getProductItem().getProductId()) {
				SpecialsListManager.getInstance().setProductItem((CircularItem) null);
			}
			addToListButton.performClick();
		}
		// refreshViews binds the quantity state, the plus-button limit and the listeners, and
		// setProductName fills in the title.
		if(productItem != null) {
			refreshViews();
			setProductName();
		}
	}

	@Override
	public void onPause() {
		// A quantity change may still be queued in the handler. Running it now commits that change
		// before the fragment pauses, and the handler's log message is then written out.
		if (quantityHandlerView.getQuantityHandler().getPendingTask() != null){
			// Run any pending quantity update before leaving
			quantityHandlerView.getQuantityHandler().getPendingTask().run();
			DataUtils.logLongMessage(quantityHandlerView.getQuantityHandler().getLogMessage());
		}

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The add button is matched by reference, while plus and minus are matched by view id.
		if (v == addToListButton) {
			addToCart();
		} else if (v.getId() == R.id.product_details_plus_button) {
			if (fromScreen.equals(ProductDetailsEnum.SHOPPING_LIST)) {
				Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
					put("KeyEventCategory", "PDP-Shopping_List");
					put("KeyEventAction", "Qty Plus Button Selected");
				}});
			} else {
				Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
					put("KeyEventCategory", "PDP");
					put("KeyEventAction", "Qty Plus Button Selected");
				}});
			}
			updateQuantityHandler(productItem);
		} else if (v.getId() == R.id.product_details_minus_button) {
			// Only the analytics label depends on the current amount. At amount 1 or less it logs
			// "Qty Minus Button Selected", and at 3 it logs "Qty Down Button Selected". Both cases
			// then call decreaseQuantity.
			if (productItem.getAmount() <= 1) {
				if (fromScreen.equals(ProductDetailsEnum.SHOPPING_LIST)) {
					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
						put("KeyEventCategory", "PDP-Shopping_List");
						put("KeyEventAction", "Qty Minus Button Selected");
					}});
				} else {
					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
						put("KeyEventCategory", "PDP");
						put("KeyEventAction", "Qty Minus Button Selected");
					}});
				}
			} else {
				if (fromScreen.equals(ProductDetailsEnum.SHOPPING_LIST)) {
					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
						put("KeyEventCategory", "PDP-Shopping_List");
						put("KeyEventAction", "Qty Down Button Selected");
					}});
				} else {
					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
						put("KeyEventCategory", "PDP");
						put("KeyEventAction", "Qty Down Button Selected");
					}});
				}
			}
			updateShoppingListQuantity(productItem);
		}
	}

	protected boolean isPreviewActive(CircularItem item) {
		// If getInternationalEndDate is non-blank, it is parsed as "yyyy-MM-dd HH:mm:ss Z" and the preview
		// lasts until that moment; an unparseable value gives false. Otherwise the item's end date
		// decides.
		return !DataUtils.isBlank(item.getInternationalEndDate())
				? (DateFormatUtils.parseDateWithOffset(item.getInternationalEndDate(), "yyyy-MM-dd HH:mm:ss Z") != null
				&& Calendar.getInstance().getTime() != null
				&& Calendar.getInstance().getTime().before(DateFormatUtils.parseDateWithOffset(item.getInternationalEndDate(),
				"yyyy-MM-dd HH:mm:ss Z")))
				: (item.getEndDate() != null && Calendar.getInstance().getTime() != null
				&& Calendar.getInstance().getTime().before(item.getEndDate()));
	}

	protected void loadImage() {
		// The image URL comes from getImageUrl. When it is blank nothing is loaded and the view keeps
		// its current image.
		if (!DataUtils.isBlank(productItem.getImageUrl())) {
			Picasso.with(getActivity()).load(productItem.getImageUrl())
					.placeholder(R.drawable.branded_image_coming_soon)
					.error(R.drawable.branded_image_coming_soon)
					.into(productImage);
		}
	}

	/**
	 * Subclasses may override this to use another layout. The fields they rely on must still be
	 * set, because refreshViews and onClick use them directly.
	 */
	protected ViewGroup inflateLayout(LayoutInflater inflater, ViewGroup container) {
		ViewGroup view = (ViewGroup) inflater
				.inflate(R.layout.p2g_product_fragment_layout, container, false);

		brandNameView = (TextView) view.findViewById(R.id.productDetails_brand_name);
		nameView = (TextView) view.findViewById(R.id.productDetails_name);
		descriptionView = (TextView) view.findViewById(R.id.productDetails_Description);
		saleInformationView = (TextView) view.findViewById(R.id.productDetails_saleInformation);
		priceLabelView = (TextView) view.findViewById(R.id.productDetails_price_label);
		notInStoreView = (TextView) view.findViewById(R.id.productDetails_product_is_not_in_store);
		minusButton = (ImageButton) view.findViewById(R.id.product_details_minus_button);
		plusButton = (ImageButton) view.findViewById(R.id.product_details_plus_button);
		quantityHandlerView = (QuantityHandlerView) view.findViewById(R.id.productRow_buttons);
		labelShadowView = (ImageView) view.findViewById(R.id.productDetails_label_shadow);
		previewLabelView = (TextView) view.findViewById(R.id.productDetails_preview_label);
		productImage = (ImageView) view.findViewById(R.id.productDetails_productImage);
		addToListButton = (Button) view.findViewById(R.id.productDetails_addToListButton);
		quantityButton = (Button) view.findViewById(R.id.product_details_qty_button);

		// The holder groups the quantity controls so the QuantityHandler can update the add,
		// quantity, minus and plus buttons together.
		viewHolder = new ProductListViewHolder();
		viewHolder.addButton = addToListButton;
		viewHolder.quantityButton = quantityButton;
		viewHolder.minusButton = minusButton;
		viewHolder.plusButton = plusButton;
		viewHolder.quantityView = quantityHandlerView;

		return view;
	}

	protected void bindQuantityHandler(){
		// Copies the list's quantity for productItem into the holder's controls.
		viewHolder.quantityView.getQuantityHandler().syncQuantityFromList(productItem, viewHolder);
	}

	protected boolean isShoppingList() {
		return fromScreen.equals(ProductDetailsEnum.SHOPPING_LIST);
	}

	protected void setProductName(){
		nameView.setText(productItem.getName());
	}

	/**
	 * The order matters: the description and quantity are synced first, then the plus limit is
	 * applied to the synced amount, and only then are the listeners attached.
	 */
	protected void refreshViews(){
		updateDescription();
		bindQuantityHandler();
		// Arguments are alpha when disabled, alpha when enabled, and the maximum amount. Amount
		// 998 keeps plus enabled at alpha 255, and amount 999 disables it and dims it to alpha
		// 128.
		updatePlusButton(128, 255, 999);
		bindClickListeners();
	}

	/**
	 * Only the width in the existing layout params is changed. No new params object is set on the
	 * button.
	 */
	protected void collapseAddButton() {
		ViewGroup.LayoutParams params = addToListButton.getLayoutParams();
		params.width = 0;
	}

	/**
	 * Null entries are skipped, so subclasses can pass views that their layout lacks.
	 */
	protected void setViewsGone(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	protected void addToCart() {
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
			put("KeyEventCategory", "ProductDetails");
			put("KeyEventAction", "Add to List");
			put("Category", "Ecommerce");
		}});

		// The selected store's key is used when a store is chosen, and the retailer's
		// DefaultPseudoStoreID property otherwise.
		String storeId = StoreManager.getInstance().getSelectedStore() != null
				? StoreManager.getInstance().getSelectedStore().getStoreKey()
				: ConfigurationManager.getInstance().getRetailerProperty("DefaultPseudoStoreID");
		// Adds from an ad landing page log a PLP_ADD entry with the store, the campaign id and
		// origin from the activity's intent extras, and the product id. They then use
		// onAddSelected instead of onAddClicked.
		if (fromScreen.equals(ProductDetailsEnum.AD_LANDING_PAGE)) {
			StringBuilder sb = new StringBuilder();
			sb.append("<PseudoStoreId>").append(storeId).append("</PseudoStoreId>");
			sb.append("<AdCampaignID>").append(getActivity().getIntent().getExtras().get("acid_key"))
					.append("</AdCampaignID>");
			sb.append("<AdOrigin>").append(getActivity().getIntent().getExtras().get("ad_origin_key"))
					.append("</AdOrigin>");
			sb.append("<ProductId>").append(productItem.getProductId()).append("</ProductId>");
			Logger.getInstance().logInfo(LoggerEventId.PLP_ADD, sb.toString());
			quantityHandlerView.getQuantityHandler().onAddSelected(productItem, categoryId, viewHolder);
		} else {
			// Every screen other than the ad landing page adds through onAddClicked with the same
			// product, category and holder.
			quantityHandlerView.getQuantityHandler().onAddClicked(productItem, categoryId, viewHolder);
		}
	}

	private void readArguments() {
		// The arguments bundle must hold "product" and "fromScreen" as Serializable values.
		// "categoryId" reads as 0 when absent.
		productItem = (ProductItem) getArguments().getSerializable("product");
		fromScreen = (ProductDetailsEnum) getArguments().getSerializable("fromScreen");
		categoryId = getArguments().getLong("categoryId");
	}

	private void updateDescription() {
		// A blank category hides the sale information view. Otherwise the category text is shown
		// in the description view.
		if (DataUtils.isBlank(productItem.getCategory())) {
			saleInformationView.setVisibility(View.GONE);
		} else {
			descriptionView.setText(productItem.getCategory());
		}
	}

	private void updatePlusButton(int alphaDisable, int alphaEnabled, int maxQuantity) {
		// The comparison is strict, so the plus button is enabled only while the amount is below
		// maxQuantity.
		if (productItem.getAmount() < maxQuantity) {
			plusButton.getDrawable().setAlpha(alphaEnabled);
			plusButton.setEnabled(true);
		} else {
			plusButton.getDrawable().setAlpha(alphaDisable);
			plusButton.setEnabled(false);
		}
	}

	/**
	 * The empty final argument is passed unchanged to increaseQuantity, together with the holder
	 * and the shopping-list flag.
	 */
	private void updateQuantityHandler(ProductItem productItem) {
		quantityHandlerView.getQuantityHandler().increaseQuantity(productItem, viewHolder, isShoppingList(), "");
	}

	private void updateShoppingListQuantity(ProductItem productItem) {
		// Decreasing needs the list section name for the product's category and the parent
		// fragment tagged "parent", which is cast to ProductDetailsBaseFragment.
		quantityHandlerView.getQuantityHandler().decreaseQuantity(
				productItem,
				ShoppingListManager.getInstance().getSectionName(productItem.getCategoryId()),
				isShoppingList(),
				(ProductDetailsBaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("parent"),
				viewHolder, "");
	}

	/**
	 * All three buttons route to this fragment's onClick, which tells them apart.
	 */
	private void bindClickListeners() {
		addToListButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
	}
}
