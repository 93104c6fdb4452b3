/*
 * Builds one shopping-list row for a single product item and reuses recycled rows through a holder
 * stored as the row's tag. getView binds the fields every product row shares: name, quantity,
 * check state and wash-out overlay. It then calls the bindDetails hook, where a subclass fills the
 * label, price, size and image areas with the protected helpers. Row clicks and check-button
 * clicks go to the delegate with this instance's item, so each listener set during a bind refers
 * to that one item.
 */
package com.altario.p2g.gui.misc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

/**
 * Base view implementation of the {@link ShoppingListItemView}.
 * used for standard and promotion products.
 * Sub classes like {@link ShoppingListCircularItemView}
 * compose the view with business logic to fine tune the view details.
 */
public abstract class ShoppingListBaseProductItemView implements ShoppingListItemView {

    /**
     * Subclasses read this inside bindDetails for colors and formatted strings.
     */
    protected Activity activity;

    protected ShoppingListItemDelegate delegate;

    public ShoppingListBaseProductItemView(Activity activity, ShoppingListItemDelegate delegate, ProductItem item) {
        this.delegate = delegate;
        this.productItem = item;
        this.activity = activity;
    }

    /**
     * The item this view binds. It is set once in the constructor and captured by the listeners
     * created in getView.
     */
    ProductItem productItem;

    @Override
    public View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, final ShoppingListSection section) {

        final ViewHolder holder;

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up only once. A recycled row must carry a holder of this class as
        // its tag, or the cast below fails.
        if(convertView == null) {

            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.p2g_shopping_list_product_row, parent, false);


            holder.washOut = convertView.findViewById(R.id.productRow_washOut);
            holder.productImage = (ImageView) convertView.findViewById(R.id.productRow_productImage);
            holder.productName = (TextView) convertView.findViewById(R.id.productRow_productName);
            holder.firstPlaceHolder = (TextView) convertView.findViewById(R.id.productRow_firstPlaceHolder);
            holder.checkButton = (ToggleButton) convertView.findViewById(R.id.shoppingList_checkItem_button);
            holder.priceValidation = (TextView) convertView.findViewById(R.id.productRow_price_validation);
            holder.previewLabel = (TextView) convertView.findViewById(R.id.productRow_preview_label);
            holder.productQty = (TextView) convertView.findViewById(R.id.productRow_product_qty);
            holder.productSize = (TextView) convertView.findViewById(R.id.productRow_product_size);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Rewritten on every bind because a recycled holder may have served another position.
        holder.position = position;

        holder.productName.setText(productItem.getName());

        holder.productQty.setText(String.format(activity.getResources().getString(R.string.shopping_list_qty_label), productItem.getAmount()));

        // Replaced on every bind so a recycled row reports the current item, not the one it showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                delegate.onItemClicked(productItem);
            }
        });

        bindDetails(holder, productItem);

        // Checked means the item is not visible. For example, isVisible false gives a checked
        // button and a shown wash-out overlay, while true gives unchecked and the overlay gone.
        // Both are set on every bind so a recycled row never keeps old state.
        holder.checkButton.setChecked(!productItem.isVisible());

        holder.checkButton.setBackgroundResource(R.drawable.brandable_checkmark_selector);
        if (productItem.isVisible()) {
            holder.washOut.setVisibility(View.GONE);
        } else {
            holder.washOut.setVisibility(View.VISIBLE);
        }

        holder.checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                delegate.onItemCheckToggled(holder, section, productItem);
            }
        });
        convertView.setBackgroundResource(R.drawable.generic_list_selector_background);
        return convertView;
    }

    /**
     * The placeholder is set first so a recycled row does not keep the previous item's image. A
     * non-blank image URL is used as the Picasso load source.
     */
    protected void loadImage(ProductItem item, ViewHolder holder) {
        // Cancelling any pending load for this image view keeps a request started for the row's
        // previous item from finishing after this bind and replacing the image.
        Picasso.with(holder.productImage.getContext()).cancelRequest(holder.productImage);
        holder.productImage.setImageResource(R.drawable.branded_image_coming_soon);

        if (!DataUtils.isBlank(item.getImageUrl())) {
            Picasso.with(holder.productImage.getContext()).load(item.getImageUrl()).placeholder(R.drawable.branded_image_coming_soon).error(R.drawable.branded_image_coming_soon).into(holder.productImage);
        }
    }


    protected void setPriceVisibility(int priceVisibility, int previewVisibility, ViewHolder holder) {
        holder.priceValidation.setVisibility(priceVisibility);
        holder.previewLabel.setVisibility(previewVisibility);
    }

    /**
     * A null argument leaves that field untouched, so a recycled row keeps its old text unless the
     * caller hides the view. Non-null text also makes the first placeholder visible.
     */
    protected void setLabels(String text, String priceText, ViewHolder holder) {
        if(text != null) {
            holder.firstPlaceHolder.setText(text);
            setFirstPlaceHolderVisibility(holder, View.VISIBLE);
        }

        if(priceText != null) {
            holder.priceValidation.setText(priceText);
        }
    }

    protected void setFirstPlaceHolderVisibility(ViewHolder holder, int visibility) {
        holder.firstPlaceHolder.setVisibility(visibility);
    }

    protected void setSizeVisibility(ViewHolder viewHolder, int visibility) {
        viewHolder.productSize.setVisibility(visibility);
    }

    /**
     * Called from getView after the shared fields are bound. Implementations set label, price and
     * size visibility themselves and must call loadImage, since getView never loads the image.
     */
    protected abstract void bindDetails(ViewHolder holder, ProductItem productItem);

    /**
     * Holder cached in the row's tag. The checkButton used in getView comes from
     * ShoppingListViewHolder.
     */
    public class ViewHolder extends ShoppingListViewHolder {
        public View washOut;
        public ImageView productImage;
        public TextView productName;
        public TextView firstPlaceHolder;
        public TextView priceValidation;
        public TextView previewLabel;
        public TextView productQty;
        public TextView productSize;
        public int position;

    }

}
