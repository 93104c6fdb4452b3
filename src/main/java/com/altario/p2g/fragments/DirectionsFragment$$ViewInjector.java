/*
 * Binds DirectionsFragment's map view and its two buttons from the source view by id, and routes
 * each button's click to the fragment's handler. Each lookup fails when its view is missing,
 * naming the field in the error. Clicks go through a debouncing listener, which ignores rapid
 * repeat clicks. reset clears the three fields.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class DirectionsFragment$$ViewInjector<T extends DirectionsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapview, "field 'mMapView'");
    target.mMapView = view;
    view = finder.findRequiredView(source, R.id.map_screen_store_phone, "field 'mCallStoreButton' and method 'onCallStoreButtonClicked'");
    // castView casts the found view to the field's Button type and reports the field name if it is
    // not one.
    target.mCallStoreButton = finder.castView(view, R.id.map_screen_store_phone, "field 'mCallStoreButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCallStoreButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.storeLocator_direction_button, "field 'mDirectionsButton' and method 'onDirectionsButtonClicked'");
    target.mDirectionsButton = finder.castView(view, R.id.storeLocator_direction_button, "field 'mDirectionsButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDirectionsButtonClicked();
        }
      });
  }

  /**
   * Clears the bound fields so the fragment no longer holds its old views.
   */
  @Override public void reset(T target) {
    target.mMapView = null;
    target.mCallStoreButton = null;
    target.mDirectionsButton = null;
  }
}
