/*
 * Shows coupons one per page in a swipeable pager, with left and right arrow buttons and a
 * "current of total" counter, and leaves the coupon list and its size to subclasses through
 * getCouponCount and getCoupon. A subclass calls setupPager once the view exists. The private
 * adapter then builds one CouponFragment per page and, because it reports every page as changed,
 * rebuilds all pages on each notifyDataSetChanged. On resume while signed in it reloads coupons,
 * and the retrieval callback moves the pager to the manager's current coupon. It then either warns
 * that the coupon is already clipped or hands it to the first pending sign-in method. Coupon
 * update callbacks dismiss the progress dialog and then either refresh the pages or show a failure
 * alert.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.util.ActivityUtil;

public abstract class CouponDetailsBaseFragment extends AdvertisedFragment
		implements ViewPager.OnPageChangeListener, View.OnClickListener, CouponsRetrieveDelegate,
		CouponsUpdateDelegate {
	/**
	 * pager is null until onCreateView and pagerAdapter is null until setupPager, so the page and
	 * retrieval callbacks that use them need setupPager to have run first.
	 */
	protected ViewPager pager;

	protected PagerAdapter pagerAdapter;

	private TextView slideCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The stub from the superclass must get its layout before inflate; the pager, counter and
		// arrow views are then looked up in the returned view.
		nonAdContainer.setLayoutResource(R.layout.p2g_coupon_detail);
		nonAdContainer.inflate();

		slideCountView = (TextView) view.findViewById(R.id.coupons_slide_count);
		pager = (ViewPager) view.findViewById(R.id.pager);

		ImageButton leftNavigationButton = (ImageButton) view
				.findViewById(R.id.couponsDetail_leftNavigation_imageButton);
		ImageButton rightNavigationButton = (ImageButton) view
				.findViewById(R.id.couponsDetail_rightNavigation_imageButton);
		leftNavigationButton.setOnClickListener(this);
		rightNavigationButton.setOnClickListener(this);

		return view;
	};

	@Override
	public void onResume() {
		super.onResume();

		// Coupons are reloaded on resume only while the signed-in flag is set. onCouponsRetrieved
		// and onCouponsError clear the flag, so later resumes do not reload again.
		if (SignInManager.getInstance().isSignedIn()) {
			loadCoupons();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Shows the 1-based position against one less than the page count, which matches the extra
		// wrap-around page CouponDetailsFragment adds; e.g. 4 pages give a total of 3.
		updateSlideCount(pager.getCurrentItem() + 1, pagerAdapter.getCount() - 1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.couponsDetail_leftNavigation_imageButton) {
			// ViewPager clamps out-of-range targets, such as -1 on the first page, to a valid
			// page.
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		} else if (v.getId() == R.id.couponsDetail_rightNavigation_imageButton) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onCouponsRetrieved() {
		// Every page is rebuilt from the newly retrieved coupons because the adapter returns
		// POSITION_NONE.
		pagerAdapter.notifyDataSetChanged();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.alert_ok, null);

		// Without a current coupon there is nothing to select, so the progress dialog is dismissed
		// and a connection error is shown.
		if (DigitalCouponManager.getInstance().getCurrentCoupon() == null) {
			ActivityUtil.dismissDialog(getActivity());
			AlertDialog alert = builder
					.setMessage(getString(R.string.message_genericConnectionError))
					.create();
			alert.show();
		} else {
			// Moves to the current coupon's index in the displayed list. The counter is then
			// updated explicitly, because onPageSelected fires only when the page actually
			// changes.
			pager.setCurrentItem(DigitalCouponManager.getInstance().getDisplayedCoupons()
					.indexOf(DigitalCouponManager.getInstance().getCurrentCoupon()));
			updateSlideCount(pager.getCurrentItem() + 1, pagerAdapter.getCount() - 1);

			// An already clipped coupon ends the pending sign-in flow: the alert replaces the
			// progress dialog and the queued methods are dropped, so none of them runs.
			if (DigitalCouponManager.getInstance().getCurrentCoupon().getState().equals(WSConstants.COUPON_TAKEN)) {
				ActivityUtil.dismissDialog(getActivity());
				AlertDialog alert = builder
						.setMessage(getString(R.string.signInAlert_couponAlreadyLoaded))
						.setCancelable(false)
						.create();
				alert.show();
				SignInManager.getInstance().getPendingMethods().clear();
			} else if (SignInManager.getInstance().isSignedIn()) {
				// Otherwise the first pending method is given this fragment and the current coupon
				// as its arguments before it is run.
				Object[] objs = { CouponDetailsBaseFragment.this,
						DigitalCouponManager.getInstance().getCurrentCoupon() };
				MethodInfo pendingMethod = (MethodInfo) SignInManager.getInstance().getPendingMethods().get(0);
				pendingMethod.setArgs(objs);
				SignInManager.getInstance().runNextPendingMethod();
			}
			// The flag is cleared in both branches that have a current coupon, so onResume will
			// not reload again; the branch with no current coupon leaves it set.
			SignInManager.getInstance().setSignedIn(false);
		}
	}

	@Override
	public void onCouponsError(String error) {
		ActivityUtil.dismissDialog(getActivity());
		// Clearing the flag stops onResume from loading again after a failure.
		SignInManager.getInstance().setSignedIn(false);
		AlertDialog errorAlert = new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.alert_ok, null)
				.setMessage(getString(R.string.message_genericConnectionError))
				.create();
		errorAlert.show();
	}

	@Override
	public void onCouponUpdated(Coupon modifiedCoupon) {
		ActivityUtil.dismissDialog(getActivity());
		// Rebuilds the pages so the changed coupon's page shows its new state.
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCouponUpdateFailed() {
		ActivityUtil.dismissDialog(getActivity());
		AlertDialog failAlert = new AlertDialog.Builder(this.getActivity())
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setMessage(getResources().getString(R.string.message_connectionError))
				.setCancelable(false)
				.create();
		failAlert.show();
	}

	protected void updateSlideCount(int current, int total) {
		// getString fills the progress resource with the current and total values.
		slideCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text, current,
				total)));
	}

	protected void setupPager(int position) {
		// Converts the margin resource from dip to pixels; e.g. 10 dip at density 2.0 gives 20 px.
		// That is set as a margin of -20, so neighbouring pages overlap by that much.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(R.integer.details_view_pager_margin),
				getResources().getDisplayMetrics());
		pager.setPageMargin(-margin);
		pagerAdapter = new CouponPagerAdapter(getChildFragmentManager());
		// The adapter is set before the start position, and the listener only after it, so the
		// initial jump does not call onPageSelected and the counter is set by hand below.
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(this);

		updateSlideCount(pager.getCurrentItem() + 1, pagerAdapter.getCount() - 1);
	}

	private void loadCoupons() {
		// Results arrive through this fragment's onCouponsRetrieved or onCouponsError, since it
		// passes itself as the delegate.
		ActivityUtil.showProgressDialog(getActivity());
		DigitalCouponManager.getInstance().retrieveCoupons(this, MenuEnum.COUPONS_ITEM);
	}

	/**
	 * Method to override for retrieving the pager size
	 */
	protected abstract int getCouponCount();

	/**
	 * Method to override for retrieving a coupon based on the position
	 */
	protected abstract Coupon getCoupon(int position);

	/**
	 * Each page is a new CouponFragment that carries its own coupon argument, taken from the
	 * subclass's getCoupon for that position.
	 */
	private class CouponPagerAdapter extends FragmentStatePagerAdapter {

		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return CouponFragment.newInstance(getCoupon(position));
		}

		@Override
		public int getCount() {
			// The page count comes straight from the subclass, so it may include an extra
			// wrap-around page.
			return getCouponCount();
		}

		@Override
		public int getItemPosition(Object object) {
			// Overriding this method for refreshing the pager
			return POSITION_NONE;
		}

	}
}
