/*
 * Holds the widgets of one product row and its position, so list code can reach them directly. Two
 * helpers change the add button's width and the enabled state of the quantity controls.
 */
package com.altario.p2g.gui.misc;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A ViewHolder used by all product lists
 *
 */
public class ProductListViewHolder {

    public ImageView thumbnail;
    public TextView nameText;
    public TextView brandText;
    public TextView sizeText;
    public TextView unitText;
    public TextView priceText;
    public TextView stockText;
    public Button quantityButton;
    public Button addButton;
    public ImageButton plusButton;
    public ImageButton minusButton;
    public ImageView badgeImage;
    public int rowPosition;
    public QuantityHandlerView quantityView;

    public void setAddButtonWidth(int yourint) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
        // The width is written only when it differs, which saves a setLayoutParams call and the
        // layout pass it requests. The cast requires addButton to sit inside a RelativeLayout.
        if (layoutParams.width != yourint) {
            layoutParams.width = yourint;
            addButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * addButton is left untouched here. Only the quantity, minus and plus buttons change.
     */
    public void setButtonsEnabled(final boolean enabled) {
        quantityButton.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
    }
}
