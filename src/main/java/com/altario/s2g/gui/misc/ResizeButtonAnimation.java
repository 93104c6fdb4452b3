package com.altario.s2g.gui.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a button's layout width from its current width to the given one: 0 folds the add
 * button away to show the quantity, the full width brings it back.
 */
public class ResizeButtonAnimation extends Animation {

    private final View view;
    private final int targetWidth;
    private int startWidth;

    public ResizeButtonAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The start is the width the button shows now, also when its layout asks for wrap_content.
        startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
