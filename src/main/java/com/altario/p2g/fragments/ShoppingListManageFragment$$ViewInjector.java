/*
 * Butterknife injector for ShoppingListManageFragment, which ButterKnife.inject runs from that
 * fragment's onCreateView. inject looks up each of eight views by id in the inflated source, casts
 * the five buttons to Button, and assigns them to the fragment's package-private fields. reset
 * clears those fields again.
 */
package com.altario.p2g.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

public class ShoppingListManageFragment$$ViewInjector<T extends ShoppingListManageFragment>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T fragment, Object source)
  {
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, and castView reports the same description if the view is not a Button.
    fragment.clearAllItemsButton = ((Button)finder.castView(
            (View)finder.findRequiredView(source, R.id.shoppingList_deleteAllItems_button,
                    "field 'clearAllItemsButton'"), R.id.shoppingList_deleteAllItems_button,
            "field 'clearAllItemsButton'"));
    fragment.clearAllCheckedOffItemsButton = ((Button)finder.castView(
    		(View)finder.findRequiredView(source, R.id.shoppingList_deleteAllCheckedItems_button,
                    "field 'clearAllCheckedOffItemsButton'"), R.id.shoppingList_deleteAllCheckedItems_button,
            "field 'clearAllCheckedOffItemsButton'"));
    fragment.uncheckAllItemsButton = ((Button)finder.castView(
    		(View)finder.findRequiredView(source, R.id.shoppingList_uncheckAllItems_button,
                    "field 'uncheckAllItemsButton'"), R.id.shoppingList_uncheckAllItems_button,
            "field 'uncheckAllItemsButton'"));
    fragment.emailListButton = ((Button)finder.castView(
    		(View)finder.findRequiredView(source, R.id.shoppingList_emailList_button,
                    "field 'emailListButton'"), R.id.shoppingList_emailList_button,
            "field 'emailListButton'"));
    fragment.cancelButton = ((Button)finder.castView(
    		(View)finder.findRequiredView(source, R.id.shoppingList_cancel_button,
    				"field 'cancelButton'"), R.id.shoppingList_cancel_button,
    				"field 'cancelButton'"));
    // The three separators are assigned as plain View, with no cast.
    fragment.manageListEmailShoppingListSeparator = (View)finder.findRequiredView(source, R.id.separator_1,
    		"field 'manageListEmailShoppingListSeparator'");
    fragment.manageListClearItemsSeparator = (View)finder.findRequiredView(source, R.id.separator_2,
    		"field 'manageListClearItemsSeparator'");
    fragment.manageListClearCheckedOffItemsSeparator = (View)finder.findRequiredView(source, R.id.separator_3,
    		"field 'manageListClearCheckedOffItemsSeparator'");
  }

  @Override
  public void reset(T fragment)
  {
    // Nulls every field set by inject, so the fragment keeps no references to views from a
    // discarded layout.
    fragment.clearAllItemsButton = null;
    fragment.clearAllCheckedOffItemsButton = null;
    fragment.uncheckAllItemsButton = null;
    fragment.emailListButton = null;
    fragment.cancelButton = null;
    fragment.manageListEmailShoppingListSeparator = null;
    fragment.manageListClearItemsSeparator = null;
    fragment.manageListClearCheckedOffItemsSeparator = null;
  }
}
