/*
 * Binds the registration fragment's injected view fields to views looked up by id in the inflated
 * layout, and routes clicks on the single-sign-on info button to the fragment. inject must run
 * after the layout is inflated, because every lookup is required and fails if the id is missing;
 * reset clears the same seven fields.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class RegisterFragment$$ViewInjector<T extends RegisterFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.registration_email_campaign_layout, "field 'mEmailCampaignsLayout'");
    target.mEmailCampaignsLayout = finder.castView(view, R.id.registration_email_campaign_layout, "field 'mEmailCampaignsLayout'");
    view = finder.findRequiredView(source, R.id.registration_email_campaigns_header, "field 'mEmailHeaderTextView'");
    target.mEmailHeaderTextView = finder.castView(view, R.id.registration_email_campaigns_header, "field 'mEmailHeaderTextView'");
    view = finder.findRequiredView(source, R.id.register_submitRegister_button, "field 'mSubmitButton'");
    target.mSubmitButton = finder.castView(view, R.id.register_submitRegister_button, "field 'mSubmitButton'");
    // The delimiter views are only shown or hidden, so they are stored as plain View without a
    // cast.
    view = finder.findRequiredView(source, R.id.delimiter2, "field 'mDelimiter2'");
    target.mDelimiter2 = view;
    view = finder.findRequiredView(source, R.id.delimiter3, "field 'mDelimiter3'");
    target.mDelimiter3 = view;
    view = finder.findRequiredView(source, R.id.registration_sso_layout, "field 'mSSOLayout'");
    target.mSSOLayout = finder.castView(view, R.id.registration_sso_layout, "field 'mSSOLayout'");
    view = finder.findRequiredView(source, R.id.delimiter_sso, "field 'mSsoDelimiter'");
    target.mSsoDelimiter = view;
    view = finder.findRequiredView(source, R.id.registration_sso_more_info_button, "method 'onClickInfoButton'");
    // The debouncing listener drops rapid repeat taps, so a double tap opens the info dialog only
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onClickInfoButton();
        }
      });
  }

  /**
   * Only the fields are nulled; the click listener stays on the button, which is discarded
   * together with the layout.
   */
  @Override public void reset(T target) {
    target.mEmailCampaignsLayout = null;
    target.mEmailHeaderTextView = null;
    target.mSubmitButton = null;
    target.mDelimiter2 = null;
    target.mDelimiter3 = null;
    target.mSSOLayout = null;
    target.mSsoDelimiter = null;
  }
}
