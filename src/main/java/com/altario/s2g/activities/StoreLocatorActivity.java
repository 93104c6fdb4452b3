/*
 * Runs the store locator screen inside the slide-menu shell. It hides the shared nav bar buttons,
 * shows a list/map/gas button row and hosts a StoreLocatorFragment in the stub container. The list
 * and map buttons work as a two-state toggle: each disables itself, enables the other and tells
 * the fragment which tab to show. Selecting a store makes it StoreManager's active store and
 * pushes a store information fragment, whose address callback pushes directions. Back stack depth
 * decides whether the nav toolbar view is shown, and onItemsRetrieved routes onward using whatever
 * target StoreManager holds.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.P2GSlideMainActivity;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.DirectionsFragment;
import com.altario.s2g.fragments.StoreInformationFragment;
import com.altario.s2g.fragments.StoreLocatorFragment;
import com.altario.s2g.fragments.StoreLocatorListingFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.FragmentUtil;

import java.util.HashMap;
import java.util.Map;

public class StoreLocatorActivity extends P2GSlideMainActivity implements StoreInformationFragment.StoreAddressButtonCallback, StoreLocatorListingFragment.OnStoreSelectedListener
{
    /**
     * ButterKnife.inject fills these fields in onCreate, and they stay null until then.
     */
    @InjectView(R.id.storeLocator_list_button)
    Button navBarStoreLocatorListButton;

    @InjectView(R.id.storeLocator_map_button)
    Button navBarStoreLocatorMapButton;
    
    @InjectView (R.id.store_locator_gas_station_button)
    ImageButton navBarStoreLocatorGasButton;
    
    @InjectView (R.id.nav_bar_store_locator_btn_layout)
	LinearLayout navBarStoreLocatorButtonsLayout;

    private StoreLocatorFragment storeLocatorFragment;
    
    /**
     * A blank message is not stored, but an empty extras bundle is still attached. onCreate shows
     * an alert only when the key is present.
     */
    public static Intent createIntent(Context context, String messageOnLoad)
    {
        Intent intent = new Intent(context, StoreLocatorActivity.class);

        Bundle b = new Bundle();
        if(!DataUtils.isBlank(messageOnLoad))
        	b.putString("BUNDLE_MESSAGE_ON_LOAD", messageOnLoad);
        
        intent.putExtras(b);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The inherited nav bar fields, toolbar and content layout used below are not set in this
        // class, so they must be in place by the time super.onCreate returns and before
        // ButterKnife looks up the ids.
        super.onCreate(savedInstanceState);

        //Bind the buttons
        ButterKnife.inject (this);

        //Disable the List button by default
        navBarStoreLocatorListButton.setEnabled(false);
        
        // When this app preference is set, both toggle buttons switch to alternate background
        // selectors. The preference defaults to false, which keeps the layout's own backgrounds.
        if (DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false))
        {
            navBarStoreLocatorListButton.setBackgroundResource(R.drawable.brandable_store_locator_nav_list_s2g_selector);
            navBarStoreLocatorMapButton.setBackgroundResource(R.drawable.brandable_store_locator_nav_map_s2g_selector);
        }
        
        //Hide the other nav bar buttons
        navBarSearchButton.setVisibility(View.GONE);
        navBarCartButton.setVisibility(View.GONE);
        navBarScanButton.setVisibility(View.GONE);
        navBarAddToListButton.setVisibility(View.GONE);
        navBarShoppingListButton.setVisibility(View.GONE);

        //Show the Map/List nav bar layout
        navBarStoreLocatorButtonsLayout.setVisibility(View.VISIBLE);

        // The gas button is made visible only when a gas URL is configured; otherwise it keeps its
        // layout visibility.
        if(ConfigurationManager.getInstance().isAppPropertySet("StoreLocatorGasUrl")) {
        	navBarStoreLocatorGasButton.setVisibility(View.VISIBLE);
        }

        //Hide the title bar
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        //find the restored store locator fragment, if any
        storeLocatorFragment = (StoreLocatorFragment) getSupportFragmentManager().findFragmentByTag(StoreLocatorFragment.class.getSimpleName());

        // The intent extras survive recreation, so this alert appears on every create of the
        // activity, not just the first launch.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("BUNDLE_MESSAGE_ON_LOAD")) {
            new AlertDialog.Builder(this)
            .setMessage(getIntent().getExtras().getString("BUNDLE_MESSAGE_ON_LOAD", ""))
            .setPositiveButton(R.string.alert_ok, null)
            .show();
        }

        //inflate the store locator fragment
        if (savedInstanceState == null)
        {
            // On a fresh start, the tag lookup above returned null, so a new fragment is created
            // and committed under its class simple name, the same tag used for that lookup. After
            // recreation, the restored fragment found by tag is kept.
            storeLocatorFragment = StoreLocatorFragment.newInstance();
            FragmentUtil.commitFragment(getSupportFragmentManager(), storeLocatorFragment, R.id.stub_fragment, storeLocatorFragment.getClass()
                .getSimpleName(), false, false);
        }

    }

    /**
     * Across both handlers, exactly one of the list and map buttons is disabled: the one for the
     * tab being shown. onCreate starts with only the list button disabled.
     */
    @OnClick (R.id.storeLocator_map_button)
    void onClickStoreLocatorMapButton()
    {
        //Enable list button and disable the map button on click
        navBarStoreLocatorListButton.setEnabled(true);
        navBarStoreLocatorMapButton.setEnabled(false);

        //show map tab
        storeLocatorFragment.showMapTab();
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
    	// Whenever the side drawer opens, the soft keyboard is hidden using the root content
    	// view's window.
    	DisplayUtils.hideKeyboard(findViewById(android.R.id.content), getApplicationContext());
    }
    
    @OnClick (R.id.storeLocator_list_button)
    public void onClickStoreLocatorListButton()
    {
        //Enable map button and disable the list button on click
        navBarStoreLocatorMapButton.setEnabled(true);
        navBarStoreLocatorListButton.setEnabled(false);

        //Show list tab
        storeLocatorFragment.showListTab();
    }

    @OnClick (R.id.store_locator_gas_station_button)
    public void onClickStoreLocatorGasButton()
    {
    	// With the web view flag set, the gas page opens in BrowserActivity, keyed by a serialized
    	// page enum. Otherwise the configured gas URL goes to ActivityUtil.viewUrl. Both paths
    	// then record analytics.
    	if(ConfigurationManager.getInstance().isAppFlagSet("StoreLocatorGasWebView")) {
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("browser.Page", BrowserEnum.STORE_LOCATOR_GAS_STATION);
        	ActivityUtil.launchActivityWithBundleTransitionFlag(StoreLocatorActivity.this, BrowserActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);            
        } else {
            ActivityUtil.viewUrl(this,
                    ConfigurationManager.getInstance().getAppProperty("StoreLocatorGasUrl"));
        }

    	//Analytics
    	trackGasIconSelection();
    }
    
    @Override 
    protected int getContentLayoutResId()
    {
        // The shell inflates this empty stub, and fragments are committed into its stub_fragment
        // container.
        return R.layout.common_empty_stub;
    }

    @Override
    public void onItemsRetrieved()
    {
        // Precedence is a stored target class first, then a pending task stack, then home. Each
        // stored value is cleared after use, so it fires only once.
        if(StoreManager.getInstance().getTargetClass() != null)
        {
            ActivityUtil.launchActivityWithTransitionFlag(this, StoreManager.getInstance().getTargetClass(), true, R.anim.slide_in_left, R.anim.slide_out_right, true);
            StoreManager.getInstance().setTargetClass(null);
        }
        //Otherwise, run the pending task stack if there is one
        else if (StoreManager.getInstance().getTaskStackBuilder() != null)
        {
            StoreManager.getInstance().getTaskStackBuilder().startActivities();

            StoreManager.getInstance().setTaskStackBuilder(null);
        }
        //Otherwise, get to home activity
        else
        {
            ActivityUtil.launchActivityWithTransitionFlag(this, HomeActivity.class, true, R.anim.slide_in_left, R.anim.slide_out_right, true);
        }
    }

    /**
     * Callback when a store is selected from the list
     * Creates a StoreInformationFragment instance using the selected Store, and commits the transaction to swap out fragments
     */
    @Override
    public void onStoreSelected(Store store)
    {
        // The store becomes StoreManager's active store before its details fragment is committed
        // and added to the back stack.
        StoreManager.getInstance().setActiveStore(store);

        FragmentUtil.commitFragment(getSupportFragmentManager(), StoreInformationFragment.newInstance(store), R.id.stub_fragment, StoreInformationFragment.class.getSimpleName(), true, true);
    }

    /**
     * callback from the store info fragment - get directions
     */
    @Override
    public void onStoreAddressClicked(Store store)
    {
        // Directions are also added to the back stack, so Back returns to the store details.
        FragmentUtil.commitFragment(getSupportFragmentManager(), DirectionsFragment.newInstance(store), R.id.stub_fragment, DirectionsFragment.class.getSimpleName(), true, true);
    }

    @Override
    public void onBackStackChanged()
    {
        super.onBackStackChanged();

        // Any pushed fragment removes the nav toolbar view, and an empty back stack adds it back.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            toolbar.removeView(navToolbarView);
        }
        else
        {
            toolbar.addView(navToolbarView);
        }
    }
    
    private void trackGasIconSelection() {
    	// The event has a fixed category and action. Its label is the selected store's id, and the
    	// label is left out when no store is selected.
    	Map<String, Object> analyticsValues = new HashMap<String, Object>();
		analyticsValues.put("KeyEventCategory", "Store Locator");
		analyticsValues.put("KeyEventAction", "Gas Pump Icon Selected");
    	
	    if (StoreManager.getInstance().getSelectedStore() != null) {
			analyticsValues.put("KeyEventLabel", StoreManager.getInstance().getSelectedStore().getStoreId());
	    }
	    
		Logger.getInstance().logAnalytics(analyticsValues);
		// A separate info log entry with a fixed event id is written alongside the analytics map.
		Logger.getInstance().logInfo(LoggerEventId.STORE_LOCATOR_GAS_ICON_SELECTED, null);
    }
}
