/*
 * Requests the My Mixx coupons and their total value from DigitalCouponManager together. The total
 * is shown in a header child fragment, and once the list binds or fails the code chooses between a
 * view-all footer and a no-coupons footer. The header is touched only while both it and this
 * fragment are added. A coupon change with a nonzero value starts a background refresh of the
 * total, and a total equal to the last one seen is requested once more before the header shows it.
 * Leaving the activity asks the manager to retrieve all coupon lists.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.logging.Logger;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.p2g.business.callbacks.CouponsTotalValueDelegate;
import com.altario.p2g.gui.adapters.CouponsAdapter;
import com.altario.util.FragmentUtil;
import com.altario.util.logging.tune.TuneLogger;

import java.util.ArrayList;

/**
 * Lists the My Mixx coupons below a summary header, with a footer to show all of them.
 */
public class CouponsListingMyMixxFragment extends CouponsListingBaseFragment implements CouponsTotalValueDelegate {

    protected View noCouponsFooter;
    private View viewAllFooter;
    /**
     * Starts as an empty string rather than null so the first comparison with the manager's total
     * can run. After that it holds the total seen when the last refresh began.
     */
    private String lastTotalValue = "";
    /**
     * True while a repeat request for the total is in flight, so an unchanged total triggers at
     * most one retry before the header is updated.
     */
    private boolean totalRefreshing;
    private MyMixxHeaderFragment headerFragment;

    public static CouponsListingMyMixxFragment resetCoupons() {
        CouponsListingMyMixxFragment couponsListingMyMixxFragment = new CouponsListingMyMixxFragment();
        return couponsListingMyMixxFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerFragment = new MyMixxHeaderFragment();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header is inflated with the list as parent for its layout params but is not
        // attached. It must be added before setAdapter below, since older ListView versions reject
        // headers added after an adapter is set.
        View containerHeader = inflater.inflate(R.layout.p2g_coupon_list_header, listView, false);
        FragmentUtil.commitFragment(getChildFragmentManager(), headerFragment, R.id.coupons_main_container_2, null, false, false);
        viewAllFooter = LayoutInflater.from(getActivity()).inflate(R.layout.p2g_my_mixx_footer, listView, false);
        listView.addHeaderView(containerHeader);
        listView.setAdapter(new CouponsAdapter(getActivity(), R.layout.p2g_coupons_row, coupons, this));
        ((Button) viewAllFooter.findViewById(R.id.myMixx_couponViewAll_button)).setOnClickListener(this);
        totalRefreshing = false;
        AbsListView.LayoutParams viewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        noCouponsFooter = LayoutInflater.from(getActivity()).inflate(R.layout.p2g_my_mixx_footer_no_clipped_coupons, listView, false);
        noCouponsFooter.setLayoutParams(viewLayoutParams);
        // emptyView is replaced by the text view inside the no-coupons footer, so empty and error
        // messages are written into that footer.
        emptyView = (TextView) noCouponsFooter.findViewById(R.id.no_clipped_coupons_for_user);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        logScreenView();
    }

    @Override
    public void onResume() {
        super.onResume();
        DigitalCouponManager.getInstance().limitMyMixxCoupons();
        // The manager call runs before the adapter refresh, so any change it makes to the coupons
        // is shown. Nothing else changes when the manager has no coupons or the adapter is not yet
        // bound.
        if (!DigitalCouponManager.getInstance().getMyMixxCoupons().isEmpty() && adapter != null) {
            adapter.notifyDataSetChanged();
            viewAllFooter.setVisibility(View.VISIBLE);
            addFooterOnce(listView, viewAllFooter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DigitalCouponManager.getInstance().retrieveAllCouponLists();
    }

    @Override
    protected int getAdType() {
        return 14;
    }

    @Override
    protected void applyFacets(ArrayList<Facet> facets) {

    }

    @Override
    protected void applySortFacets(ArrayList<Facet> facets) {

    }

    @Override
    protected void resetFilters() {

    }

    @Override
    protected void updateRefineState() {
        DigitalCouponManager.getInstance().retrieveCoupons(this, MenuEnum.MY_MIXX);
        DigitalCouponManager.getInstance().retrieveTotalValue(this);
    }

    /**
     * The list holds at most one footer: once either footer is added, later calls add nothing.
     * Example: after onCouponsError adds the no-coupons footer, a later bind with coupons only
     * makes the view-all footer visible without attaching it.
     */
    protected void addFooterOnce(ListView listView, View footer) {
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footer);
        }
    }

