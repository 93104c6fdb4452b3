package com.altario.p2g.fragments;

import android.content.DialogInterface;

/**
 * The OK button of the load-error dialog calls the activity's onBackPressed, leaving the screen.
 */
class ShoppingListFragment$1 implements DialogInterface.OnClickListener {
	final ShoppingListFragment this$0;

	ShoppingListFragment$1(ShoppingListFragment fragment) {
		this.this$0 = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this$0.getActivity().onBackPressed();
	}
}
