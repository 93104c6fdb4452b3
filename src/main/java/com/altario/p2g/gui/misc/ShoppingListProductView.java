/*
 * Fills the detail areas of a product row for a featured product: the brand in the first
 * placeholder, the size line, and the image. Price and preview are always hidden.
 */
package com.altario.p2g.gui.misc;

import android.app.Activity;
import android.view.View;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.util.DataUtils;

/**
 * Implementation of the {@link ShoppingListBaseProductItemView}
 * to display {@link FeaturedProduct}
 * that are part of the shopping list.
 */
public class ShoppingListProductView extends ShoppingListBaseProductItemView {


    public ShoppingListProductView(Activity activity, ShoppingListItemDelegate delegate, ProductItem item) {
        super(activity, delegate, item);
    }

    @Override
    protected void bindDetails(ViewHolder holder, ProductItem productItem) {
        // Fills the brand label; the price and preview fields are hidden just below.
        bindPrice(holder, productItem);
        bindDescription(holder, productItem);

        setPriceVisibility(View.GONE, View.GONE, holder);
        loadImage(productItem, holder);


    }

    private void bindDescription(ViewHolder holder, ProductItem productItem) {
        // The item must be a FeaturedProduct, or this cast fails. A blank size hides the size
        // field.
        String desc = ((FeaturedProduct)productItem).getSize();
        if (!DataUtils.isBlank(desc)) {
            holder.productSize.setText(desc);
            setSizeVisibility(holder, View.VISIBLE);
        }else {
            setSizeVisibility(holder, View.GONE);
        }
    }

    private void bindPrice(ViewHolder holder, ProductItem productItem) {
        if (!DataUtils.isBlank(productItem.getBrand())) {

            // Black is set on every bind, so a color left by an earlier bind of this row is
            // replaced.
            holder.firstPlaceHolder.setTextColor(activity.getResources().getColor(R.color.black));
            setFirstPlaceHolderVisibility(holder, View.VISIBLE);
            setLabels(productItem.getBrand(),null, holder);

        } else {
            setFirstPlaceHolderVisibility(holder, View.GONE);
        }



    }
}
