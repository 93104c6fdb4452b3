/*
 * Ad carousel that inflates its own layout into the base class's inflater and rootView fields,
 * then on each resume hands the pager and a welcome image to the base setup.
 */
package com.altario.s2g.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.common.fragments.BaseAdCarouselFragment;

public class S2GAdCarouselFragment extends BaseAdCarouselFragment {

	
	public static S2GAdCarouselFragment displayAds() {
		S2GAdCarouselFragment fragment = new S2GAdCarouselFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;
		
		rootView = inflater.inflate(R.layout.p2g_ad_carousel, container, false);
		
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		ViewPager awesomePager = (ViewPager)rootView.findViewById(R.id.ad_view_pager);
		
		// Runs on every resume, so the pager is set up again each time the fragment returns.
		setup(awesomePager, R.drawable.brandable_s2g_welcome_image);
		
	}
	
}
