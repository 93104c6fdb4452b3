/*
 * Loads the COUPONS_ITEM menu's coupons through the shared DigitalCouponManager singleton, which
 * also keeps the filter and sort facets chosen on this screen. A refine-state update requests the
 * coupons and shows a progress dialog. When the adapter is bound, the filters are drawn from the
 * facets the manager holds and the empty view is attached. Leaving the activity asks the manager
 * to retrieve the coupons list.
 */
package com.altario.p2g.fragments;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.logging.Logger;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.util.ActivityUtil;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;

/**
 * Lists the coupons of the coupons menu item.
 */

public class CouponsListingFragment extends CouponsListingBaseFragment {
    public static CouponsListingFragment resetCoupons() {
        CouponsListingFragment couponsListingFragment = new CouponsListingFragment();
        return couponsListingFragment;
    }

    @Override
    protected void updateRefineState() {
        // The request passes this fragment as the callback target together with the COUPONS_ITEM
        // menu value, and the progress dialog is shown right after the request starts.
        DigitalCouponManager.getInstance().retrieveCoupons(this, MenuEnum.COUPONS_ITEM);
        ActivityUtil.showProgressDialog(getActivity());
    }

    @Override
    protected void applyFacets(ArrayList<Facet> couponsFacets) {
        // Facets are kept on the manager rather than the fragment, so bindAdapter reads them back
        // from there.
        DigitalCouponManager.getInstance().setCouponFacets(couponsFacets);
    }

    @Override
    protected void applySortFacets(ArrayList<Facet> sortingFacets) {
        DigitalCouponManager.getInstance().setSortFacets(sortingFacets);
    }

    @Override
    protected void resetFilters() {
    }

    @Override
    public void onStart() {
        super.onStart();
        logScreenView();
    }

    @Override
    public void onPause() {
        // The cancel event uses the current uptime as both down time and event time, sits at
        // position 0,0 and carries no meta state.
        long time = SystemClock.uptimeMillis();
        // Cancel any touch still in progress on the list
        MotionEvent cancel = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        listView.dispatchTouchEvent(cancel);
        // Events from obtain come from a shared pool, so this one is handed back once the list has
        // consumed it.
        cancel.recycle();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DigitalCouponManager.getInstance().retrieveCouponsList();
    }

    @Override
    public void onCouponsError(String error) {
        super.onCouponsError(error);
        // Only the exact string "coupons_not_found" picks the card-number message. Any other error
        // text falls to the connection-error dialog.
        if(error.equals("coupons_not_found")) {
            showRetryDialog(getString(R.string.message_badAssociatedCardNumber));
        }
        else {
            showRetryDialog(getString(R.string.message_connectionError));
        }
    }

    @Override
    protected void bindAdapter() {
        super.bindAdapter();
        showFilters(DigitalCouponManager.getInstance().getCouponFacets(), DigitalCouponManager.getInstance().getSortFacets());
        // When the adapter holds no rows, the list shows emptyView in their place.
        listView.setEmptyView(emptyView);
    }

    private void logScreenView() {
        Logger.getInstance().logPageView("/planning/coupons/");
        TuneLogger.trackContentView("Coupon Listing",
                                                   new String[]{});
    }

}
