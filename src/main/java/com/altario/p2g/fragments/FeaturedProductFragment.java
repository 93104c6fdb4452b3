/*
 * Specialises the base product fragment for a featured product. After the base layout is inflated,
 * it finds the size and UPC views, hides the price label and shows the UPC row only when the
 * product's SKU is not blank. Each refresh hides the preview label and shadow and loads the image,
 * and setting the name also fills in brand, size and SKU. productItem must be a FeaturedProduct
 * before inflateLayout or setProductName runs, or the casts throw.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.util.DataUtils;

import java.util.Timer;

public class FeaturedProductFragment extends BaseProductFragment implements
		View.OnClickListener {

	public Timer refreshTimer;

	private TextView sizeView;
	private TextView upcView;

	public FeaturedProductFragment() {
		super();
		// Created for each fragment and cancelled in onDestroy; a cancelled Timer accepts no new
		// tasks, so every fragment needs its own instance.
		this.refreshTimer = new Timer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		this.refreshTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected ViewGroup inflateLayout(LayoutInflater inflater,
			ViewGroup container) {
		ViewGroup viewGroup = super.inflateLayout(inflater, container);

		// Views
		this.sizeView = (TextView) viewGroup
				.findViewById(R.id.productDetails_size);

		TextView upcLabelView = (TextView) viewGroup
				.findViewById(R.id.productDetails_upc_label);

		this.upcView = (TextView) viewGroup.findViewById(R.id.productDetails_upc);

		this.priceLabelView.setVisibility(View.GONE);

		// The UPC row is only shown when the product has a UPC
		if(!DataUtils.isBlank(((FeaturedProduct)productItem).getSku())){
			upcLabelView.setVisibility(View.VISIBLE);
			this.upcView.setVisibility(View.VISIBLE);
		}

		return viewGroup;
	}


	// Updating the views

	@Override
	protected void refreshViews() {
		super.refreshViews();

		setViewsGone(this.previewLabelView, this.labelShadowView);

		loadImage();

	}

	@Override
	protected void setProductName() {
		super.setProductName();

		this.brandNameView.setText(productItem.getBrand());
		this.brandNameView.setVisibility(View.VISIBLE);

		this.sizeView.setText(((FeaturedProduct) productItem).getSize());
		this.upcView.setText(((FeaturedProduct) productItem).getSku());
	}

}
