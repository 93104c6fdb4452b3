/*
 * Each frame sets the view's layout-param width and height linearly between the values read at
 * construction and the targets, then requests a layout so the new size takes effect.
 */
package com.altario.s2g.gui.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and height from their current values to the given ones.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int startWidth;
    private final int startHeight;
    private final int targetWidth;
    private final int targetHeight;

    public ResizeAnimation(View view, int targetWidth, int targetHeight) {
        this.view = view;
        // Start values are the sizes the layout params request at construction time, not the
        // measured size on screen.
        this.startWidth = view.getLayoutParams().width;
        this.startHeight = view.getLayoutParams().height;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // E.g. start 100, target 300 at time 0.25 gives 150; the int cast drops any fraction.
        view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
