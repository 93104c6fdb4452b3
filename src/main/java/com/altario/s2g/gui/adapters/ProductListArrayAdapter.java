/*
 * Binds Product objects to rows with a name, a size text or a sizes button, prices, an image
 * loaded with Picasso, quantity controls and a sale tag. Each row's views sit in a
 * ProductListViewHolder, which also gets bind(product) before this adapter sets the fields itself.
 * Taps go to the ProductListingRowDelegate. A row tap calls onItemSelected with the position and
 * listKey. The add, plus, minus and sizes buttons call onRowBound with the tapped view and the
 * holder. The adapter also forwards list scrolls to the delegate. showStockStatus switches the
 * price between the line total and the current price, and it enables the restricted-product
 * spinner.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Product;
import com.altario.s2g.activities.S2GSlideMainActivity;
import com.altario.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductListArrayAdapter extends ArrayAdapter<Product> implements AbsListView.OnScrollListener {
    /**
     * Collects every holder this adapter creates, one per inflated row. This class only adds to
     * it.
     */
    private List<ProductListViewHolder> viewHolders;
    private List<Product> products;
    /**
     * Passed back to the delegate on every tap, so the delegate can tell which list the tap came
     * from.
     */
    private String listKey;
    private S2GSlideMainActivity activity;
    private int layoutResId;
    private ProductListingRowDelegate rowDelegate;
    /**
     * When true, the line total is preferred for the price, restricted products show the spinner,
     * and the item price text is filled in.
     */
    private boolean showStockStatus;

    /**
     * Constructor
     *
     * @param activity            The owning activity
     * @param context             Context of the activity
     * @param textViewResourceId  The layout id used to inflate each of the rows
     * @param products            The products for the list
     * @param listKey             String representing this list
     * @param rowDelegate         The delegate managing the list
     */
    public ProductListArrayAdapter(S2GSlideMainActivity activity, Context context, int textViewResourceId,
                                   List<Product> products, String listKey,
                                   ProductListingRowDelegate rowDelegate, boolean showStockStatus) {

        // The same product list goes to the superclass and to this field, so getView reads the
        // list whose size the ArrayAdapter reports.
        super(context, textViewResourceId, products);
        this.products = products;
        this.listKey = listKey;
        this.layoutResId = textViewResourceId;
        this.rowDelegate = rowDelegate;
        this.showStockStatus = showStockStatus;
        this.activity = activity;
        this.viewHolders = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ProductListViewHolder holder;

        /* rows whose holder is flagged as detached are not reused; a new row is inflated instead */
        boolean convertViewDetached = convertView != null && ((ProductListViewHolder) convertView.getTag()).detached;

        // The tag cast assumes every convertView came from this adapter, because each inflated row
        // gets a ProductListViewHolder tag here.
        if (convertView == null || convertViewDetached) {
            // The holder takes the activity and the stock flag before it is bound. Each new holder
            // is also added to viewHolders.
            holder = new ProductListViewHolder(this.activity, this.showStockStatus);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutResId, parent, false);
            rowView.setEnabled(true);
            rowView.setBackgroundResource(R.drawable.generic_list_selector_background);
            holder.imageView = (ImageView) rowView.findViewById(R.id.browse_product_row_image);
            holder.nameText = (TextView) rowView.findViewById(R.id.browse_product_row_name_text);
            holder.sizeText = (TextView) rowView.findViewById(R.id.browse_product_row_size_text);
            holder.priceText = (TextView) rowView.findViewById(R.id.browse_product_row_price_text);
            holder.itemPriceText = (TextView) rowView.findViewById(R.id.browse_product_row_item_price_text);
            holder.addToCartButton = (Button) rowView.findViewById(R.id.browse_product_row_add_to_cart_button);
            holder.plusButton = (ImageButton)rowView.findViewById(R.id.browse_product_row_plus_button);
            holder.minusButton = (ImageButton)rowView.findViewById(R.id.browse_product_row_minus_button);
            holder.quantityButton = (Button)rowView.findViewById(R.id.browse_product_row_qty_button);
            holder.addUpdateProgress = (RelativeLayout)rowView.findViewById(R.id.browse_product_row_add_update_button_progress);
            holder.sizesButton = (Button) rowView.findViewById(R.id.browse_product_row_sizes_button);
            holder.saleTagView = (ImageView)rowView.findViewById(R.id.browse_product_row_sale_tag);
            holder.spinner = (ProgressBar)rowView.findViewById(R.id.browse_product_row_spinner);
            // The position is stored on new and reused holders alike, so the holder always refers
            // to the row it now shows.
            holder.position = position;

            rowView.setTag(holder);
            viewHolders.add(holder);
        } else {
            rowView = convertView;
            holder = (ProductListViewHolder)rowView.getTag();
            holder.position = position;
        }

        final Product product = products.get(position);
        // bind runs first. The field code below then sets the views again, so its values are the
        // ones that show.
        holder.bind(product);

        // With brand "Oak" and title "Milk" the name is "Oak Milk". With a brand but no title, the
        // name is hidden.
        StringBuilder sb = new StringBuilder();

        if (!DataUtils.isBlank(product.getBrand())){
            sb.append(product.getBrand());
            sb.append(" ");
        }
        if (!DataUtils.isBlank(product.getTitle())){
            sb.append(product.getTitle());    	        	
            holder.nameText.setText(sb);
            holder.nameText.setVisibility(View.VISIBLE);
        }else{
            holder.nameText.setVisibility(View.GONE);
        }

        // Without variants, the size text shows the size. With variants, the sizes button
        // takes its place, but only when the product is in stock.
        if (product.getVariants().isEmpty()) {
            holder.sizesButton.setVisibility(View.INVISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(product.getSize());

            // When stock status is shown and the line total is set, it replaces the
            // current price in the price field.
            if(!DataUtils.isBlank(product.getLineTotal()) && showStockStatus) {
                holder.priceText.setText(product.getLineTotal());
            }else {
                holder.priceText.setText(product.getCurrentPrice()); 
            }



        } else {
            // INVISIBLE, unlike GONE, keeps the size text's space in the layout, so the sizes
            // button can take its place.
            holder.sizeText.setVisibility(View.INVISIBLE);
            
            
            //Show the sizes button only when the product is in stock
            
            if(product.isInStock()){
                holder.sizesButton.setVisibility(View.VISIBLE);
                // When the size is blank, the button text is left unchanged, so a recycled row
                // keeps its earlier text.
                if(!DataUtils.isBlank(product.getSize()))
                    holder.sizesButton.setText(product.getSize());
            }else{

                holder.sizesButton.setVisibility(View.INVISIBLE);

            }
            if(!DataUtils.isBlank(product.getLineTotal()) && showStockStatus) {
                holder.priceText.setText(product.getLineTotal());
            }else {
                holder.priceText.setText(product.getCurrentPrice()); 
            }

            if(product.isOnSale())
                holder.priceText.setTextColor(Color.RED);
            
        }

        // A restricted product shows the spinner in place of the price, but only with stock status
        // on. Otherwise the price is always visible.
        if(showStockStatus) {
            if(product.getRestricted()) {
                holder.spinner.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.INVISIBLE);
            }else {
                holder.spinner.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.VISIBLE);
            }
        }else {
            holder.spinner.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.VISIBLE);
        }
        
        // The add/update progress overlay shows when the product is discounted or hidden, and is
        // hidden only when it is neither.
        if(!product.getDiscounted() && !product.getHidden()) 
        	holder.addUpdateProgress.setVisibility(View.GONE);
        else
        	holder.addUpdateProgress.setVisibility(View.VISIBLE);
       
        // The current price takes precedence over the image url. Neither is written when stock
        // status is off; the text is then cleared.
        if (!DataUtils.isBlank(product.getCurrentPrice()) && showStockStatus){
            holder.itemPriceText.setText("Item price: " + product.getCurrentPrice()); 
        }
        	
        else if(!DataUtils.isBlank(product.getImageUrl()) && showStockStatus) {
            holder.itemPriceText.setText("Item price: " + product.getImageUrl()); 
        }else {
            holder.itemPriceText.setText("");
        }

        // The image URL comes from the "large" attribute. The same drawable is the placeholder and
        // the error image.
        if(!TextUtils.isEmpty(product.getAttributes().get("large")))
            Picasso.with(getContext()).load(product.getAttributes().get("large"))
            .placeholder(R.drawable.branded_image_coming_soon)
            .error(R.drawable.branded_image_coming_soon)
            .into(holder.imageView);
        else {
            // Cancelling stops a Picasso load started for this view's earlier product from
            // finishing after the placeholder is set.
            Picasso.with(getContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.branded_image_coming_soon);
        }

        // The quantity text is set even when its button is hidden later.
        holder.quantityButton.setText(Integer.toString(product.getRequestedQuantity()));
        
        // In stock and not discounted: the quantity controls show, and the add button is enabled at
        // full alpha.
        if(product.isInStock()) {
            if(!product.getDiscounted()) { 
                holder.plusButton.setVisibility(View.VISIBLE);
                holder.minusButton.setVisibility(View.VISIBLE);
                holder.quantityButton.setVisibility(View.VISIBLE);

                holder.addToCartButton.setEnabled(true);
                holder.addToCartButton.setText(getContext().getString(R.string.mcProductCell_quantityButton_default_text));

                holder.addToCartButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.max_alpha));

                // At quantity 0 the add button has its fixed width. Above 0 its width is 0, so the
                // plus, minus and quantity controls take its place.
                if(product.getRequestedQuantity() == 0) {
                    holder.addToCartButton.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(
                            R.dimen.productRow_add_to_list_btn_width);
                }else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.addToCartButton.getLayoutParams();
                    params.width = 0;
                    holder.addToCartButton.setLayoutParams(params);

                    // This is an equality test with the max_quantity resource. When the quantity
                    // reaches it, plus is disabled and faded with wash_alpha, and below it plus is
                    // enabled again.
                    if(product.getRequestedQuantity() == getContext().getResources().getInteger(R.integer.max_quantity)) {
                        holder.plusButton.setEnabled(false);
                        holder.plusButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.wash_alpha));
                    }else {
                        holder.plusButton.setEnabled(true);
                        holder.plusButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.max_alpha));
                    }
                }

            }else { /* restore the full background alpha */
                holder.addToCartButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.max_alpha));
                // In this discounted branch the add button width and the plus button state are not
                // set, so they keep their earlier values.
                holder.plusButton.setVisibility(View.VISIBLE);
                holder.minusButton.setVisibility(View.VISIBLE);
                holder.quantityButton.setVisibility(View.VISIBLE);
                holder.addToCartButton.setEnabled(true);
                holder.addToCartButton.setText(getContext().getString(R.string.mcProductCell_quantityButton_default_text));
            }

        } else { /* OUT OF STOCK */
            
            // When out of stock, the quantity controls are hidden and the add button is disabled,
            // faded and given its fixed width with the out-of-stock label.
            holder.plusButton.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.quantityButton.setVisibility(View.GONE);
            holder.addToCartButton.setEnabled(false);
            holder.addToCartButton.getBackground().setAlpha(getContext().getResources().getInteger(R.integer.wash_alpha));
            holder.addToCartButton.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width);
            holder.addToCartButton.setText(getContext().getString(R.string.mcProductCell_quantityButton_outOfStock_text));
        }

        
        // This runs last, so the sale flag sets the price color in every branch above. Black
        // restores rows reused from a product on sale.
        if(product.isOnSale()) {
        	holder.saleTagView.setVisibility(View.VISIBLE);
        	holder.priceText.setTextColor(Color.RED);
        }else {
        	holder.saleTagView.setVisibility(View.GONE);
        	holder.priceText.setTextColor(Color.BLACK);
        }


        // The listeners are rebuilt on every bind with the current position and holder, so a
        // recycled row does not report the position it had before.
        holder.addToCartButton.setOnClickListener(new OnProductClickListener(position, holder));
        holder.plusButton.setOnClickListener(new OnProductClickListener(position, holder));
        holder.minusButton.setOnClickListener(new OnProductClickListener(position, holder));
        holder.sizesButton.setOnClickListener(new OnProductClickListener(position, holder));
        rowView.setOnClickListener(new OnItemClickListener(position));


        return rowView;
    }

    /**
     * Scroll state changes are not used. The list reports scrolls here only if this adapter is set
     * as its scroll listener.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        rowDelegate.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Records the position when the row is bound and reports it to the delegate with listKey when
     * the row is tapped.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int position;

        OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            rowDelegate.onItemSelected(position, listKey);
        }

    }

    /**
     * All four buttons share this listener. The delegate tells them apart by the view it receives.
     */
    private class OnProductClickListener implements View.OnClickListener {
        private int position;
        private ProductListViewHolder holder;

        OnProductClickListener(int position, ProductListViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            rowDelegate.onRowBound(view, holder, listKey, position);
        }
    }
}
