/*
 * Builds and commits one fragment transaction that either replaces or adds a fragment in a
 * container, optionally recording it on the back stack.
 */
package com.altario.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class FragmentUtil {

    public static void commitFragment(FragmentManager fm, Fragment fragment, int addToContainer,
                                      String fragmentTag, boolean shouldBeReplaced, boolean shouldBeBackStacked) {
        FragmentTransaction ft = fm.beginTransaction();
        // Replace removes the fragments already in the container and gets the open transition; add
        // stacks the fragment on top with no transition.
        if (shouldBeReplaced) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(addToContainer, fragment, fragmentTag);
        } else {
            ft.add(addToContainer, fragment, fragmentTag);
        }
        if (shouldBeBackStacked) {
            // The tag doubles as the back-stack entry name.
            ft.addToBackStack(fragmentTag);
        }
        ft.commit();
    }
}
