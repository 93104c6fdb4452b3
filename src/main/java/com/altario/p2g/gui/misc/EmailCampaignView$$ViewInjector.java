/*
 * Binds an EmailCampaignView's checkbox and details button by finding their view ids in the given
 * source and casting each to its field's type. reset clears both fields again.
 */
package com.altario.p2g.gui.misc;

import android.view.View;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class EmailCampaignView$$ViewInjector<T extends EmailCampaignView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.registration_email_campaign_checkbox, "field 'campaignCheckBox'");
    target.campaignCheckBox = finder.castView(view, R.id.registration_email_campaign_checkbox, "field 'campaignCheckBox'");
    view = finder.findRequiredView(source, R.id.registration_email_campaign_details_button, "field 'campaignDetailsButton'");
    target.campaignDetailsButton = finder.castView(view, R.id.registration_email_campaign_details_button, "field 'campaignDetailsButton'");
  }

  /**
   * Nulling both fields drops the target's references to the bound views, so a later inject starts
   * from empty fields.
   */
  @Override public void reset(T target) {
    target.campaignCheckBox = null;
    target.campaignDetailsButton = null;
  }
}
