/*
 * Reuses the standard coupons listing and adds one step after each adapter bind: a search of the
 * manager's coupons for the id given in the fragment arguments, followed by a launch of the detail
 * activity at that coupon's index. The id is read from the arguments in onCreate. The intent's
 * flag is removed on launch so the detail opens once.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.p2g.activities.CouponsDetailActivity;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.util.ActivityUtil;

/**
 * Coupons listing that opens the details of the coupon with the given id
 * when its activity was started with the "fromScreen" extra.
 */
public class CouponsListingProximityFragment extends CouponsListingFragment {

    private String couponId;

    /**
     * Stores the id under "couponId" in the arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static CouponsListingProximityFragment withCouponId(String couponId) {
        CouponsListingProximityFragment couponsListingProximityFragment = new CouponsListingProximityFragment();
        Bundle couponBundle = new Bundle();
        couponBundle.putString("couponId", couponId);
        couponsListingProximityFragment.setArguments(couponBundle);
        return couponsListingProximityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            couponId = getArguments().getString("couponId");
    }

    @Override
    protected void bindAdapter() {
        super.bindAdapter();
        if (isAdded()) {
            if (getActivity().getIntent().getBooleanExtra("fromScreen", false)) {
                // Searches the manager's coupons in order, and the first coupon whose local id
                // matches is opened by its index, passed as "Position". The extra is removed
                // before launching so a later bind does not open the detail again. If no coupon
                // matches, the extra stays and the next bind searches again.
                for (int index = 0; index < DigitalCouponManager.getInstance().getCoupons().size(); index++) {
                    if (((Coupon) DigitalCouponManager.getInstance().getCoupons().get(index)).getLocalId().equals(couponId)) {
                        Bundle couponDetailsIndexBundle = new Bundle();
                        couponDetailsIndexBundle.putInt("Position", index);
                        getActivity().getIntent().removeExtra("fromScreen");
                        ActivityUtil.launchActivityWithBundleTransition(getActivity(), CouponsDetailActivity.class, false, couponDetailsIndexBundle, R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    }
                }

            }
        }
    }

}
