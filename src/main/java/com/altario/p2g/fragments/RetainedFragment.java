/*
 * Keeps a map of arbitrary objects in a fragment with no view of its own that survives
 * configuration changes, so an activity can stash values under string keys and read them back
 * after it is recreated. Callers reach the instance under a fragment tag through
 * findOrAddRetained, then use put and get. hasRetained and getRetained only look the tag up and
 * never add a fragment.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment kept across configuration changes that holds objects by key.
 */
public class RetainedFragment extends Fragment {
    private Map<String, Object> objects = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retaining the instance keeps this object, and with it the map, alive when the hosting
        // activity is destroyed and recreated.
        setRetainInstance(true);
    }

    public static boolean hasRetained(final FragmentManager manager,
                                      final String tag) {
        final Fragment f = manager.findFragmentByTag(tag);
        // A null fragment also fails the instanceof test, so this is false both when the tag is
        // unused and when it belongs to another fragment type.
        return (f != null) && (f instanceof RetainedFragment);
    }

    public static RetainedFragment getRetained(final FragmentManager manager,
                                               final String tag) {
        final Fragment f = hasRetained(manager, tag) ? manager
                .findFragmentByTag(tag) : null;
        return f != null ? (RetainedFragment) f : null;
    }

    public static RetainedFragment findOrAddRetained(
            final FragmentManager manager, final String tag) {
        final RetainedFragment retained;
        if (hasRetained(manager, tag)) {
            retained = getRetained(manager, tag);
        } else {
            final FragmentTransaction trans = manager.beginTransaction();
            retained = new RetainedFragment();
            // The add is committed asynchronously, so a lookup by the same tag before the
            // transaction runs will not see this instance. Allowing state loss lets the add go
            // through even after the activity has saved its state.
            trans.add(retained, tag).commitAllowingStateLoss();
        }

        return retained;
    }

    public void put(final String key, final Object value) {
        objects.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final String key) {
        // A missing key returns null. The cast is unchecked, so a value of the wrong type fails
        // with ClassCastException only where the caller assigns the result.
        return (T) objects.get(key);
    }
}
