/*
 * Shows a pager over the items in SpecialsListManager for one circular page, opened at a given
 * index, with each page a CircularItemFragment in CIRCULAR_PAGE mode. The page number, starting
 * index and product id pass through the fragment arguments into onCreate, and onCreateView opens
 * the pager at the index. On start the item is found by product id through a linear search, while
 * page changes look it up by index. Both paths go to trackProduct, which builds an analytics path
 * from the page number, the circular's name and the item's name. The title shows the page number
 * through a string resource.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.logging.Logger;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.logging.tune.TuneLogger;

/**
 * This class contains the Pager to view all items for a particular circular page.
 * Invoked from the ProductDetailsActivity
 */
public class ProductDetailsCircularFragment extends ProductDetailsBaseFragment {
    private int pageNumber;
    private long productId;
    private int position;


    /**
     * The product id is stored under 'ProductId' with a capital P, and onCreate reads back that
     * same key.
     */
    public static ProductDetailsCircularFragment newInstance(int pageNumber, int position, long ProductId) {
        ProductDetailsCircularFragment fragment = new ProductDetailsCircularFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", pageNumber);
        args.putInt("currentPosition", position);
        args.putLong("ProductId", ProductId);
        fragment.setArguments(args);
        return fragment;
    }

    public ProductDetailsCircularFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageNumber = getArguments().getInt("pageNumber");
            position = getArguments().getInt("currentPosition");
            productId = getArguments().getLong("ProductId");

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
        // Unlike onPageSelected, the start-up item is found by its product id rather than by the
        // stored index.
        trackProduct(findItemById(productId));
    }

    @Override
    public void onPageSelected(int position) {
        // The newly shown page is tracked before the superclass handles the change.
        trackProduct(SpecialsListManager.getInstance().getItems().get(position));
        super.onPageSelected(position);
    }

    @Override
    protected Fragment createPageFragment(int position) {
        Fragment fragment = new CircularItemFragment();
        CircularItem item = SpecialsListManager.getInstance().getItems().get(position);
        // Each page receives its own item's category id as the extra value, in CIRCULAR_PAGE mode.
        fragment.setArguments(createArguments(item, ProductDetailsEnum.CIRCULAR_PAGE, item.getCategoryId()));
        return fragment;
    }

    @Override
    protected int getItemCount() {
        return SpecialsListManager.getInstance().getItems().size();
    }

    @Override
    protected void updateTitle(int currentPosition) {
        ((ProductDetailsActivity) getActivity()).setTitleBar(String.format(getString(R.string.circular_pageView_details_product_title, pageNumber)));
    }

    @Override
    protected int getAdType() {
        return 2;
    }

    /**
     * Scans the shared list in order and returns the first item whose product id equals id, or
     * null if none does.
     */
    protected ProductItem findItemById(long id) {
        for (CircularItem item : SpecialsListManager.getInstance().getItems()) {
            if (item.getProductId() == id) {
                return item;
            }
        }
        return null;
    }

    protected void trackProduct(ProductItem product) {
        // Placeholders are filled with String.replace, which swaps every literal occurrence.
        // Example: page 3, circular 'Weekly' and item 'Milk' give
        // '/planning/circular/Weekly/3/detail/Milk/'.
        String eventName = "/planning/circular/{circular name}/{page #}/detail/{item}/".replace("{page #}", Integer.toString(pageNumber))
                .replace("{circular name}", SpecialsListManager.getInstance().getCircular().getName())
                .replace("{item}", product.getName());
        Logger.getInstance().logPageView(eventName);
        Logger.getInstance().logAnalytics(new Logger.EventBuilder(eventName) {
        });
        // The cast needs a CircularItem, which holds for items taken from the shared list.
        TuneLogger.trackContentView("Circular Detail", new String[]{product.getName(), ((CircularItem) product).getPriceText()});
    }
}
