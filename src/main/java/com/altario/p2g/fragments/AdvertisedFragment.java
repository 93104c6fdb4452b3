/*
 * Base for fragments that show a banner ad alongside their own content. onCreateView inflates a
 * shared layout, then adds and loads an ad view configured with the subclass's getAdType. It
 * leaves nonAdContainer as a ViewStub, which the subclass fills after calling super. The ad view
 * is paused and resumed with the fragment and destroyed with its view, and app events from the ad
 * are passed to the helper's click handling.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.AcmeCircular.R;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;

public abstract class AdvertisedFragment extends Fragment implements AppEventListener {

    protected ViewStub nonAdContainer;
    private LinearLayout adContainer;
    private AdViewHelper adViewHelper;
    public PublisherAdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.advertisable_base_layout,container,false);
        nonAdContainer = (ViewStub) view.findViewById(R.id.main_non_advertisable_container);
        adContainer = (LinearLayout) view.findViewById(R.id.small_ad_banner_layout);

        adViewHelper = new AdViewHelper();
        adView = adViewHelper.createAdView(getActivity(), new AdParams
                .Builder().setAdType(getAdType()).build(), this);
        adContainer.addView(adView);
        // Loading uses a second parameter set that adds a size, separate from the one used to
        // create the view.
        AdParams adParams = new AdParams.Builder().setSize(1).setAdType(getAdType()).build();
        adViewHelper.loadAd(getActivity(), adView, adParams);


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            // The ad is detached from its container before it is destroyed, and both steps happen
            // before the base class tears down the view.
            adContainer.removeAllViews();
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onAppEvent(String name, String info) {
        adViewHelper.handleAdClick(getActivity(), info);
    }

    protected abstract int getAdType();


}
