/*
 * Shows one coupon's details in a single container, choosing the coupon either by id or by list
 * position from the intent extras.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.p2g.fragments.CouponDetailsFragment;

public class CouponsDetailActivity extends P2GSlideMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.couponDetailScreen_title));

        Bundle bundle = getIntent().getExtras();

        CouponDetailsFragment fragment =  null;
        // Selection order: no extras gives position 0, a KEY_COUPON_ID extra takes precedence over
        // position, and otherwise "Position" is used, defaulting to 0.
        if(bundle == null)
            fragment = CouponDetailsFragment.newInstanceAt(0);
        else if(bundle.containsKey("KEY_COUPON_ID"))
            fragment = CouponDetailsFragment.newInstanceForCoupon(bundle.getString("KEY_COUPON_ID"));
        else
            fragment = CouponDetailsFragment.newInstanceAt(bundle.getInt("Position",0));


        // The fragment is built in every case but only added when the container exists and this is
        // a fresh start; its tag is the class's toString form.
        if (findViewById(R.id.fragment_container) != null) {

            if(savedInstanceState == null)
            {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, CouponDetailsFragment.class.toString()).commit();
            }
        }

   }

   @Override
   public String getMessage()
   {
       return getString(R.string.signInAlert_coupons);
   }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_activity_container;
    }
}
