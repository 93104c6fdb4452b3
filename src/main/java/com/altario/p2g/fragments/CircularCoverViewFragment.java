/*
 * Shows one circular's cover as a page inside the parent landing fragment's ViewPager. The page
 * index is kept in the fragment arguments, and onCreate uses it to pick the circular from
 * SpecialsListManager. The host context must implement CircularLandingCallback. For the current
 * circular, onCreateView shows a preview label and its shadow beside the cover, and
 * setRetryVisibility keeps both in step with the retry state. On resume the other pager pages are
 * shrunk and dimmed, and a click either opens the circular through the callback or moves the pager
 * to the tapped page.
 */
package com.altario.p2g.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.DisplayUtils;

/**
 * Circular page showing the cover image only.
 */
public class CircularCoverViewFragment extends CircularPageViewBaseFragment {
    private CircularLandingFragment.CircularLandingCallback landingCallback;
    private Circular circular;

    /**
     * Keeps the page index in the arguments bundle, which Android restores when it recreates the
     * fragment, so onCreate can read it back under the same key.
     */
    public static CircularCoverViewFragment newInstance(int position) {
        CircularCoverViewFragment f = new CircularCoverViewFragment();
        Bundle args = new Bundle();
        args.putInt("circular_position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("circular_position");
        // If the manager has no circular list yet, circular stays null and getImageUrl returns
        // null; a position past the end of the list makes get throw.
        if (SpecialsListManager.getInstance().getCirculars() != null) {
            circular = SpecialsListManager.getInstance().getCirculars().get(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CircularLandingFragment.CircularLandingCallback) {
            landingCallback = (CircularLandingFragment.CircularLandingCallback) context;
        } else {
            // Failing here means onCircularImageViewClicked can use landingCallback without a null
            // check.
            throw new IllegalStateException("Activity must implement CircularLandingCallback");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2g_circular_page_view_one_slot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Labels are shown only for the circular the manager reports as current, and only once the
        // base class has produced a view.
        if (SpecialsListManager.getInstance().isCircularCurrent(circular) && view != null) {
            TextView previewLabelView = view.findViewById(R.id.circular_preview_label);
            ImageView labelShadowView = view.findViewById(R.id.productRow_label_shadow);
            previewLabelView.setVisibility(View.VISIBLE);
            labelShadowView.setVisibility(View.VISIBLE);

            // Place the labels just left of the centered cover image
            int screenWidth = DisplayUtils.getScreenWidth(getActivity());
            int screenMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.circular_page_view_browse_image_width);
            RelativeLayout.LayoutParams labelLayoutParams = (RelativeLayout.LayoutParams) labelShadowView.getLayoutParams();
            // The left margin puts the shadow's right edge at the cover's left edge: with a 1080
            // px screen, an 800 px image width, 16 px left padding and a 100 px label, (1080 -
            // 800) / 2 - 16 - 100 = 24 px.
            labelLayoutParams.setMargins(((screenWidth - screenMargin) / 2) - view.getPaddingLeft() - labelLayoutParams.width, labelLayoutParams.topMargin, labelLayoutParams.rightMargin, labelLayoutParams.bottomMargin);
            labelShadowView.setLayoutParams(labelLayoutParams);

            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) previewLabelView.getLayoutParams();
            // The text reuses the shadow's width in its margin, so both views start at the same x
            // position.
            textLayoutParams.setMargins(((screenWidth - screenMargin) / 2) - view.getPaddingLeft() - labelLayoutParams.width, textLayoutParams.topMargin, textLayoutParams.rightMargin, textLayoutParams.bottomMargin);
            previewLabelView.setLayoutParams(textLayoutParams);

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the parent fragment is a CircularLandingFragment; any other parent makes this
        // cast throw.
        ViewPager viewPager = ((CircularLandingFragment) getParentFragment()).getViewPager();
        scaleInactivePages(viewPager);
    }

    @Override
    public void onCircularImageViewClicked(View imageView) {
        // Each page image carries its pager index as an Integer tag. A tap on the page already
        // shown opens the circular, and a tap on any other page only scrolls the pager to it.
        if ((int) imageView.getTag() == ((CircularLandingFragment) getParentFragment()).getViewPager().getCurrentItem()){
            landingCallback.onCircularClicked(circular, ((CircularLandingFragment) getParentFragment()).getStoreId());
        } else {
            ((CircularLandingFragment) getParentFragment()).getViewPager().setCurrentItem((int) imageView.getTag());
        }
    }

    @Override
    protected String getImageUrl() {
        return circular != null ? circular.getImageUrl() : null;
    }

    private void scaleInactivePages(ViewPager viewPager) {
        if (viewPager != null) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View pageView = viewPager.getChildAt(i);
                ImageView circularPageImageView = pageView.findViewById(R.id.circulars_circularPage_imageView);
                // Pages whose image has no tag yet are skipped, and the current page is left as it
                // is, so a page scaled earlier is not restored here.
                if (circularPageImageView.getTag() != null && ((int) circularPageImageView.getTag() != viewPager.getCurrentItem())) {
                    pageView.setScaleX(0.85f);
                    pageView.setScaleY(0.85f);
                    pageView.setAlpha(0.5f);
                }
            }
        }
    }

    @Override
    protected void setRetryVisibility(int retryVisibility) {
        super.setRetryVisibility(retryVisibility);
        // getView is null before the view is created or after it is destroyed, so the label update
        // is skipped then while the base class still applies the retry visibility.
        if (SpecialsListManager.getInstance().isCircularCurrent(circular) && getView() != null) {
            TextView previewLabelView = getView().findViewById(R.id.circular_preview_label);
            ImageView labelShadowView = getView().findViewById(R.id.productRow_label_shadow);
            previewLabelView.setVisibility(retryVisibility);
            labelShadowView.setVisibility(retryVisibility);
        }
    }
}
