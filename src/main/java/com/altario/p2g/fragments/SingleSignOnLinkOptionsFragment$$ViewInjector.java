/*
 * Binds the views and listeners of SingleSignOnLinkOptionsFragment to its inflated layout. inject
 * looks up each view by id in source, stores four of them in the target's fields and wires three
 * click or check listeners to target methods; reset clears the four fields. Each findRequiredView
 * call fails if the id is missing, and the quoted text names the field or method in that failure.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class SingleSignOnLinkOptionsFragment$$ViewInjector<T extends com.altario.p2g.fragments.SingleSignOnLinkOptionsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sso_link_options_profile_picture, "field 'profilePicture'");
    target.profilePicture = finder.castView(view, R.id.sso_link_options_profile_picture, "field 'profilePicture'");
    view = finder.findRequiredView(source, R.id.sso_link_options_welcome_text, "field 'welcomeTextView'");
    target.welcomeTextView = finder.castView(view, R.id.sso_link_options_welcome_text, "field 'welcomeTextView'");
    view = finder.findRequiredView(source, R.id.sso_link_accountPrompt_radiogroup, "field 'selectionRadioGroup'");
    target.selectionRadioGroup = finder.castView(view, R.id.sso_link_accountPrompt_radiogroup, "field 'selectionRadioGroup'");
    view = finder.findRequiredView(source, R.id.sso_link_options_continue_button, "field 'continueButton' and method 'onClickContinue'");
    target.continueButton = finder.castView(view, R.id.sso_link_options_continue_button, "field 'continueButton'");
    // The debouncing listener ignores a click that comes too soon after one it has already
    // accepted, so a rapid double tap reaches onClickContinue once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onClickContinue();
        }
      });
    // Both radio buttons share onSelectOption and fire on both check and uncheck, so moving the
    // choice from yes to no calls it twice; the target reads the group's state rather than
    // isChecked.
    view = finder.findRequiredView(source, R.id.sso_link_options_radioGroup_yes, "method 'onSelectOption'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton button, 
          boolean isChecked
        ) {
          target.onSelectOption();
        }
      });
    view = finder.findRequiredView(source, R.id.sso_link_options_radioGroup_no, "method 'onSelectOption'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton button, 
          boolean isChecked
        ) {
          target.onSelectOption();
        }
      });
  }

  /**
   * Only the view fields are cleared; the listeners set in inject stay attached to the views.
   */
  @Override public void reset(T target) {
    target.profilePicture = null;
    target.welcomeTextView = null;
    target.selectionRadioGroup = null;
    target.continueButton = null;
  }
}
