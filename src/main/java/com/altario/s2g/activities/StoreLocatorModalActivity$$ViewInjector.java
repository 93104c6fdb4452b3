package com.altario.s2g.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.altario.AcmeCircular.R;

/**
 * Binds the modal's list and map buttons and their click handlers. Lookup fails if either id is
 * missing from the source view.
 */
public class StoreLocatorModalActivity$$ViewInjector<T extends com.altario.s2g.activities.StoreLocatorModalActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {

        View listButtonView = finder.findRequiredView(source, R.id.storeLocator_list_button, "field 'mNavBarStoreLocatorListButton' and method 'onClickStoreLocatorListButton'");

        target.mNavBarStoreLocatorListButton = finder.castView(listButtonView, R.id.storeLocator_list_button, "field 'mNavBarStoreLocatorListButton'");

        listButtonView.setOnClickListener(new StoreLocatorModalActivity$$ViewInjector$1(this, target));

        View mapButtonView = finder.findRequiredView(source, R.id.storeLocator_map_button, "field 'mNavBarStoreLocatorMapButton' and method 'onClickStoreLocatorMapButton'");

        target.mNavBarStoreLocatorMapButton = finder.castView(mapButtonView, R.id.storeLocator_map_button, "field 'mNavBarStoreLocatorMapButton'");

        mapButtonView.setOnClickListener(new StoreLocatorModalActivity$$ViewInjector$2(this, target));
    }


    @Override
    public void reset(T target) {
        // Only the fields are cleared; the click listeners stay attached to the views.
        target.mNavBarStoreLocatorListButton = null;
        target.mNavBarStoreLocatorMapButton = null;
    }
}
