/*
 * Binds four views from an inflated layout to a CircularPageViewBaseFragment and wires two click
 * handlers. inject looks up each required view by id and casts it to its field's type, and the
 * description strings name the field or method in the error ButterKnife raises when a view is
 * missing. Clicks on the page image go to onCircularImageViewClicked with the clicked view, and
 * clicks on the retry button go to onRetryButtonClicked. reset nulls all four fields.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class CircularPageViewBaseFragment$$ViewInjector<T extends com.altario.p2g.fragments.CircularPageViewBaseFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circulars_circularPage_imageView, "field 'circularPageImageView' and method 'onCircularImageViewClicked'");
    target.circularPageImageView = finder.castView(view, R.id.circulars_circularPage_imageView, "field 'circularPageImageView'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a double tap runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onCircularImageViewClicked(
            clicked
          );
        }
      });
    view = finder.findRequiredView(source, R.id.circular_image_retry_button, "field 'retryButton' and method 'onRetryButtonClicked'");
    target.retryButton = finder.castView(view, R.id.circular_image_retry_button, "field 'retryButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onRetryButtonClicked();
        }
      });
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.circular_page_view_spinner, "field 'progressBar'"), R.id.circular_page_view_spinner, "field 'progressBar'");
    target.retryTextView = finder.castView(finder.findRequiredView(source, R.id.circular_image_error_textView, "field 'retryTextView'"), R.id.circular_image_error_textView, "field 'retryTextView'");
  }

  /**
   * Called when the view is torn down so the fragment holds no references to the destroyed views.
   */
  @Override public void reset(T target) {
    target.circularPageImageView = null;
    target.retryButton = null;
    target.progressBar = null;
    target.retryTextView = null;
  }
}
