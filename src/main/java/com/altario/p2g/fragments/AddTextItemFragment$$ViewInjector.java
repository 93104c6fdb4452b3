/*
 * Connects the add-text-item fragment's views to its fields and handlers. inject looks up four
 * views by id in the source, stores three of them in the target's public fields, and attaches
 * listeners that call back into the target. reset nulls those same three fields so the fragment
 * stops holding views after its view is torn down. Every lookup here is required, so a layout
 * missing any of the four ids fails inside inject.
 */
package com.altario.p2g.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class AddTextItemFragment$$ViewInjector<T extends com.altario.p2g.fragments.AddTextItemFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The spinner view is both stored and given a click handler; the debouncing listener drops a
    // click that follows too closely on an earlier one.
    view = finder.findRequiredView(source, R.id.add_free_text_item_spinner, "method 'onClickAddFreeItemFromSpinner'");
    target.mSpinnerButton = finder.castView(view, R.id.add_free_text_item_spinner, "field 'mSpinnerButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickAddFreeItemFromSpinner();
        }
      });
    view = finder.findRequiredView(source, R.id.add_free_text_item_name_field, "field 'mItemNameEditText' and method 'onEditorActionAddItem'");
    // The cast to TextView below relies on this view being a text field; the editor listener
    // returns the fragment handler's result unchanged, so that value decides whether the action
    // counts as consumed.
    target.mItemNameEditText = finder.castView(view, R.id.add_free_text_item_name_field, "field 'mItemNameEditText'");
    ((android.widget.TextView)view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          android.widget.TextView p0,
          int p1,
          android.view.KeyEvent p2
        ) {
          return target.onEditorActionAddItem(p0, p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.add_free_text_item_speak, "field 'mSpeakItemNameButton' and method 'onClickSpeakFreeTextItemName'");
    target.mSpeakItemNameButton = finder.castView(view, R.id.add_free_text_item_speak, "field 'mSpeakItemNameButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickSpeakFreeTextItemName();
        }
      });
    // The add button only gets a listener and is never stored in a field, so reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.add_free_text_item_addButton, "method 'onClickAddToList'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickAddToList(p0);
        }
      });
  }

  @Override public void reset(final T target) {
    target.mSpinnerButton = null;
    target.mItemNameEditText = null;
    target.mSpeakItemNameButton = null;
  }
}
