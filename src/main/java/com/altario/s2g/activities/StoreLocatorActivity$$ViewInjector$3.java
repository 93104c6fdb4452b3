package com.altario.s2g.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards a click on the gas button to onClickStoreLocatorGasButton. The debouncing base ignores
 * rapid repeat taps.
 */
class StoreLocatorActivity$$ViewInjector$3 extends DebouncingOnClickListener {

    final StoreLocatorActivity$$ViewInjector  outerInjector;
    final StoreLocatorActivity activity;

    StoreLocatorActivity$$ViewInjector$3(StoreLocatorActivity$$ViewInjector outerInjectorx, StoreLocatorActivity activityx) {
        super();
		outerInjector = outerInjectorx;
		activity = activityx;
    }

    @Override
    public void doClick(View view) {

		activity.onClickStoreLocatorGasButton();

    }
}
