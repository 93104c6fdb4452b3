/*
 * Binds the receipts list view and its empty-state text into a ReceiptsListFragment, after the
 * RefinableFragment bindings, and clears both on reset. Both are looked up as optional views, so a
 * layout without them leaves the fields null instead of failing injection.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class ReceiptsListFragment$$ViewInjector<T extends ReceiptsListFragment> extends RefinableFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // The parent bindings run first, so the inherited refine bar fields are set before these two.
    super.inject(finder, target, source);
    View view;
    view = finder.findOptionalView(source, R.id.receipts_list_view, null);
    target.receiptsListView = finder.castView(view, R.id.receipts_list_view, "field 'receiptsListView'");
    view = finder.findOptionalView(source, R.id.emptyElement, null);
    target.receiptsEmptyTextView = finder.castView(view, R.id.emptyElement, "field 'receiptsEmptyTextView'");
  }

  @Override public void reset(T target) {
    // Reset also runs in parent-first order.
    super.reset(target);
    target.receiptsListView = null;
    target.receiptsEmptyTextView = null;
  }
}
