/*
 * Binds StoreLocatorActivity's four annotated views and wires click handling for its list, map and
 * gas buttons. inject looks up each view by id in the source, casts it into the matching target
 * field and, for each of the three buttons, installs a debouncing listener that calls the
 * activity's handler. reset nulls the same four fields. The text passed with each lookup names the
 * field, and the method where there is one, that needs that view.
 */
package com.altario.s2g.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class StoreLocatorActivity$$ViewInjector<T extends com.altario.s2g.activities.StoreLocatorActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {

        // findRequiredView fails instead of returning null when the id is missing, so all four
        // target fields are non-null once inject returns.
        View listButtonView = finder.findRequiredView(source, R.id.storeLocator_list_button, "field 'navBarStoreLocatorListButton' and method 'onClickStoreLocatorListButton'");

        target.navBarStoreLocatorListButton = finder.castView(listButtonView, R.id.storeLocator_list_button, "field 'navBarStoreLocatorListButton'");

        // The listener stores the target activity, not the view, so the click reaches the instance
        // that was injected. DebouncingOnClickListener collapses rapid repeated clicks into one.
        listButtonView.setOnClickListener(new ListButtonClickListener(this, target));

        View mapButtonView = finder.findRequiredView(source, R.id.storeLocator_map_button, "field 'navBarStoreLocatorMapButton' and method 'onClickStoreLocatorMapButton'");

        target.navBarStoreLocatorMapButton = finder.castView(mapButtonView, R.id.storeLocator_map_button, "field 'navBarStoreLocatorMapButton'");

        mapButtonView.setOnClickListener(new MapButtonClickListener(this, target));

        // The gas button is bound and wired like the others even though the activity may leave it
        // hidden; binding does not depend on visibility.
        View gasButtonView = finder.findRequiredView(source, R.id.store_locator_gas_station_button, "field 'navBarStoreLocatorGasButton' and method 'onClickStoreLocatorGasButton'");

        target.navBarStoreLocatorGasButton = finder.castView(gasButtonView, R.id.store_locator_gas_station_button, "field 'navBarStoreLocatorGasButton'");

        gasButtonView.setOnClickListener(new GasButtonClickListener(this, target));

        // The button row container gets a field only, with no click listener.
        View layoutView = finder.findRequiredView(source, R.id.nav_bar_store_locator_btn_layout, "field 'navBarStoreLocatorButtonsLayout'");

        target.navBarStoreLocatorButtonsLayout = finder.castView(layoutView, R.id.nav_bar_store_locator_btn_layout, "field 'navBarStoreLocatorButtonsLayout'");
    }


    @Override
    public void reset(T target) {
        // Only the fields are cleared; the click listeners set in inject stay attached to the
        // views.
        target.navBarStoreLocatorListButton = null;
        target.navBarStoreLocatorMapButton = null;
        target.navBarStoreLocatorGasButton = null;
        target.navBarStoreLocatorButtonsLayout = null;
    }

    /**
     * Each listener class keeps both the injector and the activity, but only the activity is used,
     * to forward doClick to the matching handler.
     */
    private static final class ListButtonClickListener extends DebouncingOnClickListener {

        final StoreLocatorActivity$$ViewInjector outerInjector;
        final StoreLocatorActivity activity;

        ListButtonClickListener(StoreLocatorActivity$$ViewInjector outerInjector, StoreLocatorActivity activity) {
            super();
            this.outerInjector = outerInjector;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {

            activity.onClickStoreLocatorListButton();

        }
    }

    private static final class MapButtonClickListener extends DebouncingOnClickListener {

        final StoreLocatorActivity$$ViewInjector outerInjector;
        final StoreLocatorActivity activity;

        MapButtonClickListener(StoreLocatorActivity$$ViewInjector outerInjector, StoreLocatorActivity activity) {
            super();
            this.outerInjector = outerInjector;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {

            activity.onClickStoreLocatorMapButton();

        }
    }

    private static final class GasButtonClickListener extends DebouncingOnClickListener {

        final StoreLocatorActivity$$ViewInjector outerInjector;
        final StoreLocatorActivity activity;

        GasButtonClickListener(StoreLocatorActivity$$ViewInjector outerInjector, StoreLocatorActivity activity) {
            super();
            this.outerInjector = outerInjector;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {

            activity.onClickStoreLocatorGasButton();

        }
    }
}
