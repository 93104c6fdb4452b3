package com.altario.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * Row of the minus, quantity and plus buttons of a product, as the layouts lay them out. It owns
 * the ProductQuantityHandler that changes the product's quantity in the shopping list.
 */
public class QuantityHandlerView extends LinearLayout {

    private static final int ADD_ANIMATION_MS = 150;

    private ProductQuantityHandler quantityHandler;

    public QuantityHandlerView(Context context) {
        super(context);
        quantityHandler = new ProductQuantityHandler(context);
    }

    public QuantityHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        quantityHandler = new ProductQuantityHandler(context);
    }

    public ProductQuantityHandler getQuantityHandler() {
        return quantityHandler;
    }

    /**
     * Briefly grows the buttons and shrinks them back, to show that the product was added.
     */
    public void animateAddToCart() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ADD_ANIMATION_MS);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        startAnimation(animation);
    }
}
