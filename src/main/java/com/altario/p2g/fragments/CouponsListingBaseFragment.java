/*
 * Lists the coupons from DigitalCouponManager's displayed list and handles row taps, coupon
 * clipping, the retrieval and update callbacks, and refine filters. Subclasses supply
 * updateRefineState, which is called on a fresh start, on resume after sign-in and from the retry
 * dialog. The adapter is built once over the manager's displayed list. Later filter and sort calls
 * go through the manager and are followed by notifyDataSetChanged. After coupons are retrieved, a
 * pending sign-in method queued in SignInManager is either dropped with an alert or run, and the
 * signed-in flag is cleared in every case.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.logging.Logger;
import com.altario.logging.ParamsBuilder;
import com.altario.p2g.activities.CouponsDetailActivity;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.p2g.gui.adapters.CouponsAdapter;
import com.altario.p2g.gui.delegates.CouponsDelegate;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CouponsListingBaseFragment extends RefinableFragment implements View.OnClickListener,
                                                                            CouponsRetrieveDelegate,
                                                                            CouponsUpdateDelegate,
                                                                            CouponsDelegate {
    protected ListView listView;
    protected TextView emptyView;
    /**
     * Null until bindAdapter finds a non-null displayed list. onCouponUpdated,
     * onCouponUpdateFailed and resetCoupons use it directly, so they need it bound first.
     */
    protected CouponsAdapter adapter;
    /**
     * Starts as an empty list and is replaced by the manager's displayed list in bindAdapter.
     */
    protected List<Coupon> coupons;
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        mContentStub.setLayoutResource(R.layout.p2g_coupon_fragment);
        mContentStub.inflate();

        listView = (ListView) rootView.findViewById(R.id.coupons_list_view);
        emptyView = (TextView) rootView.findViewById(R.id.emptyElement);
        coupons = new ArrayList<>();
        // A fresh start clears any selected facets before the subclass loads; a restored fragment
        // only binds to the coupons the manager already holds.
        if (savedInstanceState == null) {
            // Not restoring from saved instance state
            DigitalCouponManager.getInstance().getCouponFacets().clear();
            DigitalCouponManager.getInstance().getSortFacets().clear();

            updateRefineState();
        } else {
            bindAdapter();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        logScreenView();

        // After sign-in, the "fromScreen" extra is removed from the activity intent and the
        // subclass refreshes.
        if (SignInManager.getInstance().isSignedIn()) {
            getActivity().getIntent().removeExtra("fromScreen");
            updateRefineState();
        }
    }

    @Override
    protected int getAdType() {
        return 6;
    }

    protected abstract void updateRefineState();

    @Override
    public void onCouponClicked(Coupon currentCoupon, int position) {
        Bundle bundle = new Bundle();
        // The row index under the key "Position" is the only data passed to the detail activity.
        bundle.putInt("Position", position);
        ActivityUtil.launchActivityWithBundleTransition(getActivity(), CouponsDetailActivity.class, false, bundle,
                                                        R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCouponButtonClicked(Coupon coupon, int position, Button clipCouponButton) {
        final String couponDetailView = coupon.getSummary();

        Logger.getInstance().logAnalytics(new ParamsBuilder(){{
            put(Logger.CP_EVAR57, couponDetailView);}
        });

        // Any coupon not in the taken state is sent to be clipped along with this fragment; the
        // update callbacks below dismiss the progress dialog.
        if (!coupon.getState().equals(WSConstants.COUPON_TAKEN)) {
            ActivityUtil.showProgressDialog(getActivity());

            DigitalCouponManager.getInstance().addCouponToList(new Object[]{this, coupon});
        }
    }

    @Override
    public void onCouponsRetrieved() {
        bindAdapter();
        ActivityUtil.dismissDialog(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.alert_ok, null);

        // Pending-method handling runs only when a method is queued. No current coupon, or an
        // already clipped one, gives an alert and drops the queue. Otherwise, while signed in, a
        // new progress dialog covers the next queued method, which runs with the arguments it
        // already holds.
        if (!SignInManager.getInstance().getPendingMethods().isEmpty()) {
            if (DigitalCouponManager.getInstance().getCurrentCoupon() == null) {
                AlertDialog alert = builder
                        .setMessage(getString(R.string.message_genericConnectionError))
                        .create();
                alert.show();
                SignInManager.getInstance().getPendingMethods().clear();
            } else if (DigitalCouponManager.getInstance().getCurrentCoupon().getState().equals(WSConstants.COUPON_TAKEN)) {
                AlertDialog alert = builder
                        .setMessage(getString(R.string.signInAlert_couponAlreadyLoaded))
                        .setCancelable(false)
                        .create();
                alert.show();
                SignInManager.getInstance().getPendingMethods().clear();
            } else if (SignInManager.getInstance().isSignedIn()) {
                ActivityUtil.showProgressDialog(getActivity());
                SignInManager.getInstance().runNextPendingMethod();
            }
        }

        // Cleared whether or not a method was pending, so onResume does not refresh again.
        SignInManager.getInstance().setSignedIn(false);
    }

    @Override
    public void onCouponsError(String error) {
        ActivityUtil.dismissDialog(getActivity());
        // An error only closes the dialog and clears the flag; no message is shown here.
        SignInManager.getInstance().setSignedIn(false);
    }

    @Override
    public void onCouponUpdated(Coupon updatedCoupon) {
        ActivityUtil.dismissDialog(getActivity());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCouponUpdateFailed() {
        ActivityUtil.dismissDialog(getActivity());
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.alert_ok, null)
                .setMessage(getResources().getString(R.string.message_connectionError))
                .setCancelable(false)
                .create()
                .show();

        // Redraws the rows after the failure so each row again reflects its coupon's state.
        adapter.notifyDataSetChanged();
    }

    protected void bindAdapter() {
        coupons = DigitalCouponManager.getInstance().getDisplayedCoupons();
        // The adapter is created only once; later calls just reassign coupons, while the adapter
        // keeps the list it was built with.
        if (coupons != null && adapter == null) {
            adapter = new CouponsAdapter(getActivity(), R.layout.p2g_coupons_row, coupons, this);
            listView.setAdapter(adapter);
        }
    }

    protected void showRetryDialog(String message) {
        // The dialog is not cancelable, so the user must choose Retry, which calls
        // updateRefineState again, or Cancel, which dismisses the progress dialog.
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateRefineState();
                    }
                })
                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtil.dismissDialog(getActivity());
                    }
                })
                .setMessage(message)
                .setCancelable(false)
                .create()
                .show();
    }

    private void resetCoupons() {
        DigitalCouponManager.getInstance().filterCouponsByFacets();
        adapter.notifyDataSetChanged();
    }

    private void logScreenView() {
        Logger.getInstance().logEventMap(new ParamsBuilder(){{
            put(Logger.CP_PAGE_NAME, Logger.LP_ZERO);}
        });
    }

    @Override
    public void fetchReceipts() {
        // Filters the coupons, sorts the displayed coupons and scrolls to the top before logging
        // the chosen facets.
        resetCoupons();
        DigitalCouponManager.getInstance().sortCoupons(DigitalCouponManager.getInstance().getDisplayedCoupons());
        listView.smoothScrollToPosition(0);

        // Sort facets are joined with ", " and coupon facets with ",". The trailing separator is
        // then removed, e.g. "Name, Dairy," becomes "Name, Dairy".
        StringBuilder categories = new StringBuilder();

        for (Facet category : DigitalCouponManager.getInstance().getSortFacets()) {
            if (category.isSelected()) {
                categories.append(category.getName());
                categories.append(", ");
            }
        }

        for (Facet category : DigitalCouponManager.getInstance().getCouponFacets()) {
            if (category.isSelected()) {
                categories.append(category.getName());
                categories.append(",");
            }
        }
        // lastIndexOf also finds the comma of a trailing ", ", so "Name, " alone becomes "Name";
        // with only coupon facets, "Dairy,Meat," becomes "Dairy,Meat".
        if (categories.lastIndexOf(",") != -1) {
            categories.setLength(categories.lastIndexOf(","));
        }

        // Nothing is logged when no facet is selected.
        if (categories.length() > 0) {
            final String filterCategory = categories.toString();
            Logger.getInstance().logAnalytics(new ParamsBuilder(){{
                put(Logger.CP_EVAR52, filterCategory);}
            });

            // E.g. "Name, Dairy" gives "/planning/coupons/Name, Dairy/".
            final String pageUrl = "/planning/coupons/{Category}/".replace("{Category}", categories.toString());
            Logger.getInstance().logPageView(pageUrl);
            Logger.getInstance().logEventMap(new ParamsBuilder() {{
                put(Logger.CP_PAGE_NAME, pageUrl);
            }});
        }
    }
}
