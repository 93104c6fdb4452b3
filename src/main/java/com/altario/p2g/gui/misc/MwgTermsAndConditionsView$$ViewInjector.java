/*
 * Binds three TextView fields of MwgTermsAndConditionsView to views found in a layout, and clears
 * them again, under ButterKnife's Injector contract. inject looks up each id in the given source
 * through the Finder, which fails with the quoted field name when a view is missing; reset nulls
 * the same three fields.
 */
package com.altario.p2g.gui.misc;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class MwgTermsAndConditionsView$$ViewInjector<T extends com.altario.p2g.gui.misc.MwgTermsAndConditionsView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.hostedByMwgTextView = finder.castView((View) finder.findRequiredView(source, R.id.hosted_by_mwg, "field 'hostedByMwgTextView'"), R.id.hosted_by_mwg, "field 'hostedByMwgTextView'");
    target.policyTextView = finder.castView((View) finder.findRequiredView(source, R.id.register_mwgPolicy_button, "field 'policyTextView'"), R.id.register_mwgPolicy_button, "field 'policyTextView'");
    target.termsTextView = finder.castView((View) finder.findRequiredView(source, R.id.register_mwgTerms_button, "field 'termsTextView'"), R.id.register_mwgTerms_button, "field 'termsTextView'");
  }

  @Override public void reset(T target) {
    // After reset the target no longer holds references to the views it was bound to.
    target.hostedByMwgTextView = null;
    target.policyTextView = null;
    target.termsTextView = null;
  }
}
