/*
 * Product-list adapter that inflates rows from p2g_product_row. In bindDetails it hides the price,
 * badge and stock views and shows the brand. Row setup and the rest of the binding come from
 * BaseProductListArrayAdapter. Price-validity visibility is overridden with an empty body, so the
 * base behaviour for it does not run here.
 */
package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;

import java.util.List;

/**
 * Featured product array adapter implementation extending {@link BaseProductListArrayAdapter}.
 */
public class FeaturedProductArrayAdapter extends BaseProductListArrayAdapter {

	public FeaturedProductArrayAdapter(Activity context, List<? extends ProductItem> items, ProductRowDelegate delegate) {
		super(context, items, delegate);
	}

	@Override
	protected View initRowViews(ViewGroup parent, ProductListViewHolder holder, int position) {
		return super.initRowViews(parent, holder, position);
	}


	@Override
	protected View createRowView(ViewGroup parent, int viewType) {
		// attachToRoot is false, so the list adds the row to parent itself.
		View view = layoutInflater.inflate(R.layout.p2g_product_row, parent, false);
		return view;
	}


	@Override
	protected void bindDetails(ProductListViewHolder holder, ProductItem item) {
        // INVISIBLE keeps each view's space in the row, so featured rows keep the shared layout's
        // spacing.
        holder.priceText.setVisibility(View.INVISIBLE);
        holder.badgeImage.setVisibility(View.INVISIBLE);
        holder.stockText.setVisibility(View.INVISIBLE);
		bindQuantity(holder, item);
	}

	@Override
	void setPriceValidityVisibility(ProductListViewHolder holder, int position) {
	}

	private void bindQuantity(ProductListViewHolder holder, ProductItem item) {
		// brandText shows getBrand() and is forced visible, because a recycled row may have hidden
		// it.
		holder.brandText.setText(item.getBrand());
        holder.brandText.setVisibility(View.VISIBLE);
    }
}
