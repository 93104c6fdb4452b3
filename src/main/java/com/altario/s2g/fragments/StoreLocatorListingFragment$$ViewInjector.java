/*
 * ButterKnife binder for StoreLocatorListingFragment: inject looks up the store list view in the
 * source and assigns it to the fragment, and reset clears that reference.
 */
package com.altario.s2g.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class StoreLocatorListingFragment$$ViewInjector<T extends StoreLocatorListingFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no store_locator_list view, instead of leaving
    // the field null.
    view = finder.findRequiredView(source, R.id.store_locator_list, "field 'storeListingListView'");
    target.storeListingListView = (ListView) finder.castView(view, R.id.store_locator_list, "field 'storeListingListView'");
  }

  /**
   * Clearing the field keeps the fragment from holding the list view after its view is destroyed.
   */
  @Override public void reset(T target) {
    target.storeListingListView = null;
  }
}