    @Override
    protected void bindAdapter() {
        super.bindAdapter();

        // The progress bar belongs to the header fragment's view, so it is hidden only while both
        // fragments are attached.
        if (headerFragment != null && headerFragment.isAdded() && isAdded()) {
            headerFragment.couponsLoadingProgress.setVisibility(View.GONE);
        }

        if (DigitalCouponManager.getInstance().getMyMixxCoupons().isEmpty()) {
            emptyView.setText(R.string.mymixx_no_clipped_coupons_text);
            addFooterOnce(listView, noCouponsFooter);
        } else {
            viewAllFooter.setVisibility(View.VISIBLE);
            addFooterOnce(listView, viewAllFooter);
        }
    }

    @Override
    public void onTotalValueRetrieved() {
        // Example: the total was "5.00" when a refresh began and the manager still returns "5.00",
        // so one retry thread starts and this call returns. When that retry answers,
        // totalRefreshing is true, so the header is updated with whatever total came back and the
        // flag is cleared.
        if (lastTotalValue != null && lastTotalValue.equals(DigitalCouponManager.getInstance().getTotalValue()) && !totalRefreshing) {
            totalRefreshing = true;
            new Thread(new RefreshCouponsTotal()).start();
            return;
        }
        totalRefreshing = false;
        if (headerFragment != null && headerFragment.isAdded() && isAdded()) {
            // The header slot index comes from the retailer property MyMixxClippedCouponsPosition,
            // parsed as an integer.
            headerFragment.updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxClippedCouponsPosition")), String.valueOf(DigitalCouponManager.getInstance().getTotalValue()), R.drawable.brandable_icon_main_clipped_coupons, getString(R.string.mymixx_items_clipped_coupons_text), MenuEnum.CLIPPED_COUPONS);
        }
    }

    @Override
    public void onTotalValueError() {
        if (headerFragment != null && headerFragment.isAdded() && isAdded()) {
            // On failure the same header slot shows the literal text "Error code" under the
            // home-screen clipped-coupons label.
            headerFragment.updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getRetailerProperty("MyMixxClippedCouponsPosition")), "Error code", R.drawable.brandable_icon_main_clipped_coupons, getString(R.string.homeScreen_clipped_coupons_text), MenuEnum.CLIPPED_COUPONS);
        }
    }

    @Override
    public void onCouponsError(String error) {
        super.onCouponsError(error);
        if (headerFragment != null && headerFragment.isAdded() && isAdded())
            headerFragment.couponsLoadingProgress.setVisibility(View.GONE);
        // The error text lands in the no-coupons footer, because emptyView is the text view inside
        // it.
        emptyView.setText(getString(R.string.mymixx_recommended_coupons_error));
        addFooterOnce(listView, noCouponsFooter);
    }

    @Override
    public void onCouponUpdated(Coupon couponItem) {
        super.onCouponUpdated(couponItem);

        // A coupon value that does not parse as a number leaves clipStatus at zero, so no refresh
        // runs. Example: "1.50" starts a refresh thread, while "0" or "free" does not.
        double clipStatus = 0;
        try {
            clipStatus = Double.parseDouble(couponItem.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (clipStatus != 0)
            new Thread(new RefreshCouponsTotal()).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.myMixx_couponViewAll_button:
                // Replaces the adapter's list contents with every My Mixx coupon the manager
                // holds, then hides and detaches the view-all footer so it is not offered again.
                coupons.clear();
                coupons.addAll(DigitalCouponManager.getInstance().getMyMixxCoupons());
                adapter.notifyDataSetChanged();
                viewAllFooter.setVisibility(View.GONE);
                if (listView.getFooterViewsCount() != 0)
                    listView.removeFooterView(viewAllFooter);
                break;
            default:
                break;
        }
    }

    private void logScreenView() {
        TuneLogger.trackContentView("My Mixx",
                                                   new String[]{});
        Logger.getInstance().logPageView("/planning/recommendedcoupons/");
    }


    /**
     * Runs on a new thread and records the manager's current total as the baseline that
     * onTotalValueRetrieved compares against. It then posts a new total request to the UI thread.
     * If the fragment is no longer attached to an activity, no request is made and the header
     * keeps its old value.
     */
    class RefreshCouponsTotal implements Runnable {

        private RefreshCouponsTotal() {
        }

        @Override
        public void run() {
            lastTotalValue = DigitalCouponManager.getInstance().getTotalValue();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DigitalCouponManager.getInstance().retrieveTotalValue(CouponsListingMyMixxFragment.this);
                    }
                });
            }
        }
    }
}
