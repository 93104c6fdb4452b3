/*
 * A pane stacked over the shopping list that offers email, delete-all, delete-checked, uncheck-all
 * and cancel buttons. Each tap goes to the matching public method of ShoppingListFragment and then
 * pops the back stack, which closes the pane. The actions that change items are hidden when the
 * manager's second facet is selected.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.p2g.business.ShoppingListManager;

public class ShoppingListManageFragment extends Fragment implements View.OnClickListener {

	@InjectView(R.id.separator_1)
	View manageListEmailShoppingListSeparator;
	@InjectView(R.id.separator_2)
	View manageListClearItemsSeparator;
	@InjectView(R.id.separator_3)
	View manageListClearCheckedOffItemsSeparator;

	@InjectView(R.id.shoppingList_deleteAllItems_button)
	Button clearAllItemsButton;
	@InjectView(R.id.shoppingList_deleteAllCheckedItems_button)
	Button clearAllCheckedOffItemsButton;
	@InjectView(R.id.shoppingList_uncheckAllItems_button)
	Button uncheckAllItemsButton;
	@InjectView(R.id.shoppingList_emailList_button)
	Button emailListButton;
	@InjectView(R.id.shoppingList_cancel_button)
	Button cancelButton;

	public static ShoppingListManageFragment newInstance() {
		return new ShoppingListManageFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the view
		View rootView = inflater.inflate(R.layout.p2g_manage_list_screen, container, false);
		// Binds the annotated fields through the generated injector; they must be set before the
		// listeners below are attached.
		ButterKnife.inject(this, rootView);

		// Reads the facet at index 1 without a size check, so the manager's facet list needs at
		// least two entries.
		if(ShoppingListManager.getInstance().getFacets() != null &&
				((Facet) ShoppingListManager.getInstance().getFacets().get(1)).isSelected())
			hideActionButtons();

		emailListButton.setOnClickListener(this);
		clearAllItemsButton.setOnClickListener(this);
		clearAllCheckedOffItemsButton.setOnClickListener(this);
		uncheckAllItemsButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(final View view) {
		// The list fragment is found by its class simple name as tag, so the activity must have
		// added it under that tag.
		ShoppingListFragment fragment = (ShoppingListFragment) this.getActivity().getSupportFragmentManager()
				.findFragmentByTag(ShoppingListFragment.class.getSimpleName());

		if(view.getId() == emailListButton.getId())
			fragment.emailList();
		else if(view.getId() == R.id.sl_manage_list_button)
			fragment.openManageList();
		else if(view.getId() == clearAllItemsButton.getId())
			fragment.deleteAllItems();
		else if(view.getId() == clearAllCheckedOffItemsButton.getId())
			fragment.deleteCheckedItems();
		else if(view.getId() == uncheckAllItemsButton.getId())
			fragment.updateRefineState();

		// Runs after every branch, including cancel, so any tap closes the pane that
		// showManageFragment put on the back stack.
		this.getActivity().getSupportFragmentManager().popBackStack();
	}

	private void hideActionButtons() {
		// Only the email and cancel buttons stay visible, along with the separators not listed
		// here.
		clearAllItemsButton.setVisibility(View.GONE);
		clearAllCheckedOffItemsButton.setVisibility(View.GONE);
		uncheckAllItemsButton.setVisibility(View.GONE);
		manageListEmailShoppingListSeparator.setVisibility(View.GONE);
		manageListClearItemsSeparator.setVisibility(View.GONE);
		manageListClearCheckedOffItemsSeparator.setVisibility(View.GONE);
	}
}
