/*
 * Base screen for activities that share a toolbar of shortcut buttons and, unless a subclass turns
 * it off, a left navigation drawer that holds a menu fragment. onCreate sets the common layout,
 * inflates the subclass content into a ViewStub and then calls initViews. initViews must create
 * drawerToggle before onPostCreate and the drawer callbacks use it. The shopping-list shortcuts go
 * through checkShoppingListAvailability. Scan results are passed back to the menu fragments, which
 * are found by tag.
 */
package com.altario.common.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.p2g.activities.AddTextItemActivity;
import com.altario.p2g.activities.ProductScanActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.activities.callback.ScanNavigationCallback;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.PlanningMenuFragment;
import com.altario.p2g.fragments.RegisterFragment;
import com.altario.s2g.activities.ScanActivity;
import com.altario.s2g.fragments.ShoppingMenuFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.FragmentUtil;
import com.altario.util.TintUtils;

import java.util.Timer;

public abstract class NavigationActivity extends BaseActivity implements DrawerLayout.DrawerListener,
        View.OnClickListener, ScanNavigationCallback {

    /**
     * Request codes for the camera scan. onActivityResult sends SCAN_PRODUCTS_SKU results to the
     * fragment tagged ShoppingMenuFragment and SCAN_FSN results to the one tagged
     * RegisterFragment.
     */
    public static final int SCAN_PRODUCTS_SKU = 0;
    public static final int SCAN_FSN = 1;

    protected View navToolbarView;
    protected Toolbar toolbar;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    protected ImageButton navBarSearchButton, navBarScanButton, navBarAddToListButton, navBarShoppingListButton;
    protected RelativeLayout navBarCartButton;
    public RelativeLayout navBarCartBtnProgress;
    protected TextView navBarCartText;

    /**
     * Nothing in this class assigns it. It is only cancelled, through DataUtils.cancelTimer, on
     * pause, on any toolbar click and on any touch of the drawer.
     */
    protected Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_main_layout);
        // inflate content
        if (getContentLayoutResId() != 0) {
            ViewStub stub = (ViewStub) this.findViewById(R.id.stub);
            stub.setLayoutResource(getContentLayoutResId());
            stub.inflate();
        }
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment frag = null;
        // launchScanActivity starts the scan from the activity, so the result arrives here and
        // must be routed to the fragment that asked. Any other request code leaves frag null, and
        // nothing is forwarded. A fragment is found only if it was added with its simple class
        // name as its tag: initViews does this for ShoppingMenuFragment but commits
        // PlanningMenuFragment with no tag.
        switch (requestCode) {
            case SCAN_PRODUCTS_SKU:
                frag = getSupportFragmentManager().findFragmentByTag(ShoppingMenuFragment.class.getSimpleName());
                break;
            case SCAN_FSN:
                frag = getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getSimpleName());
                break;
        }

        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract int getContentLayoutResId();

    @Override
    protected void onPause() {
        DataUtils.cancelTimer(timer);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Closes the drawer so that it is shut when the activity is next shown. closeDrawer
        // repeats the open check, so this outer test only skips the call.
        if (isDrawerOpen()) {
            closeDrawer();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Every click cancels the timer. This includes the search, cart and scan buttons, which
        // this method then takes no further action on.
        DataUtils.cancelTimer(timer);

        if (v == navBarShoppingListButton) {
            logCategoryHeaderGAEvent("Shopping List");
            checkShoppingListAvailability(ShoppingListActivity.class);
        } else if (v == navBarAddToListButton) {
            logCategoryHeaderGAEvent("Add UDF Item");
            checkShoppingListAvailability(AddTextItemActivity.class);
        }
    }

    @Override
    public void onDrawerOpened(View arg0) {
        refreshPlanningMenu();
        drawerToggle.onDrawerOpened(arg0);
        logCategoryHeaderGAEvent("Menu");
    }

    @Override
    public void onDrawerSlide(View arg0, float arg1) {
        drawerToggle.onDrawerSlide(arg0, arg1);
    }

    @Override
    public void onDrawerClosed(View arg0) {
        drawerToggle.onDrawerClosed(arg0);
    }

    @Override
    public void onDrawerStateChanged(int arg0) {
        drawerToggle.onDrawerStateChanged(arg0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onScanRequested(int requestCode) {
        // Only the two request codes above open ScanActivity for a result. Any other value, for
        // example 2, opens ProductScanActivity without waiting for a result.
        if (requestCode == SCAN_FSN || requestCode == SCAN_PRODUCTS_SKU) {
            launchScanActivity(requestCode);
        } else {
            launchProductScan();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toolbar icon to the drawer's restored open or closed state. drawerToggle
        // must already exist here; initViews creates it during onCreate when the drawer is
        // enabled.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public void toggleDrawer() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    public void closeDrawer() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    public void checkShoppingListAvailability(Class targetClass) {
        // There are four cases, depending on whether a store is selected and whether a user email
        // exists. Neither: both managers record targetClass, and the sign-in alert is shown with
        // the no-store text and a final true. Email but no store: only StoreManager records it,
        // and the select-store alert is shown. Store but no email: only SignInManager records it,
        // and the alert uses the with-store text and false. Both: the target is launched at once.
        if (StoreManager.getInstance().getSelectedStore() == null
                && !SignInManager.getInstance().hasUserEmail()) {    // if no selected store
            // and no logged in user, offer each option
            StoreManager.getInstance().setTargetClass(targetClass);
            SignInManager.getInstance().setTargetClass(targetClass);

            showSignInMessageAlert(false, getString(R.string.signInAlert_shoppingList_noStore), true);
        } else if (StoreManager.getInstance().getSelectedStore() == null) {    // no store, but
            // logged in user
            // springboard to store selection
            StoreManager.getInstance().setTargetClass(targetClass);
            showPleaseSelectStoreAlert();
        } else if (!SignInManager.getInstance().hasUserEmail()) {  // if logged out user, springboard to sign in menu
            SignInManager.getInstance().setTargetClass(targetClass);
            showSignInMessageAlert(false, getString(R.string.signInAlert_shoppingList_withStore), false);
        } else    // else show shopping list
        {
            launchActivityFromDrawer(targetClass);
        }
    }

    public void launchActivityFromDrawer(Class targetClass) {
        // If the target is this same activity class, nothing new is started and the drawer is only
        // closed. Picking the current screen from the menu therefore does not stack another copy.
        if (getClass() != targetClass) {
            ActivityUtil.launchActivityWithTransitionFlag(this, targetClass, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
        } else if (isDrawerOpen()) {
            closeDrawer();
        }
    }

    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Inflated with the toolbar as parent so that its layout params apply. attachToRoot is
        // false, which is why the view is added by hand on the next line.
        navToolbarView = getLayoutInflater().inflate(R.layout.navigation_toolbar, toolbar, false);
        toolbar.addView(navToolbarView);

        setSupportActionBar(toolbar);

        if (isDrawerEnabled()) {
            // When isDrawerEnabled returns false, this block is skipped and drawer and
            // drawerToggle stay null.
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerListener(this);

            // Returning false leaves the touch unconsumed, so the drawer still handles it after
            // the timer is cancelled.
            drawer.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DataUtils.cancelTimer(timer);
                    return false;
                }
            });

            // The OnShop2Grow preference picks the menu and counts as false when absent. Only
            // ShoppingMenuFragment is given a tag, which onActivityResult needs to find it.
            if(!DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false)) {
                FragmentUtil.commitFragment(getSupportFragmentManager(), new PlanningMenuFragment(), R.id.menu_container, null, false, false);
            }else{
                FragmentUtil.commitFragment(getSupportFragmentManager(), new ShoppingMenuFragment(), R.id.menu_container, ShoppingMenuFragment.class.getSimpleName(), false, false);
            }
            drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                    com.altario.scan.R.string.app_name, com.altario.scan.R.string.app_name);
        }


        navBarShoppingListButton = (ImageButton) findViewById(R.id.nav_bar_btn_shopping_list);
        navBarShoppingListButton.setOnClickListener(this);
        navBarShoppingListButton.setColorFilter(getResources().getColor(R.color.branded_toolbar_icon));

        navBarSearchButton = (ImageButton) findViewById(R.id.nav_bar_btn_search);
        navBarSearchButton.setOnClickListener(this);
        navBarSearchButton.setColorFilter(getResources().getColor(R.color.white), Mode.SRC_IN);

        navBarCartButton = (RelativeLayout) findViewById(R.id.nav_bar_btn_shopping_cart);
        navBarCartButton.setOnClickListener(this);

        navBarCartText = (TextView) findViewById(R.id.nav_bar_shopping_cart_text);
        navBarCartBtnProgress = (RelativeLayout) findViewById(R.id.nav_bar_btn_shopping_cart_progress_layout);
        ImageView navBarShoppingCartButton = (ImageView) findViewById(R.id.nav_bar_shopping_cart_icon);
        navBarShoppingCartButton.setColorFilter(getResources().getColor(R.color.white), Mode.SRC_IN);

        navBarScanButton = (ImageButton) findViewById(R.id.nav_bar_btn_scan);
        navBarScanButton.setColorFilter(getResources().getColor(R.color.white), Mode.SRC_IN);
        // The scan button gets a click listener only when this configuration flag is set.
        // Otherwise tapping it does nothing.
        if (ConfigurationManager.getInstance().isAppFlagSet("FeatureScanToListEnabled")) {
            navBarScanButton.setOnClickListener(this);
        }

        navBarAddToListButton = (ImageButton) findViewById(R.id.nav_bar_btn_add_to_list);
        navBarAddToListButton.setImageDrawable(TintUtils.tint(navBarAddToListButton.getDrawable(), getResources().getColor(R.color.branded_toolbar_icon)));
        navBarAddToListButton.setOnClickListener(this);

        // Shop2Grow mode uses the tertiary brand color and hides the shopping-list and add-to-list
        // buttons, so their click paths cannot be reached.
        if (super.isOnShop2Grow()) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.branded_color_tertiary));

            navBarShoppingListButton.setVisibility(View.GONE);
            navBarAddToListButton.setVisibility(View.GONE);
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.branded_color_primary));
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected boolean isDrawerEnabled() {
        return true;
    }

    protected boolean isDrawerOpen() {
        return drawer.isDrawerOpen(Gravity.LEFT);
    }

    private void launchScanActivity(int requestCode) {
        // On a device without a camera, the request is dropped and no result ever reaches
        // onActivityResult.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent scanIntent = new Intent(this, ScanActivity.class);
            startActivityForResult(scanIntent, requestCode);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    private void launchProductScan() {
        // Clears any target class that checkShoppingListAvailability left on StoreManager before
        // the product scan opens.
        StoreManager.getInstance().setTargetClass(null);
        ActivityUtil.launchActivityWithTransitionFlag(this, ProductScanActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);


    }
}
