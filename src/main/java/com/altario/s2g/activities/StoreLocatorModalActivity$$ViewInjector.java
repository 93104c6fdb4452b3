/*
 * Binds StoreLocatorModalActivity's list and map buttons and forwards their clicks to its
 * handlers. inject resolves each required view by id in the given source, stores it in the
 * matching field and sets a debouncing listener on it. reset nulls both fields. The activity
 * passes its inflated nav bar view as the source, so the ids are looked up there rather than in
 * the content view.
 */
package com.altario.s2g.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altario.AcmeCircular.R;

public class StoreLocatorModalActivity$$ViewInjector<T extends com.altario.s2g.activities.StoreLocatorModalActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {

        // findRequiredView fails when the id is absent from the source, so both fields are set
        // once inject returns.
        View listButtonView = finder.findRequiredView(source, R.id.storeLocator_list_button, "field 'mNavBarStoreLocatorListButton' and method 'onClickStoreLocatorListButton'");

        target.mNavBarStoreLocatorListButton = finder.castView(listButtonView, R.id.storeLocator_list_button, "field 'mNavBarStoreLocatorListButton'");

        listButtonView.setOnClickListener(new ListButtonClickListener(this, target));

        View mapButtonView = finder.findRequiredView(source, R.id.storeLocator_map_button, "field 'mNavBarStoreLocatorMapButton' and method 'onClickStoreLocatorMapButton'");

        target.mNavBarStoreLocatorMapButton = finder.castView(mapButtonView, R.id.storeLocator_map_button, "field 'mNavBarStoreLocatorMapButton'");

        mapButtonView.setOnClickListener(new MapButtonClickListener(this, target));
    }


    @Override
    public void reset(T target) {
        // Only the fields are cleared; the listeners stay attached to the views.
        target.mNavBarStoreLocatorListButton = null;
        target.mNavBarStoreLocatorMapButton = null;
    }

    /**
     * The activity reference is the injected target, and doClick never reads the stored injector.
     */
    private static final class ListButtonClickListener extends DebouncingOnClickListener {

        final StoreLocatorModalActivity$$ViewInjector outerInjector;
        final StoreLocatorModalActivity activity;

        ListButtonClickListener(StoreLocatorModalActivity$$ViewInjector outerInjector, StoreLocatorModalActivity activity) {
            super();
            this.outerInjector = outerInjector;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {

            activity.onClickStoreLocatorListButton();

        }
    }

    /**
     * Built the same way as the list listener, but it calls the map handler.
     */
    private static final class MapButtonClickListener extends DebouncingOnClickListener {

        final StoreLocatorModalActivity$$ViewInjector outerInjector;
        final StoreLocatorModalActivity activity;

        MapButtonClickListener(StoreLocatorModalActivity$$ViewInjector outerInjector, StoreLocatorModalActivity activity) {
            super();
            this.outerInjector = outerInjector;
            this.activity = activity;
        }

        @Override
        public void doClick(View view) {

            activity.onClickStoreLocatorMapButton();

        }
    }
}
