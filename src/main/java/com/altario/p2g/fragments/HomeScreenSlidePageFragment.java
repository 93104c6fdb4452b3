package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.AcmeCircular.R;

/**
 * A pager page that shows the ad view handed to it through setAdView.
 */
public class HomeScreenSlidePageFragment extends Fragment {

    public PublisherAdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout llayout = (LinearLayout) inflater.inflate(R.layout.p2g_home_screen_ad_fragment, container, false);

        // The ad view is only added if it was set before the view is created. A later setAdView
        // does not add it.
        if (adView != null) {
            // addView requires that adView has no parent, so an ad view still in an earlier
            // layout (a page rebuilt by the pager) is taken out of it first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            llayout.addView(adView);
        }
        return llayout;
    }

    public void setAdView(PublisherAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
