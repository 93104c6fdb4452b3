/*
 * Shows the MyMixx coupon list. On create it logs the personalized home page view, places a
 * CouponsListingMyMixxFragment from resetCoupons into my_mixx_main_container and sets the title.
 * Each resume logs a PAGE_LOAD entry naming this class.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.altario.AcmeCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.fragments.CouponsListingMyMixxFragment;
import com.altario.util.FragmentUtil;

@SuppressLint("Registered")
public class MyMixxActivity extends P2GSlideMainActivity {

	CouponsListingMyMixxFragment couponsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.getInstance().logPageView( "/planning/personalizedhome/" );

		couponsFragment = CouponsListingMyMixxFragment.resetCoupons();
		FragmentUtil.commitFragment(getSupportFragmentManager(), couponsFragment, R.id.my_mixx_main_container, null, false, false);

		// Called after the superclass onCreate, which must already have inflated the layout that
		// holds title_bar_title_text.
		setTitleBar(getString(R.string.homeScreen_mymixx_text));
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.getInstance().logInfo( LoggerEventId.PAGE_LOAD,
                "<Name>" + MyMixxActivity.class.getSimpleName() + "</Name>" );
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.p2g_my_mixx;
	}
}
