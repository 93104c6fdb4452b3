package com.altario.s2g.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Store;
import com.altario.common.activities.ModalActivity;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.DirectionsFragment;
import com.altario.s2g.fragments.StoreInformationFragment;
import com.altario.s2g.fragments.StoreLocatorFragment;
import com.altario.s2g.fragments.StoreLocatorListingFragment;
import com.altario.util.FragmentUtil;

/**
 * Modal variant that builds its own nav bar inside navBarContainer. It returns RESULT_OK once
 * items are retrieved and RESULT_CANCELED on Back.
 */
public class StoreLocatorModalActivity extends ModalActivity implements StoreInformationFragment.StoreAddressButtonCallback, StoreLocatorListingFragment.OnStoreSelectedListener
{

    @InjectView(R.id.storeLocator_list_button)
    Button mNavBarStoreLocatorListButton;

    @InjectView(R.id.storeLocator_map_button)
    Button mNavBarStoreLocatorMapButton;

    private View navBarView;

    private StoreLocatorFragment storeLocatorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //inflate the custom navbar view
        navBarView = getLayoutInflater().inflate(R.layout.navigation_toolbar, navBarContainer, false);
        //hide the buttons we don't want
        navBarView.findViewById(R.id.nav_bar_btn_shopping_list).setVisibility(View.GONE);
        navBarView.findViewById(R.id.nav_bar_btn_add_to_list).setVisibility(View.GONE);
        //show the buttons we do want
        navBarView.findViewById(R.id.nav_bar_store_locator_btn_layout).setVisibility(View.VISIBLE);
        //add custom navbar view to toolbar
        navBarContainer.addView(navBarView);
        //inject the store locator buttons
        ButterKnife.inject(this, navBarView);

        //Disable the List button by default
        mNavBarStoreLocatorListButton.setEnabled(false);

        //inflate the store locator fragment
        if (savedInstanceState == null)
        {
            storeLocatorFragment = StoreLocatorFragment.newInstance();
            // Only a fresh start commits the fragment, so recreation does not add a duplicate.
            FragmentUtil.commitFragment(getSupportFragmentManager(), storeLocatorFragment, R.id.fragment_container, storeLocatorFragment.getClass().getSimpleName(), false, false);
        }
        else
        {
            storeLocatorFragment = (StoreLocatorFragment) getSupportFragmentManager().findFragmentByTag(StoreLocatorFragment.class.getSimpleName());
        }
    }

    /**
     * The current tab's button is disabled, which keeps the map and list buttons mutually
     * exclusive.
     */
    @OnClick (R.id.storeLocator_map_button)
    void onClickStoreLocatorMapButton()
    {
        //Enable list button and disable the map button on click
        mNavBarStoreLocatorListButton.setEnabled(true);
        mNavBarStoreLocatorMapButton.setEnabled(false);

        //show map tab
        storeLocatorFragment.showMapTab();
    }

    @OnClick (R.id.storeLocator_list_button)
    void onClickStoreLocatorListButton()
    {
        //Enable map button and disable the list button on click
        mNavBarStoreLocatorMapButton.setEnabled(true);
        mNavBarStoreLocatorListButton.setEnabled(false);

        //Show list tab
        storeLocatorFragment.showListTab();
    }

    @Override
    public void onItemsRetrieved()
    {
        // Unlike the full-screen activity, this only reports success to the caller and closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Callback when a store is selected from the list
     * Creates a StoreInformationFragment instance using the selected Store, and commits the transaction to swap out fragments
     */
    @Override
    public void onStoreSelected(Store store)
    {
        StoreManager.getInstance().setActiveStore(store);
        FragmentUtil.commitFragment(getSupportFragmentManager(), StoreInformationFragment.newInstance(store), R.id.fragment_container, StoreInformationFragment.class.getSimpleName(), true, true);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Marks the result canceled on every Back press, including one that only pops a fragment.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * callback from the store info fragment - get directions
     */
    @Override
    public void onStoreAddressClicked(Store store)
    {
        FragmentUtil.commitFragment(getSupportFragmentManager(), DirectionsFragment.newInstance(store), R.id.fragment_container, DirectionsFragment.class.getSimpleName(), true, true);
    }

    @Override
    public void onBackStackChanged()
    {
        super.onBackStackChanged();

        // The custom nav bar is shown only when the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            navBarContainer.removeView(navBarView);
        }
        else
        {
            navBarContainer.addView(navBarView);
        }
    }
}
