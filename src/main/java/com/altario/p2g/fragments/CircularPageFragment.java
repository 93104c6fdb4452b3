package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.enums.ViewTypeEnum;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.gui.delegates.CoordinateProductDelegate;

/**
 * This fragment shows a single index of {@link com.altario.CircularData.p2g.data.CircularPage} in different {@link com.altario.CircularData.p2g.data.enums.ViewTypeEnum}s
 */
public class CircularPageFragment extends CircularPageViewBaseFragment {

	private CircularPage page;
	private ViewTypeEnum viewType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view type comes back from saved state when the fragment is recreated, before the
		// base class inflates the layout that getLayoutId picks by it.
		if (savedInstanceState != null) {
			viewType = (ViewTypeEnum) savedInstanceState.getSerializable("viewType");
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// perform additional things based on view type
		switch (viewType) {
			case NORMAL:
				circularPageImageView.setScalable(true);
				break;
			case MINIMIZED:
				if (view != null) {
					View minimizedImageLayout = view.findViewById(R.id.circular_minimized_image_layout);
					// The tag carries the page position to click handling on the minimized layout.
					minimizedImageLayout.setTag(position);
				}
				break;
			default:
				break;
		}

		//pass through the delegate
		circularPageImageView.setDelegate((CoordinateProductDelegate) getParentFragment());

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Minimized pages need the parent's pager transformed again. The activity must be a
		// CircularPageViewActivity and the parent a CircularPagesBrowseFragment, or the casts
		// throw.
		if ( viewType != null && viewType == ViewTypeEnum.MINIMIZED ) {
            // apply the zoom out transformation to the new pages
            ((CircularPageViewActivity)getActivity()).applyZoomOutTransform( ((CircularPagesBrowseFragment)getParentFragment()).getMinimizedPager());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("viewType", viewType);
	}

	@Override
	public void onCircularImageViewClicked(View view) {
		CircularPagesBrowseFragment circularPageBrowseFragment = (CircularPagesBrowseFragment) getParentFragment();
		// A click selects this page's position in the parent browser.
		circularPageBrowseFragment.selectMinimizedPage(position);
	}

	/**
	 * @see com.altario.p2g.fragments.CircularPageViewBaseFragment#getImageUrl()
	 */
	@Override
	protected String getImageUrl() {
		// The page name serves as the image URL. A null page gives null, which loadImage skips.
		return page != null ? page.getImageUrl() : null;
	}

	/**
	 * @see com.altario.p2g.fragments.CircularPageViewBaseFragment#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		int layoutResId;
		// Unknown types return 0, which is not a layout id.
		switch (viewType) {
			case MINIMIZED:
				layoutResId = R.layout.p2g_circular_full_page_view_fragment_minimized;
				break;
			case NORMAL:
				layoutResId = R.layout.p2g_circular_full_page_view_fragment;
				break;
			default:
				layoutResId = 0;
				break;
		}
		return layoutResId;
	}

	public void setPage(CircularPage page) {
		this.page = page;
	}

	public void setViewType(ViewTypeEnum viewType) {
		this.viewType = viewType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
