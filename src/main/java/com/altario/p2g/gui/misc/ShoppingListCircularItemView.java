/*
 * Fills the label, price and image areas of a product row for a circular item. It picks one of
 * five display states in a fixed order: list-added sources, active offers, items with no price
 * text and no category, available offers, and expired offers. The active and available checks come
 * from the specials list singleton, and every branch is followed by the image load.
 */
package com.altario.p2g.gui.misc;

import android.app.Activity;
import android.view.View;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.util.DataUtils;

/**
 * Implementation of the {@link ShoppingListBaseProductItemView}
 * to display {@link com.altario.CircularData.p2g.data.CircularItem}
 */
public class ShoppingListCircularItemView extends ShoppingListBaseProductItemView {

    public ShoppingListCircularItemView(Activity activity, ShoppingListItemDelegate delegate, ProductItem item) {
        super(activity, delegate, item);
    }

    @Override
    protected void bindDetails(ViewHolder holder, ProductItem productItem) {
        // The size field is only filled for other product rows, and a recycled row may have left
        // it visible.
        if(holder.productSize.getVisibility() == View.VISIBLE) {
            setSizeVisibility(holder, View.GONE);
        }
        // Hidden up front, so branches that pass null text to setLabels leave it hidden, and
        // branches with non-null text show it again.
        setFirstPlaceHolderVisibility(holder, View.GONE);
        // The source is compared ignoring case, so "shoppingapp" also matches, and these rows show
        // neither price nor preview. The later branches cast the item to CircularItem, so any item
        // reaching them must be one.
        if(productItem.getSource().equalsIgnoreCase("ShoppingApp") || productItem.getSource().equalsIgnoreCase("CustomerDefined")){
            setPriceVisibility(View.INVISIBLE, View.INVISIBLE, holder);

        }else if(SpecialsListManager.getInstance().isItemActive((CircularItem)productItem)){ //start/end date is valid to display

            // Active items land here even with a blank price text and category, because this check
            // comes before the blank test below.
            holder.firstPlaceHolder.setTextColor(activity.getResources().getColor(R.color.red));
            setPriceVisibility(View.VISIBLE, View.VISIBLE, holder);
            // The price text goes to the first placeholder, and the preview label, formatted with
            // the start date, goes to the price field.
            setLabels(((CircularItem) productItem).getPriceText(), activity.getString(R.string.circular_pageView_raw_preview_item_date, ((CircularItem)productItem).getInternationalStartDateText()), holder);

        }else if (DataUtils.isBlank(((CircularItem) productItem).getPriceText()) && DataUtils.isBlank(productItem.getCategory())) {
            //no price text or category, show the not-in-store message
            setPriceVisibility(View.VISIBLE, View.INVISIBLE, holder);
            // Null text keeps the first placeholder hidden, so only the not-in-store message is
            // shown.
            setLabels(null, activity.getString(R.string.productDetail_noProductInStore_message), holder);

        } else if(SpecialsListManager.getInstance().isItemAvailable((CircularItem)productItem)){

            holder.firstPlaceHolder.setTextColor(activity.getResources().getColor(R.color.red));
            setPriceVisibility(View.VISIBLE, View.INVISIBLE, holder);
            // The price field text is formatted from the start date and the description.
            setLabels(((CircularItem) productItem).getPriceText(), activity.getString(R.string.circular_pageView_raw_price_validation, ((CircularItem)productItem).getInternationalStartDateText(), ((CircularItem)productItem).getDescription()), holder);

        }else{
            // expired

            holder.firstPlaceHolder.setTextColor(activity.getResources().getColor(R.color.light_gray));
            // The expired message is non-null, so the setLabels call below would also show the
            // placeholder.
            setFirstPlaceHolderVisibility(holder, View.VISIBLE);
            setLabels(activity.getString(R.string.retailerConfig_expiredOfferMessage), null, holder);
            setPriceVisibility(View.INVISIBLE, View.INVISIBLE, holder);
        }

        // Runs after every branch, so each row state gets its image reset and reloaded.
        loadImage(productItem, holder);

    }
}
