/*
 * Hosts the shopping list fragment under a titled screen and shows a manage-list button whose
 * clicks go to this activity's onClick; other code can reach the button through
 * getManageListButton.
 */
package com.altario.p2g.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.p2g.fragments.ShoppingListFragment;
import com.altario.util.AppRatingConstants;
import com.altario.util.FragmentUtil;

/**
 * Activity that houses the fragment for the shopping lists.
 *
 */

public class ShoppingListActivity extends P2GSlideMainActivity {
    private ImageButton manageListButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setupViews();

		ratingScreen = AppRatingConstants.AppRatingEnumScreens.RATING_ON_SHOPPING_LIST;

		// The fragment is committed only on a fresh start, because after recreation the fragment
		// manager restores the fragment it already had.
		if (savedInstanceState == null) {
            FragmentUtil.commitFragment(getSupportFragmentManager(),
                    createShoppingListFragment(), R.id.shopping_list_main_container,
					ShoppingListFragment.class.getSimpleName(), false, false);
		}
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.activity_shopping_list_refactor;
	}

    private void setupViews() {
        ((TextView)findViewById(R.id.title_bar_title_text)).setText(getString(R.string.shoppingList_title_text));
        manageListButton = (ImageButton) findViewById(R.id.sl_manage_list_button);
        manageListButton.setVisibility(View.VISIBLE);
        manageListButton.setOnClickListener(this);
    }

    public ImageButton getManageListButton() {
        return manageListButton;
    }
    /**
     * Protected so that a subclass can supply a different shopping list fragment.
     */
    protected ShoppingListFragment createShoppingListFragment() {
		return ShoppingListFragment.newInstance();
	}

}// end class
