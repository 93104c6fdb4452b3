package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.QuantityHandlerView;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows cast each item to ProductItem, so T must be ProductItem or a subtype for data rows.
 * Subclasses supply the row layout, the detail binding and the price validity.
 */
public abstract class BaseProductListArrayAdapter<T> extends ArrayAdapter<T> implements AbsListView.OnScrollListener {
    /**
     * This initializer runs after the ArrayAdapter constructor, so getContext() is already set.
     */
    protected LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    protected ProductRowDelegate rowDelegate;
    protected List<T> items;
    protected String sectionName;

    public BaseProductListArrayAdapter(Activity context, List<T> items, ProductRowDelegate delegate) {
        super(context, R.layout.p2g_product_row, items);
        rowDelegate = delegate;
        // items is the same list reference passed to ArrayAdapter, and rows are read from it by
        // position.
        this.items = items;
    }

    @Override
    public View getView(final int rowPosition, View convertView, ViewGroup parent) {
        ProductListViewHolder holder;

        // needsNewView lets subclasses force a fresh view. The holder is stored as the tag so
        // recycled views skip the lookups.
        if (needsNewView(convertView, rowPosition)) {
            holder = new ProductListViewHolder();
            convertView = initRowViews(parent, holder, rowPosition);
            convertView.setTag(holder);
        } else {
            // A recycled view must carry a ProductListViewHolder tag.
            holder = (ProductListViewHolder) convertView.getTag();
        }

        bindRow(holder, convertView, rowPosition);
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll event is forwarded, so rowDelegate must be non-null.
        rowDelegate.onRowListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    protected boolean needsNewView(View convertView, int position) {
        return convertView == null;
    }

    /**
     * Binds properties in a product item to the view
     * @param holder The view holder
     * @param convertView The parent view
     * @param rowPosition The position of the element
     * @return the parent view
     */
    protected View bindRow(ProductListViewHolder holder, View convertView, int rowPosition) {
        // On an empty list nothing is bound and the view is returned unchanged.
        if (!items.isEmpty()) {
            final ProductItem productItem = (ProductItem) items.get(rowPosition);

            holder.nameText.setText(productItem.getName());
            // Listeners convert this view position with toDataPosition when they are created.
            holder.rowPosition = rowPosition;

            // Add the section name
            updateSectionName(productItem);

            bindDetails(holder, productItem);

            loadImage(holder, productItem);
            updateVisibility(productItem, holder);
            bindQuantity(holder, productItem);

            //Update the row background depending on whether or not the item is being previewed
            updateRowBackground(convertView, productItem);

            //Set callbacks for the views
            setRowListeners(convertView, holder, productItem);
        }
        return convertView;
    }

    /**
     * Updates the visibility of product item related views
     * @param productItem The item shown in the row
     * @param holder The holder of the row's views
     */
    protected void updateVisibility(ProductItem productItem, ProductListViewHolder holder) {
        // isHighlighted is also true for every featured item, so both kinds show the unit text and
        // hide the action views. Only rows that are neither show the action views.
        boolean highlighted = isHighlighted(productItem);
        boolean featured = isFeatured(productItem);

        int visibility = View.GONE;
        int unitVisibility = View.GONE;
        // Determines the views' visibility depending on whether or not the product is being previewed
        if (highlighted) {
            unitVisibility = View.VISIBLE;
        }
        if (!highlighted && !featured) {
            visibility = View.VISIBLE;
        }
        holder.addButton.setVisibility(visibility);
        holder.priceText.setVisibility(visibility);
        holder.plusButton.setVisibility(visibility);
        holder.minusButton.setVisibility(visibility);
        holder.quantityButton.setVisibility(visibility);

        holder.unitText.setVisibility(unitVisibility);
        // The unit text is filled only when shown, and it uses the category.
        if (unitVisibility == View.VISIBLE) {
            holder.unitText.setText(productItem.getCategory());
        }
        // Show price validity
        setPriceValidityVisibility(holder, visibility);
    }

    /**
     * Creates the views for {@link com.altario.p2g.gui.misc.ProductListViewHolder}
     * @param parent The main layout object
     * @param holder The object holding the views
     * @param rowPosition The position of the row
     * @return The main layout object
     */
    protected View initRowViews(ViewGroup parent, ProductListViewHolder holder, int rowPosition) {
        // The layout from createRowView must contain every id below. findViewById returns null for
        // a missing one.
        View convertView;
        convertView = createRowView(parent, rowPosition);

        holder.thumbnail = (ImageView) convertView.findViewById(R.id.productRow_productImage);
        holder.nameText = (TextView) convertView.findViewById(R.id.productRow_productName);
        holder.addButton = (Button) convertView.findViewById(R.id.productRow_add_to_list_button);
        holder.priceText = (TextView) convertView.findViewById(R.id.productRow_productPrice);

        //Down/Up button initialization
        holder.minusButton = (ImageButton) convertView.findViewById(R.id.productRow_minus_button);
        holder.plusButton = (ImageButton) convertView.findViewById(R.id.productRow_plus_button);
        holder.quantityButton = (Button) convertView.findViewById(R.id.productRow_qty_button);
        holder.stockText = (TextView) convertView.findViewById(R.id.productRow_preview_label);
        holder.badgeImage = (ImageView) convertView.findViewById(R.id.productRow_label_shadow);

        holder.unitText = (TextView) convertView.findViewById(R.id.productRow_description);
        holder.quantityView = (QuantityHandlerView) convertView.findViewById(R.id.productRow_buttons);

        holder.sizeText = (TextView) convertView.findViewById(R.id.productRow_price_validity);
        holder.brandText = (TextView) convertView.findViewById(R.id.productRow_brandName);

        return convertView;
    }

    abstract View createRowView(ViewGroup parent, int rowPosition);

    /**
     * Sets the validity of the price label if any
     * @param holder The holder of the views
     * @param visibility The visibility level
     */
    abstract void setPriceValidityVisibility(ProductListViewHolder holder, int visibility);

    /**
     * Binds detailed information about an item in the list
     * @param holder The holder of the view
     * @param productItem The item in the list
     */
    abstract void bindDetails(ProductListViewHolder holder, ProductItem productItem);

    /**
     * Sets a translation from the view position to the data position
     * @param position The view position
     * @return The data position
     */
    protected int toDataPosition(int position) {
        // The default is identity. Subclasses override it to skip rows that are not data.
        return position;
    }

    /**
     * Set listeners for product items
     * @param convertView The main layout
     * @param holder The views for the item
     * @param productItem The item
     */
    private void setRowListeners(View convertView, ProductListViewHolder holder, ProductItem productItem) {
        // New listeners on every bind replace those left on a recycled row, so each click reports
        // this row's item.
        holder.addButton.setOnClickListener(new OnAddClickListener(holder.rowPosition, holder, productItem));
        holder.plusButton.setOnClickListener(new OnUpdateDeleteClickListener(holder.rowPosition, holder, productItem));
        holder.minusButton.setOnClickListener(new OnUpdateDeleteClickListener(holder.rowPosition, holder, productItem));
        convertView.setOnClickListener(new OnItemClickListener(holder.rowPosition, productItem));
    }

    private void updateRowBackground(View convertView, ProductItem productItem) {
        // This is a reference comparison with the manager's circular item, not equals().
        if(productItem == SpecialsListManager.getInstance().getCircularItem()) {
            convertView.setBackgroundResource(R.drawable.generic_large_stroke_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.generic_list_selector_background);
        }
    }

    /**
     * Bind quantity values
     * @param holder The view holder
     * @param productItem The product
     */
    private void bindQuantity(ProductListViewHolder holder, ProductItem productItem) {
        // Bind Quantity
        holder.quantityView.getQuantityHandler().syncQuantityFromList(productItem, holder);
    }

    /**
     * sectionName is one field shared by the adapter and overwritten on every bind. Click
     * listeners copy it when they are created. getSource() must be non-null.
     */
    private void updateSectionName(ProductItem productItem) {
        // Add the section name
        if (productItem.getSource().equals("Recipe")) {
            sectionName = DataUtils.getAppContext().getResources().getString(R.string.shoppingList_recipeIngredientsSection);
        } else {
            sectionName = ShoppingListManager.getInstance().getSectionName(productItem.getCategoryId());
        }
    }

    /**
     * Loads the image for the view
     * @param holder The holder for the views
     * @param productItem The item to provide data
     */
    private void loadImage(ProductListViewHolder holder, ProductItem productItem) {
        // Reset Image
        Picasso.with(getContext()).cancelRequest(holder.thumbnail);
        holder.thumbnail.setImageResource(R.drawable.branded_image_coming_soon);

        // Load product picture if one is supplied
        if (!DataUtils.isBlank(productItem.getImageUrl())) {
            // The placeholder set just above keeps a recycled row from showing the previous
            // product's image while loading or when getBrand() is blank.
            Picasso.with(getContext())
                    .load(productItem.getImageUrl())
                    .placeholder(R.drawable.branded_image_coming_soon)
                    .error(R.drawable.branded_image_coming_soon)
                    .into(holder.thumbnail);
        }
    }

    /**
     * getQuantity() must be non-null, and its value is compared to fixed constants.
     */
    private boolean isHighlighted(ProductItem item) {
        return (item.getQuantity().intValue() == 4) || isFeatured(item);
    }

    private boolean isFeatured(ProductItem item) {
        return item.getQuantity().intValue() == 3;
    }

    private class OnAddClickListener implements View.OnClickListener {
        private ProductListViewHolder holder;
        private ProductItem item;
        private int position;

        private String section = sectionName;

        OnAddClickListener(int pos, ProductListViewHolder holder, ProductItem item) {
            position = toDataPosition(pos);
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The section name is the one captured when the listener was created.
            rowDelegate.onRowButtonClicked((Button)v, holder, section, position, item);
        }
    }

    private class OnUpdateDeleteClickListener implements View.OnClickListener {
        private ProductListViewHolder holder;
        private ProductItem item;
        private int position;

        private String section = sectionName;

        OnUpdateDeleteClickListener(int pos, ProductListViewHolder holder, ProductItem item) {
            position = toDataPosition(pos);
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            rowDelegate.onRowImageButtonClicked((ImageButton)v, holder, section, position, item);
        }
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int position;
        private ProductItem item;

        private String section = sectionName;

        OnItemClickListener(int pos, ProductItem item) {
            position = toDataPosition(pos);
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            rowDelegate.onProductRowAction(position, section, item);
        }
    }
}
