package com.altario.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.altario.AcmeCircular.R;

public class TintUtils
{
    /**
     * Wraps the drawable and tints it with the given color in SRC_IN mode
     */
    public static Drawable tint(final Drawable drawable, int tint)
    {
        final Drawable muted = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(muted, tint);
        // SRC_IN keeps the drawable's alpha shape and fills it with the tint colour. Callers must
        // use the returned drawable, not the one passed in.
        DrawableCompat.setTintMode(muted, PorterDuff.Mode.SRC_IN);
        return muted;
    }

    /**
     * Wraps the drawable and applies the given tint list and mode
     */
    public static Drawable tintWithStateList(final Drawable drawable, final ColorStateList stateList, PorterDuff.Mode mode)
    {
        final Drawable muted = DrawableCompat.wrap(drawable);
        // The wrapped drawable, not the argument, carries the tint list and mode.
        DrawableCompat.setTintList(muted, stateList);
        DrawableCompat.setTintMode(muted, mode);
        return muted;
    }

    public static boolean hasTint(Resources rs, int tint)
    {
        // tint is a colour resource id, and 0 means none. A colour equal to NO_TINT also counts as
        // no tint.
        return tint != 0 && rs.getColor(tint) != rs.getColor(R.color.NO_TINT);
    }
}
