/*
 * Shows a single coupon as one pager page: price, brand, description, expiry, disclaimer, image,
 * target tag, and either a clip button or a clipped label chosen by the coupon's state. The coupon
 * arrives serialized in the fragment arguments and is read in onCreate. onStart logs a page view
 * for it and onResume refills every view from it. Tapping the clip button on an available coupon
 * shows a progress dialog and asks DigitalCouponManager to add the coupon, passing the parent
 * fragment alongside it.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.logging.Logger;
import com.altario.logging.ParamsBuilder;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

public class CouponFragment extends Fragment implements View.OnClickListener {
	/**
	 * Kept from onAttach so onClick can show the progress dialog on the host activity.
	 */
	private Activity activity;
	private Coupon coupon;
	/**
	 * Set in onCreateView; populateViews depends on it, and onResume only runs after the view
	 * exists.
	 */
	private View rootView;

	public static CouponFragment newInstance(Coupon coupon) {
		CouponFragment fragment = new CouponFragment();
		Bundle args = new Bundle();
		// The coupon travels as a Serializable argument so that a page the pager recreates can
		// restore it in onCreate.
		args.putSerializable("currentCoupon", coupon);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			coupon = (Coupon) getArguments().getSerializable("currentCoupon");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.p2g_coupon_fragment_layout, container, false);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		logPageView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are refilled on every resume, so a page rebuilt after a coupon update shows the
		// new state.
		populateViews();
	}

	private void logPageView() {
		if (coupon != null) {
			// Substitutes the summary into the path, e.g. "Milk" gives
			// "/planning/coupons/detail/Milk/".
			final String pageUrl = "/planning/coupons/detail/{coupon text}/".replace("{coupon text}",
					coupon.getSummary());
			Logger.getInstance().logPageView(pageUrl);

			Logger.getInstance().logEventMap(new ParamsBuilder() {
				{
					put(Logger.CP_PAGE_NAME, pageUrl);
				}
			});
		}
	}

	private void populateViews() {
		TextView price = (TextView) rootView.findViewById(R.id.coupon_detail_price);
		TextView brandTextView = (TextView) rootView.findViewById(R.id.coupon_detail_brand);
		TextView description = (TextView) rootView.findViewById(R.id.coupon_detail_description);
		TextView expirationDate = (TextView) rootView.findViewById(R.id.coupon_detail_expiration_date);
		TextView targetLabel = (TextView) rootView.findViewById(R.id.coupon_target_tag);
		ImageView targetLabelShadow = (ImageView) rootView.findViewById(R.id.coupon_target_label_shadow);
		TextView disclaimerText = (TextView) rootView.findViewById(R.id.coupon_detail_disclaimer);
		ImageView myMixxLogo = (ImageView) rootView.findViewById(R.id.coupon_details_mymixx_logo);
		ImageView couponImage = (ImageView) rootView.findViewById(R.id.coupon_detail_image);
		Button clipButton = (Button) rootView.findViewById(R.id.couponsDetail_clipCoupon_button);
		TextView couponClipped = (TextView) rootView.findViewById(R.id.couponsDetail_clippedCoupon_textView);

		if (coupon != null) {
			// A tag equal (ignoring case) to the special or for-you string is shown with that
			// string's background colour; any other non-blank tag hides both the tag and its
			// shadow. In the two shown cases the shadow keeps its layout setting.
			if (!DataUtils.isBlank(coupon.getTarget())) {
				targetLabel.setText(coupon.getTarget());
				if (coupon.getTarget().equalsIgnoreCase(getString(R.string.coupon_special_tag))) {
					targetLabel.setBackgroundColor(getResources().getColor(R.color.coupons_special_text_color));
					targetLabel.setVisibility(View.VISIBLE);
				} else if (coupon.getTarget().equalsIgnoreCase(getString(R.string.coupon_forYou_tag))) {
					targetLabel.setBackgroundColor(getResources().getColor(R.color.coupons_for_you_text_color));
					targetLabel.setVisibility(View.VISIBLE);
				} else {
					targetLabel.setVisibility(View.GONE);
					targetLabelShadow.setVisibility(View.GONE);
				}
			} else {
				targetLabel.setVisibility(View.GONE);
				targetLabelShadow.setVisibility(View.GONE);
			}

			// The image is requested only when getImageUrl is non-blank. Otherwise the view keeps
			// its layout default.
			if (!DataUtils.isBlank(coupon.getImageUrl())) {
				Picasso.with(getActivity())
						.load(coupon.getImageUrl())
						.placeholder(R.drawable.branded_image_coming_soon)
						.error(R.drawable.branded_image_coming_soon)
						.into(couponImage);
			}
			price.setText(Html.fromHtml(coupon.getName()));
			brandTextView.setText(Html.fromHtml(coupon.getBrand()));
			// The label resource is parsed as HTML and flattened to plain text, then the expiry
			// date is appended in MM/dd/yy form.
			expirationDate.setText(Html.fromHtml(getString(R.string.couponDetailScreen_expiration_text)).toString() +
					                       DateFormatUtils.formatDateInTimeZone(coupon.getExpirationDate(),
					                                                            "MM/dd/yy", null));
			description.setText(Html.fromHtml(coupon.getName() + " " + coupon.getCategory()));

			// A blank disclaimer hides the disclaimer view entirely rather than leaving it empty.
			if (DataUtils.isBlank(coupon.getDisclaimer())) {
				disclaimerText.setVisibility(View.GONE);
			} else {
				disclaimerText.setText(Html.fromHtml(coupon.getDisclaimer()));
			}
			// Available is matched ignoring case and taken is matched exactly; any other state
			// leaves the button and label as the layout sets them.
			if (coupon.getState().equalsIgnoreCase(WSConstants.COUPON_AVAILABLE)) {
				couponClipped.setVisibility(View.GONE);
				clipButton.setVisibility(View.VISIBLE);
				clipButton.setText(getString(R.string.couponsScreen_couponButton_available_text));
			} else if (coupon.getState().equals(WSConstants.COUPON_TAKEN)) {
				// The logo appears only for clipped coupons, and only when the retailer property
				// is non-blank.
				if (!DataUtils.isBlank(ConfigurationManager.getInstance().getRetailerProperty("P2G_MyMixxPosition"))) {
					myMixxLogo.setVisibility(View.VISIBLE);
				}
				clipButton.setVisibility(View.GONE);
				couponClipped.setVisibility(View.VISIBLE);
				couponClipped.setText(getString(R.string.couponsScreen_couponButton_taken_text));
			}
		}

		clipButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only available coupons start a clip. The parent is the details fragment whose child
		// fragment manager created this page, and it implements the coupon update callbacks that
		// dismiss a progress dialog.
		if (coupon.getState().equalsIgnoreCase(WSConstants.COUPON_AVAILABLE)) {
			ActivityUtil.showProgressDialog(activity);
			DigitalCouponManager.getInstance().addCouponToList(new Object[]{getParentFragment(), coupon});
		}
	}
}
