/*
 * Coupon list screen that chooses its fragment from the "couponId" extra. A blank id gives the
 * reset coupon listing, and any other id gives the proximity listing for that coupon.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.fragments.CouponsListingFragment;
import com.altario.p2g.fragments.CouponsListingProximityFragment;
import com.altario.util.DataUtils;
import com.altario.util.FragmentUtil;

public class CouponListingActivity extends P2GSlideMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments are only created on first creation; after recreation the fragment manager
        // restores the one already committed.
        if(savedInstanceState==null)
        {
            String couponsId = getIntent().getStringExtra("couponId");

            // Both choices are committed under the CouponsListingFragment simple name, so the
            // proximity subclass shares the base class's tag.
            CouponsListingFragment couponsFragment = DataUtils.isBlank(couponsId) ? CouponsListingFragment.resetCoupons() :
                                    CouponsListingProximityFragment.withCouponId(couponsId);
            FragmentUtil.commitFragment(getSupportFragmentManager(), couponsFragment, R.id.coupons_main_container, CouponsListingFragment.class.getSimpleName(), false, false);
        }

        setTitleBar(getString(R.string.couponsScreen_title));
    }

    @Override
    public String getMessage()
    {
        return getString(R.string.signInAlert_coupons);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_coupon;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, with the class name wrapped in Name tags as the payload.
        Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + CouponListingActivity.class.getSimpleName() + "</Name>");
    }
}
