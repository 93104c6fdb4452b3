/*
 * Shows the ad landing page's products in the base class's pager, one FeaturedProductFragment per
 * product, starting at the position given to newInstance. The product list held by
 * AdLandingPageProductsManager supplies both the page count and each page's product, so positions
 * run from 0 to its size minus 1.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.AdLandingPageProductsManager;

public class ProductDetailsAdFragment extends ProductDetailsBaseFragment {

	private int position;
	private long productId;
	private long categoryId;

	/**
	 * The values travel in the argument bundle so they are restored with the fragment; onCreate
	 * reads them back under the same keys.
	 */
	public static ProductDetailsAdFragment newInstance(int currentPosition, long productId, long categoryId) {
		ProductDetailsAdFragment productDetailsFragment = new ProductDetailsAdFragment();
		Bundle bundle = new Bundle();		
		bundle.putInt("currentPosition", currentPosition);
        bundle.putLong("productId", productId);
		bundle.putLong("categoryId", categoryId);
		productDetailsFragment.setArguments(bundle);
		return productDetailsFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments all three fields stay 0, which opens the pager at the first page.
		if (getArguments() != null) {
			position = getArguments().getInt("currentPosition");
            productId = getArguments().getLong("productId");
			categoryId = getArguments().getLong("categoryId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		TextView validity = (TextView)root.findViewById(R.id.product_details_validity_label);
		// The validity label is hidden on every ad product screen.
		validity.setVisibility(View.GONE);
		// setupPager uses the pager that super.onCreateView found, so it must follow that call.
		setupPager(position);
		// The product is looked up by id, separately from the page list, and passed to
		// onProductItem, which does nothing here.
		ProductItem item = AdLandingPageProductsManager.getInstance().getProductById(productId);
		onProductItem(item);
		return root;
	}

	@Override
	protected void updateTitle(int position) {
		((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.productDetail_title_text));		
	}

	@Override
	protected Fragment createPageFragment(int position) {
		Fragment fragment = new FeaturedProductFragment();		
		// The item at this position is cast to ProductItem and tagged with AD_LANDING_PAGE and the
		// stored category id.
		fragment.setArguments(createArguments((ProductItem) AdLandingPageProductsManager.getInstance().getProducts().get(position), ProductDetailsEnum.AD_LANDING_PAGE, categoryId));
		return fragment;
	}

	@Override
	protected int getItemCount() {
		return AdLandingPageProductsManager.getInstance().getProducts().size();
	}

	@Override
	protected int getAdType() {
		return 0;
	}
	
	protected void onProductItem(ProductItem item){
		// template function
    }
}
