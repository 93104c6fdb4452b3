/*
 * Fills in a product detail view for a circular item, on top of the views and productItem that
 * BaseProductFragment provides. onCreateView chooses which price, label and notice views are
 * visible from the item's source. Recipe items get a generic image and no price, and shopping-app
 * and customer-defined items hide pricing. Other items show a red price, an expired-offer message
 * or a not-in-store notice, plus a validity line. refreshViews reapplies layout rules and then
 * either collapses the add button and loads the image itself, or calls the base quantity and image
 * loaders. addToCart also stores the item in SpecialsListManager and logs a tracking event.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.logging.tune.TuneLogger;
import com.squareup.picasso.Picasso;

import java.util.Timer;

public class CircularItemFragment extends BaseProductFragment {
    /**
     * Cancelled in onDestroy; Timer.cancel drops any scheduled tasks and lets the timer's thread
     * end.
     */
    public Timer timer = new Timer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final TextView price = view.findViewById(R.id.productDetails_price);
        TextView validityLabel = view.findViewById(R.id.productDetails_price_validation);
        TextView productNotInStore = view.findViewById(R.id.productDetails_product_is_not_in_store);
        ImageView productImageView = view.findViewById(R.id.productDetails_productImage);

        // Quantity values 3 and 4 switch the price label to the valid-label text; applyTypeLayout
        // hides several views for the same two values.
        if (productItem.getQuantity() == 3 || productItem.getQuantity() == 4) {
            priceLabelView.setText(getString(R.string.productDetail_validLabel));
        }

        String source = productItem.getSource();

        // getSource must not be null, since equalsIgnoreCase is called on it; the comparisons
        // ignore case, so "recipe" also matches.
        if (source.equalsIgnoreCase("Recipe")) {
            setViewsGone(price, priceLabelView, labelShadowView, previewLabelView);
            productImageView.setImageResource(R.drawable.generic_image_recipe_ingredient);
        } else if (source.equalsIgnoreCase("ShoppingApp") || source.equalsIgnoreCase("CustomerDefined")) {
            price.setVisibility(View.INVISIBLE);
            setViewsGone(priceLabelView, labelShadowView, previewLabelView, validityLabel);
        } else {
            // The casts to CircularItem in this branch throw if productItem is some other type.
            if (isPreviewActive(((CircularItem) productItem))) {
                price.setText(((CircularItem) productItem).getPriceText());
                price.setTextColor(getActivity().getResources().getColor(R.color.red));
            } else {
                // True only when both the description and the category are blank; then the
                // not-in-store notice replaces the price, otherwise the expired-offer text is
                // shown in gray.
                if (bindClickListeners()) {
                    price.setVisibility(View.INVISIBLE);
                    setViewsGone(priceLabelView, validityLabel);
                    productNotInStore.setVisibility(View.VISIBLE);
                } else {
                    price.setText(R.string.retailerConfig_expiredOfferMessage);
                    price.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                    setViewsGone(priceLabelView, validityLabel);
                }
            }
            updateSpecialVisibility(view, previewLabelView, labelShadowView);
            setValidityText(validityLabel);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        applyTypeLayout();

        if (isShoppingList()) {
            collapseAddButton();
            // In the shopping-list case only this image load runs; otherwise quantity handling is
            // bound and the base image loader is used instead.
            readArguments();
        } else{
            bindQuantityHandler();
            loadImage();
        }
    }

    @Override
    protected void addToCart() {
        super.addToCart();
        SpecialsListManager.getInstance().setProductItem(((CircularItem) productItem));
        TuneLogger.trackAddToCart("Circular", productItem.getName(), ((CircularItem) productItem).getDescription());
    }

    private void readArguments() {
        // When this returns early, the image is left untouched. Otherwise the placeholder is set
        // first, so it shows until Picasso loads the image URL.
        if (productItem.getSource().equalsIgnoreCase("Recipe") || DataUtils.isBlank(productItem.getImageUrl())) {
            return;
        } else {
            productImage.setImageResource(R.drawable.branded_image_coming_soon);
            Picasso.with(getActivity()).load(productItem.getImageUrl()).error(R.drawable.branded_image_coming_soon).into(productImage);
        }
    }

    private void setValidityText(TextView validityView) {
        validityView.setText(formatPricesValidText(((CircularItem) productItem), R.string.itemListScreen_pricesValidLabel_text));
    }

    private String formatPricesValidText(CircularItem item, @StringRes int messageId) {
        String startDate;
        String endDate;
        // Fall back to formatted dates when no validity texts are given
        if (updateDescription()) {
            startDate = DateFormatUtils.formatDateInTimeZone(item.getStartDate(), "MM/dd/yy", null);
            endDate = DateFormatUtils.formatDateInTimeZone(item.getEndDate(), "MM/dd/yy", null);
        } else {
            // Otherwise the message gets the international start text as its first argument and
            // the description as its second, even if one of them is blank.
            startDate = item.getInternationalStartDateText();
            endDate = item.getDescription();
        }
        // The string resource is filled with the start value first and the end value second, so
        // its placeholders take two values in that order.
        return getString(messageId, startDate, endDate);
    }

    private boolean updateDescription() {
        return DataUtils.isBlank(((CircularItem) productItem).getDescription()) && DataUtils.isBlank(((CircularItem) productItem).getInternationalStartDateText());
    }

    private boolean bindClickListeners() {
        return DataUtils.isBlank(((CircularItem) productItem).getDescription()) && DataUtils.isBlank(productItem.getCategory());
    }

    private void applyTypeLayout() {
        if (productItem.getQuantity() == 3 || productItem.getQuantity() == 4) {
            // Hides the subtitle, price, not-in-store, quantity button and quantity handler views
            // for quantity 3 or 4; no view is made visible for other values.
            setViewsGone(subtitleView, priceView, notInStoreView, quantityButton, quantityHandlerView);
        }
    }

    private void updateSpecialVisibility(View view, TextView previewLabelView, ImageView labelShadowView) {
        // Shows the preview label, its shadow and the content margin only for items the manager
        // reports as active; otherwise both labels are removed from the layout.
        if (SpecialsListManager.getInstance().isItemActive(((CircularItem) productItem))) {
            showSpecialLabels(view, previewLabelView, labelShadowView);
        } else {
            setViewsGone(previewLabelView, labelShadowView);
        }
    }

    private void showSpecialLabels(View view, TextView previewLabelView, ImageView labelShadowView) {
        previewLabelView.setVisibility(View.VISIBLE);
        labelShadowView.setVisibility(View.VISIBLE);
        setContentTopMargin(view);
    }

    private void setContentTopMargin(View view) {
        LinearLayout mainContentLayout = view.findViewById(R.id.product_main_content);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mainContentLayout.getLayoutParams();
        // Only the top margin is replaced; the other margins and the size in the existing layout
        // params are kept, and setLayoutParams makes the change take effect.
        rlp.topMargin = getResources().getDimensionPixelSize(R.dimen.product_details_content_margin_top);
        mainContentLayout.setLayoutParams(rlp);
    }
}
