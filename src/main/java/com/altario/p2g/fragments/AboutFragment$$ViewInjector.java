/*
 * Binds AboutFragment's views and click handlers for ButterKnife. inject looks up each view under
 * source and stores it in the matching field. For clickable views it attaches a listener that
 * calls the fragment's handler method. reset clears those fields again. ButterKnife.inject in
 * onCreateView leads to inject, and ButterKnife.reset in onDestroyView leads to reset, so the
 * fields are set between those two calls.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class AboutFragment$$ViewInjector<T extends AboutFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted description names the field and
    // method in that error. So a layout missing any of these ids fails here at inject rather than
    // later with a null field.
    view = finder.findRequiredView(source, R.id.about_retailerName_textView, "field 'mAappNameTextView'");
    target.mAappNameTextView = finder.castView(view, R.id.about_retailerName_textView, "field 'mAappNameTextView'");
    view = finder.findRequiredView(source, R.id.about_version_textView, "field 'mVersionTextView'");
    target.mVersionTextView = finder.castView(view, R.id.about_version_textView, "field 'mVersionTextView'");
    view = finder.findRequiredView(source, R.id.about_screen_mwg_website_button, "field 'mOpenMWGWebsiteButton' and method 'onOpenMWGWebsiteClicked'");
    target.mOpenMWGWebsiteButton = finder.castView(view, R.id.about_screen_mwg_website_button, "field 'mOpenMWGWebsiteButton'");
    // DebouncingOnClickListener drops clicks that follow another one too quickly, so a double tap
    // calls the fragment's handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onOpenMWGWebsiteClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.about_retailerPrivacy_button, "field 'mRetailerPrivacyPolicyButton' and method 'onRetailerPrivacyPolicyClicked'");
    target.mRetailerPrivacyPolicyButton = finder.castView(view, R.id.about_retailerPrivacy_button, "field 'mRetailerPrivacyPolicyButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRetailerPrivacyPolicyClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.about_mwgPrivacy_button, "field 'mPrivacyPolicyButton' and method 'onPrivacyPolicyClicked'");
    target.mPrivacyPolicyButton = finder.castView(view, R.id.about_mwgPrivacy_button, "field 'mPrivacyPolicyButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPrivacyPolicyClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.about_coupons_privacy_policy, "field 'mCouponsPrivacyPolicyButton' and method 'onCouponsPrivacyPolicyClicked'");
    target.mCouponsPrivacyPolicyButton = finder.castView(view, R.id.about_coupons_privacy_policy, "field 'mCouponsPrivacyPolicyButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCouponsPrivacyPolicyClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.about_changeLanguage_button, "field 'mLanguageButton' and method 'onLanguageButtonClicked'");
    target.mLanguageButton = finder.castView(view, R.id.about_changeLanguage_button, "field 'mLanguageButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLanguageButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.about_license_information_button, "field 'licenceInformationButton' and method 'onLicenseInformationButtonClicked'");
    target.licenceInformationButton = finder.castView(view, R.id.about_license_information_button, "field 'licenceInformationButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLicenseInformationButtonClicked();
        }
      });
    // The retailer website row is bound only for its click and has no field, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.about_retailerWebsite_relativeLayout, "method 'onOpenChainWebsiteClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onOpenChainWebsiteClicked();
        }
      });
  }

  /**
   * Nulls every field that inject set, so the fragment stops referring to the views of a destroyed
   * hierarchy; the click listeners attached in inject are left in place.
   */
  @Override public void reset(T target) {
    target.mAappNameTextView = null;
    target.mVersionTextView = null;
    target.mOpenMWGWebsiteButton = null;
    target.mRetailerPrivacyPolicyButton = null;
    target.mPrivacyPolicyButton = null;
    target.mCouponsPrivacyPolicyButton = null;
    target.mLanguageButton = null;
    target.licenceInformationButton = null;
  }
}
