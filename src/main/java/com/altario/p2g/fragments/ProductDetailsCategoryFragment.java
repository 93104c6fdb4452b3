/*
 * Shows a swipeable pager over the items held by SpecialsListManager, opened at a given index,
 * with each page built as a CircularItemFragment in CATEGORY mode. newInstance packs the category
 * id, starting index and product id into the arguments. onCreate reads them back, and onCreateView
 * opens the pager at that index. onStart and onPageSelected both look up an item by index in the
 * same shared list and pass it to trackProduct, which logs a page view and an analytics event. The
 * title comes from the manager's current category rather than from the page shown.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.logging.Logger;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

/**
 * This class contains the Pager to view all items for a particular category.
 * Invoked from the ProductDetailsActivity
 */
public class ProductDetailsCategoryFragment extends ProductDetailsBaseFragment {

    /**
     * Starting page index from the arguments; nothing updates it when pages change, so onStart
     * always reports the item at this index.
     */
    private int position;
    private long productId;
    private long categoryId;

    /**
     * The argument keys written here must match the keys read back in onCreate.
     */
    public static ProductDetailsCategoryFragment newInstance(long categoryId, int position, long productId) {
        ProductDetailsCategoryFragment fragment = new ProductDetailsCategoryFragment();
        Bundle args = new Bundle();
        args.putLong("fromCategoryId", categoryId);
        args.putInt("currentPosition", position);
        args.putLong("productId", productId);
        fragment.setArguments(args);
        return fragment;
    }

    public ProductDetailsCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getLong("fromCategoryId");
            position = getArguments().getInt("currentPosition");
            productId = getArguments().getLong("productId");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setupPager(position);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the starting item each time the fragment becomes visible; trackProduct skips
        // logging when the category, its name or the item is null.
        trackProduct(SpecialsListManager.getInstance().getItems().get(position));
    }

    @Override
    public void onPageSelected(int position) {
        // Tracking uses the index of the newly shown page and runs before the superclass handles
        // the change.
        trackProduct(SpecialsListManager.getInstance().getItems().get(position));
        super.onPageSelected(position);
    }

    @Override
    protected Fragment createPageFragment(int position) {
        Fragment fragment = new CircularItemFragment();
        ProductItem item = SpecialsListManager.getInstance().getItems().get(position);
        // Every page gets the same categoryId from the arguments as its extra value, unlike the
        // circular pager, which passes each item's own category.
        fragment.setArguments(createArguments(item, ProductDetailsEnum.CATEGORY, categoryId));
        return fragment;
    }

    @Override
    protected int getItemCount() {
        return SpecialsListManager.getInstance().getItems().size();
    }

    /**
     * Ignores currentPosition, since all pages share one category; getActivity() must be a
     * ProductDetailsActivity or the cast fails.
     */
    @Override
    protected void updateTitle(int currentPosition) {
        ((ProductDetailsActivity) getActivity()).setTitleBar(SpecialsListManager.getInstance().getCategory().getName());
    }

    @Override
    protected int getAdType() {
        return 2;
    }

    protected void trackProduct(ProductItem product) {
        // All three null checks guard the string building below; the product must also be a
        // CircularItem, because its price text is read through a cast.
        if (SpecialsListManager.getInstance().getCategory() != null
                && SpecialsListManager.getInstance().getCategory().getName() != null && product != null) {
            // Example: a category whose name, once escaped by DataUtils.escapeCharacter for '&',
            // is 'Dairy', with item 'Milk', gives '/planning/circular/category/Dairy/detail/Milk'.
            String screenTitle = "/planning/circular/category/{Category}/detail/{item}"
                    .replace("{Category}", DataUtils.escapeCharacter(SpecialsListManager.getInstance().getCategory().getName(), '&'))
                    .replace("{item}", product.getName());
            Logger.getInstance().logPageView(screenTitle);
            // The same string is sent both as a page view and as an analytics event built from an
            // empty anonymous EventBuilder subclass.
            Logger.getInstance().logAnalytics(new Logger.EventBuilder(screenTitle) {
            });
            TuneLogger.trackContentView("Circular Detail", new String[]{product.getName(), ((CircularItem) product).getPriceText()});
        }
    }
}
