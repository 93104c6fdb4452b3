/*
 * Copies the fifteen views that MyMixxHeaderFragment marks with @InjectView out of an inflated
 * layout into the fragment's fields, and clears them again. It is reached through
 * ButterKnife.inject(this, v) in the fragment's onCreateView, which calls inject; reset does the
 * reverse and leaves each of those fields null. Every lookup is required, so the layout passed as
 * source must contain all fifteen ids.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

/**
 * The type bound lets inject write the fragment's fields directly, which works because both
 * classes share this package and the fields have package access.
 */
public class MyMixxHeaderFragment$$ViewInjector<T extends MyMixxHeaderFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each pair of lines finds a view by id, then casts it
    // to the field's declared type (TextView, LinearLayout, RelativeLayout or ProgressBar).
    View view;
    // findRequiredView throws an exception naming the quoted field when the id is absent from
    // source, so a layout missing any of these ids fails at creation instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.myMixx_view_program_details_text, "field 'viewProgramDetails'");
    // castView repeats the same id and description so that a type mismatch, such as a TextView id
    // bound to a LinearLayout field, is reported against the right field.
    target.viewProgramDetails = finder.castView(view, R.id.myMixx_view_program_details_text, "field 'viewProgramDetails'");
    view = finder.findRequiredView(source, R.id.summary_rewards_gas_text, "field 'summaryRewardsGasText'");
    target.summaryRewardsGasText = finder.castView(view, R.id.summary_rewards_gas_text, "field 'summaryRewardsGasText'");
    view = finder.findRequiredView(source, R.id.rewards_total_points_textView, "field 'rewardsTotalPoints'");
    target.rewardsTotalPoints = finder.castView(view, R.id.rewards_total_points_textView, "field 'rewardsTotalPoints'");
    view = finder.findRequiredView(source, R.id.rewards_total_points_label_textView, "field 'rewardsTotalPointsLabel'");
    target.rewardsTotalPointsLabel = finder.castView(view, R.id.rewards_total_points_label_textView, "field 'rewardsTotalPointsLabel'");
    view = finder.findRequiredView(source, R.id.rewards_available_textView, "field 'rewardsAvailable'");
    target.rewardsAvailable = finder.castView(view, R.id.rewards_available_textView, "field 'rewardsAvailable'");
    view = finder.findRequiredView(source, R.id.rewards_available_label_textView, "field 'rewardsAvailableLabel'");
    target.rewardsAvailableLabel = finder.castView(view, R.id.rewards_available_label_textView, "field 'rewardsAvailableLabel'");
    view = finder.findRequiredView(source, R.id.rewards_expiring_this_month_textView, "field 'rewardsExpiringThisMonth'");
    target.rewardsExpiringThisMonth = finder.castView(view, R.id.rewards_expiring_this_month_textView, "field 'rewardsExpiringThisMonth'");
    view = finder.findRequiredView(source, R.id.rewards_expiring_this_month_label_textView, "field 'rewardsExpiringThisMonthLabel'");
    target.rewardsExpiringThisMonthLabel = finder.castView(view, R.id.rewards_expiring_this_month_label_textView, "field 'rewardsExpiringThisMonthLabel'");
    view = finder.findRequiredView(source, R.id.myMixx_rewards_summary_text, "field 'rewardsSummaryInfoTextView'");
    target.rewardsSummaryInfoTextView = finder.castView(view, R.id.myMixx_rewards_summary_text, "field 'rewardsSummaryInfoTextView'");
    // From here the ids name container layouts and a spinner rather than text views; the fragment
    // shows or hides them instead of setting text.
    view = finder.findRequiredView(source, R.id.rewards_not_available_layout, "field 'rewardsNotAvailable'");
    target.rewardsNotAvailable = finder.castView(view, R.id.rewards_not_available_layout, "field 'rewardsNotAvailable'");
    view = finder.findRequiredView(source, R.id.rewards_points_layout, "field 'rewardsPointsLayout'");
    target.rewardsPointsLayout = finder.castView(view, R.id.rewards_points_layout, "field 'rewardsPointsLayout'");
    view = finder.findRequiredView(source, R.id.summary_rewards_gas_layout, "field 'summaryRewardsGasLayout'");
    target.summaryRewardsGasLayout = finder.castView(view, R.id.summary_rewards_gas_layout, "field 'summaryRewardsGasLayout'");
    view = finder.findRequiredView(source, R.id.view_program_details_layout, "field 'viewProgramDetailsLayout'");
    target.viewProgramDetailsLayout = finder.castView(view, R.id.view_program_details_layout, "field 'viewProgramDetailsLayout'");
    view = finder.findRequiredView(source, R.id.my_summary_rewards_layout, "field 'mySummaryRewardsLayout'");
    target.mySummaryRewardsLayout = finder.castView(view, R.id.my_summary_rewards_layout, "field 'mySummaryRewardsLayout'");
    view = finder.findRequiredView(source, R.id.rewards_loading_spinner, "field 'rewardsLoadingSpinner'");
    // The spinner is the last field bound; the fragment hides it once either a fuel reward or an
    // unavailability signal arrives.
    target.rewardsLoadingSpinner = finder.castView(view, R.id.rewards_loading_spinner, "field 'rewardsLoadingSpinner'");
  }

  @Override
  public void reset(T target) {
    // Drops each view reference bound by inject, in the same order; code that reads these fields
    // after reset meets null.
    target.viewProgramDetails = null;
    target.summaryRewardsGasText = null;
    target.rewardsTotalPoints = null;
    target.rewardsTotalPointsLabel = null;
    target.rewardsAvailable = null;
    target.rewardsAvailableLabel = null;
    target.rewardsExpiringThisMonth = null;
    target.rewardsExpiringThisMonthLabel = null;
    target.rewardsSummaryInfoTextView = null;
    target.rewardsNotAvailable = null;
    target.rewardsPointsLayout = null;
    target.summaryRewardsGasLayout = null;
    target.viewProgramDetailsLayout = null;
    target.mySummaryRewardsLayout = null;
    target.rewardsLoadingSpinner = null;
  }
}
