/*
 * Shows a pager of items reached from a notification, loading the item's details first when an
 * item id and a circular id were passed in. In that case onCreateView shows a spinner and asks
 * SpecialsListManager to load the details, with this fragment as the delegate. onItemSelected then
 * hides the spinner, takes the loaded item's category id and name, opens the pager at index zero
 * and logs the item. Without those ids the pager opens at once, using category data restored from
 * saved state. The category id and name are saved across recreation. The title uses the category
 * name once it is known, and onClose returns to the circular page view with the circular id and
 * notification type.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.logging.Logger;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ProximityProductDetailsDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

/**
 * This class contains the Pager to view all items for a particular notification.
 * Contains logic to load all items for a notification.
 * Invoked from the ProductDetailsActivity
 */
public class ProductDetailsProximityFragment extends ProductDetailsBaseFragment implements ProximityProductDetailsDelegate {
    private String circularId;
    private RelativeLayout imageSpinner;
    private String itemId;
    /**
     * Starts from the arguments, then is replaced by the loaded item's category, or by the saved
     * value when the fragment is recreated without ids; it is passed to every page.
     */
    private long categoryId;
    /**
     * Null until an item loads or saved state supplies it; while it is null, the generic product
     * title is shown.
     */
    private String productCategoryName;
    private int pageNumber;
    private TypeNotificationEnum typeNotification;


    public ProductDetailsProximityFragment() {
        // Required empty public constructor
    }

    public static ProductDetailsProximityFragment newInstance(String circularId, String itemId, long categoryId, int pageNumber, TypeNotificationEnum typeNotification) {
        ProductDetailsProximityFragment fragment = new ProductDetailsProximityFragment();
        Bundle args = new Bundle();
        args.putString("circularId", circularId);
        args.putString("itemId", itemId);
        args.putLong("categoryId", categoryId);
        args.putInt("pageNumber", pageNumber);
        args.putSerializable("typeNotification", typeNotification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            circularId = getArguments().getString("circularId");
            itemId = getArguments().getString("itemId");
            categoryId = getArguments().getLong("categoryId");
            pageNumber = getArguments().getInt("pageNumber");
            typeNotification = (TypeNotificationEnum) getArguments().getSerializable("typeNotification");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        imageSpinner = (RelativeLayout) rootView.findViewById(R.id.product_details_image_spinner);
        // Fragment arguments survive recreation, so when ids were given the details are loaded
        // again after each recreation instead of being restored from saved state.
        if (itemId != null && circularId != null) {
            SpecialsListManager.getInstance().loadProductDetails(this, DataUtils.getProximityStoreId(), circularId, itemId);
            imageSpinner.setVisibility(View.VISIBLE);
        } else {
            if (savedInstanceState != null) {
                // The saved category id replaces the one read from the arguments.
                categoryId = savedInstanceState.getLong("categoryId");
                productCategoryName = savedInstanceState.getString("productCategoryName");
            }
            setupPager(0);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The name is written only when known, so after a restore getString yields null for it if
        // no item had loaded.
        if (productCategoryName != null) {
            outState.putString("productCategoryName", productCategoryName);
        }
        outState.putLong("categoryId", categoryId);
    }

    @Override
    protected int getItemCount() {
        return SpecialsListManager.getInstance().getItems().size();
    }

    @Override
    protected void updateTitle(int position) {
        ((ProductDetailsActivity) getActivity()).setTitleBar(getString(R.string.productDetail_title_text));
        if (productCategoryName != null) {
            ((ProductDetailsActivity) getActivity()).setTitleBar(productCategoryName);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This path uses the circular's name and page number, unlike trackProduct, which uses the
        // circular id. Example: page 2, circular 'Weekly' and item 'Milk' give
        // '/planning/circular/Weekly/2/detail/Milk/'.
        String screenTitle = "/planning/circular/{circular name}/{page #}/detail/{item}/".replace("{page #}", Integer.toString(pageNumber))
                .replace("{circular name}", SpecialsListManager.getInstance().getCircular().getName())
                .replace("{item}", SpecialsListManager.getInstance().getItems().get(position).getName());
        Logger.getInstance().logPageView(screenTitle);
        Logger.getInstance().logAnalytics(new Logger.EventBuilder(screenTitle) {
        });
        super.onPageSelected(position);
    }

    @Override
    protected Fragment createPageFragment(int position) {
        Fragment fragment = new CircularItemFragment();
        // Every page shares categoryId, in NOTIFICATION mode.
        fragment.setArguments(createArguments(SpecialsListManager.getInstance().getItems().get(position), ProductDetailsEnum.NOTIFICATION, categoryId));
        return fragment;
    }

    @Override
    public void onItemSelected(CircularItem item) {
        // Runs once loading succeeds; the category fields are set before setupPager so that the
        // pages and the title use them.
        imageSpinner.setVisibility(View.GONE);
        // The loaded item's category id and category name become the extra value for the pages and the title.
        categoryId = item.getCategoryId();
        productCategoryName = item.getCategoryName();
        // The pager opens at index zero; the tracked item is then looked up again by itemId, which
        // must parse as a long, or Long.parseLong throws NumberFormatException.
        setupPager(0);
        //After Item successfully loaded tracking it.
        trackProduct(SpecialsListManager.getInstance().findItemById(Long.parseLong(itemId)));
    }

    @Override
    public void onClose() {
        // Opens the circular page view with slide-in-left and slide-out-right animations and the
        // bundle from buildCircularArgs.
        ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity() , CircularPageViewActivity.class , true , buildCircularArgs() , R.anim.slide_in_left , R.anim.slide_out_right , true);
    }

    @Override
    protected int getAdType() {
        return 0;
    }

    protected void trackProduct(ProductItem product) {
        // Within this class trackProduct is called only from onItemSelected, after a load that
        // starts only when circularId is set, so the replacement is non-null here. Example:
        // circular id 'c1' and item 'Milk' give '/planning/circular/c1/detail/Milk'.
        String screenTitle = "/planning/circular/{circular id}/detail/{item}".replace("{circular id}", circularId)
                .replace("{item}", product.getName());
        Logger.getInstance().logPageView(screenTitle);
        Logger.getInstance().logAnalytics(new Logger.EventBuilder(screenTitle) {
        });
    }

    /**
     * Marks the launch as coming from a notification and passes back the circular id and
     * notification type received in the arguments.
     */
    private Bundle buildCircularArgs() {
        Bundle args = new Bundle();
        args.putString("circularId", circularId);
        args.putSerializable("fromScreen" , ProductDetailsEnum.NOTIFICATION);
        args.putSerializable("typeNotification" , typeNotification);
        return args;
    }
}
