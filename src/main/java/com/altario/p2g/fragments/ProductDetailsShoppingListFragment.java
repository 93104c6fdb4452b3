/*
 * Shows a pager over the items in ShoppingListManager, opened at a given index, where each item's
 * getQuantity() value picks both the kind of page fragment and the title. The starting index
 * passes through the arguments into onCreate and onCreateView. onStart and onPageSelected report
 * the item's name to TuneLogger. onPageSelected also logs a reward page view and sets the title
 * before the superclass handles the change. setTitleForItem and createFragmentForItem switch on
 * the same value, so the two switches need to stay in step.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.logging.Logger;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

/**
 * This class contains the Pager to view all items for a particular Shopping List.
 * Invoked from the ProductDetailsActivity
 */
public class ProductDetailsShoppingListFragment extends ProductDetailsBaseFragment {

    /**
     * Starting index only; it is not updated when pages change, so onStart always reports the item
     * at this index.
     */
    private int position;

    public ProductDetailsShoppingListFragment() {
        // Required empty public constructor
    }

    public static ProductDetailsShoppingListFragment newInstance(int position) {
        ProductDetailsShoppingListFragment fragment = new ProductDetailsShoppingListFragment();
        Bundle args = new Bundle();
        args.putInt("currentPosition", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("currentPosition");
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
        // Indexes the shared list with the stored starting index, which has to be within its size.
        ShoppingListItem item = ShoppingListManager.getInstance().getItems().get(position);
        TuneLogger.trackContentView("Shopping List Detail", new String[]{item.getName()});
    }

    @Override
    public void onPageSelected(int position) {
        ShoppingListItem item = ShoppingListManager.getInstance().getItems().get(position);

        // A value of 1 marks the item as a Reward, which the cast relies on; other values log no
        // page view here.
        if(item.getQuantity().equals(1)) {
            Logger.getInstance().logPageView(DisplayUtils.getRewardPageName((Reward) item));
        }
        TuneLogger.trackContentView("Shopping List Detail", new String[]{item.getName()});
        // Setting the title here as well as in updateTitle keeps it matching the newly shown item.
        setTitleForItem(item);
        super.onPageSelected(position);
    }

    @Override
    protected Fragment createPageFragment(int position) {
        return createFragmentForItem(ShoppingListManager.getInstance().getItems().get(position));
    }

    @Override
    protected int getItemCount() {
        return ShoppingListManager.getInstance().getItems().size();
    }

    @Override
    protected void updateTitle(int currentPosition) {
        // Skips the title when the list is null or the index is negative.
        if (ShoppingListManager.getInstance().getItems() != null && currentPosition >= 0) {
            ShoppingListItem item = ShoppingListManager.getInstance().getItems().get(currentPosition);
            setTitleForItem(item);
        }
    }

    @Override
    public void onDetailsDismissed() {
        updateSlideCount();
        // The slide count is updated before closeIfListEmpty is called.
        closeIfListEmpty();
    }

    @Override
    protected int getAdType() {
        return 3;
    }

    private void setTitleForItem(ShoppingListItem item) {
        // Example: a value of 1 with program type 2 shows the points title, while a value of 5
        // falls to the default product title even though createFragmentForItem gives it a
        // FeaturedProductFragment.
        switch (item.getQuantity()) {
            case 0:
                ((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.couponDetailScreen_title));
                break;
            case 1:
                Reward reward = (Reward) item;
                if(reward.getProgramType() == 1
                        || reward.getProgramType() == 2) {
                    ((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.rewardsScreen_Points_title));
                } else {
                    ((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.rewardsList_title_text));
                }
                break;
            default:
                ((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.productDetail_title_text));
                break;
        }
    }

    /**
     * Value 0 becomes a CouponFragment, 1 a rewards page, 5 a FeaturedProductFragment and anything
     * else a CircularItemFragment. Each branch casts the item to the class that its value selects,
     * and the cast fails if the item is of another type.
     */
    private Fragment createFragmentForItem(ShoppingListItem item) {
        Fragment fragment;
        switch (item.getQuantity()) {
            case 0:
                fragment = CouponFragment.newInstance((Coupon) item);
                break;
            case 1:
                Reward reward = (Reward) item;
                // Program types 1 and 2 get RewardsPointsFragment, matching the points title
                // chosen in setTitleForItem; other reward types get RewardsFragment.
                if(reward.getProgramType() == 1
                        || reward.getProgramType() == 2) {
                    fragment = RewardsPointsFragment.newInstance(true);
                    ((RewardsPointsFragment) fragment).setReward(reward);
                } else {
                    fragment = RewardsFragment.newInstance();
                    ((RewardsFragment) fragment).setReward(reward);
                }
                break;
            case 5:
                fragment = new FeaturedProductFragment();
                FeaturedProduct product = (FeaturedProduct) item;
                // Product pages pass their own category id as the extra value, in SHOPPING_LIST
                // mode.
                fragment.setArguments(createArguments(product, ProductDetailsEnum.SHOPPING_LIST, product.getCategoryId()));
                break;
            default:
                fragment = new CircularItemFragment();
                CircularItem product2 = (CircularItem) item;
                // Any value without its own case is treated as a CircularItem and gets the same
                // SHOPPING_LIST arguments as a featured product.
                fragment.setArguments(createArguments(product2, ProductDetailsEnum.SHOPPING_LIST, product2.getCategoryId()));
                break;
        }
        return fragment;
    }
}
