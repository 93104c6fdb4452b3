/*
 * Pages through the given ad views, creating a new HomeScreenSlidePageFragment for each page and
 * handing it the ad at that position. The page count is fixed from the list size at construction,
 * so later changes to the list do not change it.
 */
package com.altario.p2g.gui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.p2g.fragments.HomeScreenSlidePageFragment;

import java.util.List;

public class HomeScreenViewPagerAdapter extends FragmentStatePagerAdapter {

    private int pageCount;
    private List<PublisherAdView> ads;

    public HomeScreenViewPagerAdapter(FragmentManager fm, List<PublisherAdView> ads) {
        super(fm);
        pageCount = ads.size();
        this.ads = ads;
    }
    @Override
    public Fragment getItem(int position) {
        HomeScreenSlidePageFragment frag = new HomeScreenSlidePageFragment();
        frag.setAdView(ads.get(position));
        return frag;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
