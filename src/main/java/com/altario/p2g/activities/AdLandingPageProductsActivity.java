/*
 * Lists the products of one ad campaign, identified by the "acid_key" extra, and lets the user add
 * them or open their details. onCreate shows a progress dialog and calls loadProducts.
 * loadProducts registers a success receiver and a failure receiver, then asks
 * AdLandingPageProductsManager for the chosen store's products. Whichever broadcast arrives first
 * unregisters both receivers and either rebuilds the adapter or shows an alert. onResume logs a
 * page view and rebuilds the adapter from the manager's current products, while row callbacks
 * drive quantity changes, navigation to details and add logging.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.logging.EventMapUpdater;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.AdLandingPageProductsManager;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.gui.adapters.BaseProductListArrayAdapter;
import com.altario.p2g.gui.adapters.FeaturedProductArrayAdapter;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.Constants;
import com.altario.util.DataUtils;

import java.util.Map;

public class AdLandingPageProductsActivity extends P2GSlideMainActivity implements ProductRowDelegate {
    
    ListView listView;
    BaseProductListArrayAdapter adapter;
    BroadcastReceiver productsReceiver;
    private IntentFilter productsFilter;
    BroadcastReceiver failureReceiver;
    private IntentFilter failureFilter;
    private Button pendingButton;
    /**
     * The saved "StoreId" entry decides which store's ad products are loaded.
     */
    private final SharedPreferences preferences2 = DataUtils.getAppPreferences();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.adLanding_title_text));
        ImageView adImage = (ImageView) findViewById(R.id.ad_landing_page_ad_image);
        listView = (ListView) findViewById(R.id.ad_landing_page_list);
        // adapter is still null here; the list gets its real adapter in onResume or when the
        // success broadcast arrives.
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        
        adImage.setVisibility(View.GONE);
        ActivityUtil.showProgressDialog(AdLandingPageProductsActivity.this);
        // getExtras() is called directly, so the activity must be started with an extras bundle.
        String acid = getIntent().getExtras().getString("acid_key");
        if (acid != null) {
            loadProducts(acid);
        } else {
            ActivityUtil.dismissDialog(AdLandingPageProductsActivity.this);
            // With no campaign id there is nothing to load, so the dialog is closed and
            // HomeActivity is launched with slide animations.
            ActivityUtil.launchActivityWithTransitionFlag(AdLandingPageProductsActivity.this, HomeActivity.class, true, R.anim.slide_in_left, R.anim.slide_out_right, true);
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        String acid = getIntent().getExtras().getString("acid_key");
        String logEvent = "/planning/adlanding/{ad_campaign_id}";
        // For example, acid "123" logs the page view "/planning/adlanding/123".
        logEvent = logEvent.replace("{ad_campaign_id}", acid);
        Logger.getInstance().logPageView(logEvent);
        Logger.getInstance().logEventMap(new EventMapUpdater() {
            
            @Override
            public void updateEventMap(Map<String, String> eventMap) {
                eventMap.put(Constants.LoggerKey.ACTION, Constants.LoggerKey.ACTION_AD_LANDING_PRODUCT_LIST_VIEW);
            }
        });
        
        // new login after selecting a product
        if (SignInManager.getInstance().isSignedIn()) {
            // The flag is cleared first so the replay happens once per sign-in. The saved row
            // button is clicked again, repeating the add the user started before signing in.
            SignInManager.getInstance().setSignedIn(false);
            if (pendingButton != null) {
                pendingButton.performClick();
            }
        }

        // Rebuilt on each resume from the manager's cached products, so returning from another
        // screen shows the manager's current list.
        adapter = new FeaturedProductArrayAdapter(AdLandingPageProductsActivity.this, AdLandingPageProductsManager.getInstance().getProducts(), this);
        listView.setAdapter(adapter);
    }
            
    
    @Override
    public void onDestroy() {
        // Either receiver may already have been unregistered by its own onReceive, so both go
        // through the guarded helper.
        unregisterIfRegistered(productsReceiver);
        unregisterIfRegistered(failureReceiver);
        super.onDestroy();
    }
    
    private void unregisterIfRegistered(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets onDestroy always reach super.onDestroy.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered when a result arrived.
        }
    }
    
    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_ad_landing_page_products_screen;
    }
    
    private void loadProducts(String actId) { 
        // Receivers and filters are created once and reused, so every later load registers the
        // same objects.
        if (productsReceiver == null) {
            productsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context paramContext, Intent paramIntent) {
                    
                    // Both receivers are dropped on the first result, so only one outcome, success
                    // or failure, is handled per load.
                    ActivityUtil.unregisterReceiver(paramContext, productsReceiver);
                    ActivityUtil.unregisterReceiver(paramContext, failureReceiver);
                    
                    adapter = new FeaturedProductArrayAdapter(AdLandingPageProductsActivity.this, AdLandingPageProductsManager.getInstance().getProducts(), AdLandingPageProductsActivity.this);
                    listView.setAdapter(adapter);
                    
                    ActivityUtil.dismissDialog(AdLandingPageProductsActivity.this);
                }   
            };
        }
        
        if (productsFilter == null) {
            productsFilter = new IntentFilter(BusinessConstants.GET_AD_PRODUCTS_SUCCESS);
        }
        
        if (failureReceiver == null) {
            failureReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context paramContext, Intent paramIntent) {
                    // The failure path closes the dialog before the alert so the two do not
                    // overlap.
                    ActivityUtil.unregisterReceiver(paramContext, productsReceiver);
                    ActivityUtil.unregisterReceiver(paramContext, failureReceiver);
                    ActivityUtil.dismissDialog(AdLandingPageProductsActivity.this);
                    showGetAdProductsFailedAlert();
                }           
            };
        }

        if (failureFilter == null) {
            failureFilter = new IntentFilter(BusinessConstants.GET_AD_PRODUCTS_FAILED);
        }

        // Both receivers are registered before the load starts, so a result broadcast sent quickly
        // is not missed.
        this.registerReceiver(productsReceiver, productsFilter);
        this.registerReceiver(failureReceiver, failureFilter);
        ActivityUtil.showProgressDialog(AdLandingPageProductsActivity.this);
            
        String id;
        // The saved store id wins; an empty or missing "StoreId" falls back to the app's
        // DefaultStoreId property.
        if (!preferences2.getString("StoreId", "").isEmpty()) {
            id = preferences2.getString("StoreId", "");
        } else {
            id = ConfigurationManager.getInstance().getAppProperty("DefaultStoreId");
        }
        AdLandingPageProductsManager.getInstance().loadProducts(id, actId);
    }
    
    
    @Override
    public String getMessage() {
        return getResources().getString(R.string.signInAlert_shoppingListItem);
    }
    
    @Override
    public void onProductRowAction(final int productId, final String action, final ProductItem productItem) {
        
        // Details get the product id under ProductItem's canonical class name, the AD_LANDING_PAGE
        // origin, and this screen's campaign and origin extras, so they keep the ad context.
        Intent intent = new Intent(AdLandingPageProductsActivity.this, ProductDetailsActivity.class);
        intent.putExtra("Position", productId);
        intent.putExtra(ProductItem.class.getCanonicalName(), productItem.getProductId());
        intent.putExtra("ad_origin_key", getIntent().getExtras().getString("ad_origin_key"));
        intent.putExtra("acid_key", getIntent().getExtras().getString("acid_key"));
        intent.putExtra("fromScreen", ProductDetailsEnum.AD_LANDING_PAGE);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void showGetAdProductsFailedAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.message_getAdProductsFailed);
        alert.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
            }
        });
        alert.create().show(); 
    }


    @Override
    public void onRowImageButtonClicked(final ImageButton paramImageButton, final ProductListViewHolder paramViewHolder, String sr_no, final int position, final ProductItem item) {
        // Buttons are told apart by view id, and other image buttons are ignored; minus passes the
        // other-section label as the list section.
        if (paramImageButton.getId() == R.id.productRow_plus_button) {
            paramViewHolder.quantityView.getQuantityHandler().increaseQuantity(item, paramViewHolder, false, "");
        } else if (paramImageButton.getId() == R.id.productRow_minus_button) {
            paramViewHolder.quantityView.getQuantityHandler().decreaseQuantity(item, getResources().getString(R.string.shoppingList_otherSection), false, null, paramViewHolder, "");
        }
    }


    @Override
    public void onRowListScrolled(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
        
    }


    @Override
    public void onRowButtonClicked(Button paramButton, ProductListViewHolder paramViewHolder, String sr_no, final int position, final ProductItem item) {
        // Saved so that onResume can replay this click after a sign-in completes.
        pendingButton = paramButton;
        paramViewHolder.quantityView.getQuantityHandler().onAddClicked(item, item.getCategoryId(), paramViewHolder);
        
        String pseudoStoreId; 
        // The selected store's pseudo id is preferred, with DefaultPseudoStoreID from the retailer
        // config as fallback.
        if (StoreManager.getInstance().getSelectedStore() != null) {
            pseudoStoreId = StoreManager.getInstance().getSelectedStore().getPseudoStoreId();    
        } else {
            pseudoStoreId = ConfigurationManager.getInstance().getRetailerProperty("DefaultPseudoStoreID");
        }
        StringBuilder loggerparams = new StringBuilder();
        // Builds an XML fragment for the log body, for example
        // "<PseudoStoreId>7</PseudoStoreId><AdCampaignID>123</AdCampaignID>" followed by the
        // origin and product id.
        loggerparams.append("<PseudoStoreId>").append(pseudoStoreId).append("</PseudoStoreId>");
        loggerparams.append("<AdCampaignID>").append(getIntent().getExtras().get("acid_key")).append("</AdCampaignID>");
        loggerparams.append("<AdOrigin>").append(getIntent().getExtras().get("ad_origin_key")).append("</AdOrigin>");
        loggerparams.append("<ProductId>").append(item.getProductId()).append("</ProductId>");
        
        Logger.getInstance().logInfo(LoggerEventId.PLP_ADD, loggerparams.toString());
    }
}
