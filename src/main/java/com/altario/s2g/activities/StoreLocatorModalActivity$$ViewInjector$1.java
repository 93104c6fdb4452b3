package com.altario.s2g.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards a click on the modal list button to onClickStoreLocatorListButton. The debouncing base
 * ignores rapid repeat taps.
 */
class StoreLocatorModalActivity$$ViewInjector$1 extends DebouncingOnClickListener {

    final StoreLocatorModalActivity$$ViewInjector  outerInjector;
    final StoreLocatorModalActivity activity;

    StoreLocatorModalActivity$$ViewInjector$1(StoreLocatorModalActivity$$ViewInjector outerInjectorx, StoreLocatorModalActivity activityx) {
        super();
		outerInjector = outerInjectorx;
		activity = activityx;
    }

    @Override
    public void doClick(View view) {

		activity.onClickStoreLocatorListButton();

    }
}
