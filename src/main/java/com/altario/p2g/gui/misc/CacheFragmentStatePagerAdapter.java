/*
 * Supplies a ViewPager with one CircularPageFragment per entry of a CircularPage list. The page
 * list and the single view type are fixed at construction and shared by every fragment the adapter
 * builds.
 */
package com.altario.p2g.gui.misc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.enums.ViewTypeEnum;
import com.altario.p2g.fragments.CircularPageFragment;

import java.util.List;

public class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private ViewTypeEnum viewType;
	private List<CircularPage> pages;

	public CacheFragmentStatePagerAdapter(final FragmentManager fm, ViewTypeEnum viewType, List<CircularPage> pages) {
		super(fm);
		this.viewType = viewType;
		this.pages = pages;
	}

	@Override
	public Fragment getItem(final int position) {
		// A new fragment is built on each call, and its page, view type and position are set
		// before it goes to the pager.
		CircularPageFragment f = new CircularPageFragment();
		f.setPage(pages.get(position));
		f.setViewType(viewType);
		f.setPosition(position);

		return f;
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
