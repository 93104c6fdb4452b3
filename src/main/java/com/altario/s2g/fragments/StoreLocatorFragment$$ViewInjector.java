/*
 * Binds the store locator fragment's views and listeners through a ButterKnife finder. Each view
 * is looked up, cast and stored in a field of the target, and the zip field and the location
 * button pass their events on to the target's handler methods. reset nulls the same four fields,
 * so the target does not keep views from a torn-down layout.
 */
package com.altario.s2g.fragments;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;
import com.altario.p2g.gui.misc.MovingBar;

public class StoreLocatorFragment$$ViewInjector<T extends StoreLocatorFragment> implements ButterKnife.Injector<T>
{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.storeLocator_enterZip_editText, "field 'searchEditText' and method 'onSearchFieldEditorAction'");
    target.searchEditText = finder.castView(view, R.id.storeLocator_enterZip_editText, "field 'searchEditText'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          // The handler's boolean is returned as is, so it decides whether the text view treats
          // the editor action as consumed.
          return target.onSearchFieldEditorAction(actionId, event);
        }
      });
    view = finder.findRequiredView(source, R.id.storeLocator_dragRadiusLayout_linearLayout, "field 'storeLocatorBar'");
    target.storeLocatorBar = finder.castView(view, R.id.storeLocator_dragRadiusLayout_linearLayout, "field 'storeLocatorBar'");
    // An optional lookup with no description: a layout without this seek bar leaves rangeSeekBar
    // null instead of failing the whole injection.
    view = finder.findOptionalView(source, R.id.storeLocator_changeRadius_seekBar, null);
    target.rangeSeekBar = finder.castView(view, R.id.storeLocator_changeRadius_seekBar, "field 'rangeSeekBar'");
    view = finder.findRequiredView(source, R.id.store_locator_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.store_locator_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.storeLocator_locationButton_imageView, "method 'onClickSearchStoresByCurrentLocation'");
    // ButterKnife's debouncing listener drops rapid repeat taps, so one burst of taps starts only
    // one location search.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onClickSearchStoresByCurrentLocation();
        }
      });
  }

  @Override public void reset(T target) {
    target.searchEditText = null;
    target.storeLocatorBar = null;
    target.rangeSeekBar = null;
    target.viewPager = null;
  }
}
