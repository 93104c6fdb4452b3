/*
 * Gives product detail screens a paged view: it inflates the details layout into nonAdContainer,
 * finds the pager and slide counter, and lets the left and right buttons step one page at a time.
 * Subclasses supply the page count, the page fragments and the title through three abstract
 * methods. They must call setupPager after super.onCreateView, because pager is found only there
 * and adapter stays null until setupPager runs.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.gui.delegates.ProductDetailsDelegate;

public abstract class ProductDetailsBaseFragment extends AdvertisedFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ProductDetailsDelegate {

	private ViewPager pager;
	private TextView slideCountView;
	protected PagerAdapter adapter; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The details layout is inflated before the lookups below, because the pager, the counter
		// and both buttons live in it.
		nonAdContainer.setLayoutResource(R.layout.p2g_product_details);
		nonAdContainer.inflate();
		pager = (ViewPager) root.findViewById(R.id.product_details_pager);
		slideCountView = (TextView) root.findViewById(R.id.product_slide_count);
		ImageButton lft = (ImageButton) root.findViewById(R.id.product_left_slide);
		ImageButton rt = (ImageButton) root.findViewById(R.id.product_right_slide);
		lft.setOnClickListener(this);
		rt.setOnClickListener(this);
		return root;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing
	}
	
	/**
	 * Only selection changes matter here, to keep the counter current.
	 */
	@Override
	public void onPageSelected(int position) {
		updateSlideCount();
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing
	}

	@Override
	public void onClick(View view) {
		// Stepping past either end is left to ViewPager, which clamps the requested index into
		// range.
		if(view.getId()== R.id.product_left_slide) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		} else if(view.getId()== R.id.product_right_slide) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}
	
	@Override
	public void onDetailsDismissed(){
		// Default implementation
	}
	
	protected void updateSlideCount() {
		// Shows the one-based page and the total; with the first of 5 pages selected, the
		// arguments are 1 and 5.
		slideCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text, pager.getCurrentItem()+1, adapter.getCount())));
	}
	
	protected void setupPager(int position) {
		updateTitle(position);
		// The adapter uses this fragment's child manager so page fragments follow this fragment's
		// lifecycle.
		adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		// The listener is attached after the initial setCurrentItem, so the counter for the
		// starting page comes from the explicit call at the end rather than from onPageSelected.
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(this);
		//setup for negative margin between pages
		pager.setPageMargin(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.details_view_pager_margin), getResources().getDisplayMetrics()));
		updateSlideCount();
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		
		public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return createPageFragment(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages,
			// so closeIfListEmpty shows current data.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return getItemCount();
		}
		
	}
	
	protected abstract int getItemCount();
	protected abstract Fragment createPageFragment(int position);
	protected abstract void updateTitle(int position);

	protected Bundle createArguments(ProductItem productItem, ProductDetailsEnum productDetail, long categoryId) {
		Bundle result = new Bundle();   
		result.putSerializable("product", productItem);
		result.putSerializable("fromScreen", productDetail);
		result.putLong("categoryId", categoryId);
		return result;
	}
	
	/**
	 * Refreshes the pages first, then finishes the host activity once the shopping list has no
	 * items left.
	 */
	protected void closeIfListEmpty() {
		adapter.notifyDataSetChanged();
		
		if (ShoppingListManager.getInstance().getItems().isEmpty()) {
			// close the screen when the list is empty
			getActivity().finish();
		}
	}

}
