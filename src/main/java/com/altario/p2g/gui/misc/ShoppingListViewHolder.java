package com.altario.p2g.gui.misc;

import android.widget.ToggleButton;

/**
 * Base of the shopping list rows' holders: every row has the toggle that checks its item off,
 * which the list disables while the item moves between sections.
 */
public class ShoppingListViewHolder {

    public ToggleButton checkButton;
}
