/*
 * Orders views by parsing each view's tag text as a decimal integer, so tags "2" and "10" sort
 * with 2 before 10.
 */
package com.altario.util.collections;

import android.view.View;

import java.util.Comparator;

/**
 * Compares two views by the numeric value of their tags.
 */
public class ViewComparator implements Comparator {

    @Override
    public int compare(Object view1, Object view2) {
        return compareViewTags((View)view1, (View)view2);
    }

    public int compareViewTags(View child1, View child2) {
        // A null tag or tag text that is not an int makes this throw, so every compared view needs
        // a numeric tag.
        int tag1 = Integer.parseInt(child1.getTag().toString());
        int tag2 = Integer.parseInt(child2.getTag().toString());

        return tag1 < tag2 ? -1 : (tag1 == tag2 ? 0 : 1);
    }

}
