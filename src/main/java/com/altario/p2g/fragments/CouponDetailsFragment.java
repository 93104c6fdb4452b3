/*
 * Shows the coupons from DigitalCouponManager's displayed list in the details pager, opened either
 * at a list position or at the coupon whose local id matches a given string. The pager has one
 * page more than the list. That last page shows the first coupon and, when selected, jumps back to
 * page 0, so swiping wraps around. When opened by id with no coupons loaded yet, it fetches them
 * first and then selects the match, closing the activity if none matches. Each start and page
 * change logs a content view for the coupon at currentPosition.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.p2g.business.callbacks.CouponsRetrieveDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.List;

public class CouponDetailsFragment extends CouponDetailsBaseFragment {
	/**
	 * Index of the selected coupon in the displayed list; it stays 0 when no "position" argument
	 * is given.
	 */
	private int currentPosition;

	public static CouponDetailsFragment newInstanceAt(int position) {
		CouponDetailsFragment fragment = new CouponDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	public static CouponDetailsFragment newInstanceForCoupon(String couponNote) {
		CouponDetailsFragment fragment = new CouponDetailsFragment();
		Bundle args = new Bundle();
		args.putString("KEY_COUPON_ID", couponNote);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey("position")) {
			currentPosition = getArguments().getInt("position");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Coupon-id mode is handled here rather than in onCreateView, which skips setupPager when
		// this argument is present.
		if (getArguments().containsKey("KEY_COUPON_ID")) {
			final String couponNote = getArguments().getString("KEY_COUPON_ID");
			List<Coupon> displayedCoupons = DigitalCouponManager.getInstance().getDisplayedCoupons();
			if (DataUtils.isNotEmpty(displayedCoupons)) {
				selectCouponById(couponNote, displayedCoupons);
			} else {
				ActivityUtil.showProgressDialog(getActivity());
				// This anonymous delegate takes the place of the fragment's own callbacks for this
				// load, so the base class's sign-in handling in onCouponsRetrieved does not run.
				DigitalCouponManager.getInstance().retrieveCoupons(new CouponsRetrieveDelegate() {
					@Override
					public void onCouponsRetrieved() {
						ActivityUtil.dismissDialog(CouponDetailsFragment.this.getActivity());
						selectCouponById(couponNote, DigitalCouponManager.getInstance().getDisplayedCoupons());
					}

					@Override
					public void onCouponsError(String error) {
						ActivityUtil.dismissDialog(CouponDetailsFragment.this.getActivity());

						AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetailsFragment.this.getActivity());
						builder.setPositiveButton(R.string.alert_ok, null);

						AlertDialog alert = builder
								.setMessage(CouponDetailsFragment.this.getString(R.string.message_genericConnectionError))
								.create();
						alert.show();
					}
				}, MenuEnum.COUPONS_ITEM);
			}
		}
	}

	private void selectCouponById(String couponNote, List<Coupon> displayedCoupons) {
		boolean matchFound = false;
		// Every match calls setupPager, so if two coupons share an id (ignoring case), the last
		// one decides the starting page.
		for (Coupon selectedCoupon : displayedCoupons) {
			if (selectedCoupon.getLocalId().equalsIgnoreCase(couponNote)) {
				matchFound = true;
				currentPosition = displayedCoupons.indexOf(selectedCoupon);
				setupPager(currentPosition);
			}
		}

		// No match, which includes an empty list after retrieval, closes the hosting activity.
		if (!matchFound) {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Without loaded coupons the pager is left with no adapter at this point.
		if (DataUtils.isNotEmpty(DigitalCouponManager.getInstance().getDisplayedCoupons())) {
			if (getArguments() == null || !getArguments().containsKey("KEY_COUPON_ID")) {
				setupPager(currentPosition);
			}
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		trackCouponView();
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// A position equal to the list size is the extra page. E.g. with 3 coupons, page 3 shows
		// counter 1 of 3 and jumps to page 0 without animation, which fires onPageSelected(0) as
		// well.
		if (position == DigitalCouponManager.getInstance().getDisplayedCoupons().size()) {
			updateSlideCount(1, pagerAdapter.getCount() - 1);
			pager.setCurrentItem(0, false);
		} else {
			super.onPageSelected(position);
		}
		trackCouponView();
	}

	@Override
	protected int getCouponCount() {
		// A null list gives zero pages; otherwise there is one extra page for wrap-around, e.g. 3
		// coupons give 4 pages.
		return DigitalCouponManager.getInstance().getDisplayedCoupons() != null ?
				DigitalCouponManager.getInstance().getDisplayedCoupons().size() + 1 :
				0;
	}

	@Override
	protected Coupon getCoupon(int position) {
		// The extra last page maps back to the first coupon.
		return position == DigitalCouponManager.getInstance().getDisplayedCoupons().size() ?
				DigitalCouponManager.getInstance().getDisplayedCoupons().get(0) :
				DigitalCouponManager.getInstance().getDisplayedCoupons().get(position);
	}

	private void trackCouponView() {
		// Logs only when coupons are loaded. It uses currentPosition, which is set on creation, in
		// selectCouponById and on page selection.
		if (DataUtils.isNotEmpty(DigitalCouponManager.getInstance().getDisplayedCoupons()) &&
				getCoupon(currentPosition) != null) {
			TuneLogger.trackContentView("Coupon Detail", new String[]{getCoupon(currentPosition).getName(),
			                                                          getCoupon(currentPosition).getValue()});
		}
	}

	@Override
	protected int getAdType() {
		// Same ad type value as the coupon listing fragment returns.
		return 6;
	}
}
