/*
 * Binds the refine bar views for any RefinableFragment subclass. The selected-filter layout is
 * required, so injection fails if it is missing. The content stub is optional and may be left
 * null. reset clears both references so the fragment does not keep views after its view is
 * destroyed.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class RefinableFragment$$ViewInjector<T extends RefinableFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_filter_layout_view, "field 'mRefineHorizontalScrollView'");
    target.mRefineHorizontalScrollView = finder.castView(view, R.id.selected_filter_layout_view, "field 'mRefineHorizontalScrollView'");
    view = finder.findOptionalView(source, R.id.refinable_fragment_content, null);
    target.mContentStub = finder.castView(view, R.id.refinable_fragment_content, "field 'mContentStub'");
  }

  @Override public void reset(T target) {
    target.mRefineHorizontalScrollView = null;
    target.mContentStub = null;
  }
}
