/*
 * Shows a single scanned product in a one-page pager, as a FeaturedProductFragment in SCAN mode.
 * The product arrives as a serializable argument. onCreateView hides the slide counter and opens
 * the pager at index zero, and the title is the fixed scan-results string. When details are
 * dismissed, the slide count is updated before closeIfListEmpty runs.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.p2g.activities.ProductDetailsActivity;

/**
 * This class contains the Pager to view scanned items.
 * Invoked from the ProductDetailsActivity
 */
public class ProductDetailsScanFragment extends ProductDetailsBaseFragment {


    /**
     * Read from the arguments in onCreate; createPageFragment dereferences it, so it must be
     * non-null by then.
     */
    private FeaturedProduct product;
    public ProductDetailsScanFragment() {
        // Required empty public constructor
    }

    public static ProductDetailsScanFragment newInstance(FeaturedProduct product) {
       ProductDetailsScanFragment fragment = new ProductDetailsScanFragment();
        Bundle args = new Bundle();
        args.putSerializable("featuredProduct", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = (FeaturedProduct) getArguments().getSerializable("featuredProduct");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout counterLayout = (RelativeLayout) rootView.findViewById(R.id.product_count_slide_layout);
        // The counter is hidden because getItemCount always reports one page.
        counterLayout.setVisibility(View.GONE);
        setupPager(0);
        return rootView;
    }

    @Override
    protected int getItemCount() {
        return 1;
    }

    @Override
    protected void updateTitle(int currentPosition) {
        ((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.productDetail_title_scan_results));
    }

    /**
     * Ignores position, since the only page is the scanned product.
     */
    @Override
    protected Fragment createPageFragment(int position) {
        Fragment fragment = new FeaturedProductFragment();
        // The page receives the product's category id as its extra value, in SCAN mode.
        fragment.setArguments(createArguments(product, ProductDetailsEnum.SCAN, product.getCategoryId()));
        return fragment;
    }

    @Override
    protected int getAdType() {
        return 14;
    }

    @Override
    public void onDetailsDismissed() {
        // updateSlideCount is called before closeIfListEmpty, the same order the shopping list
        // pager uses.
        updateSlideCount();
        super.closeIfListEmpty();
    }
}
