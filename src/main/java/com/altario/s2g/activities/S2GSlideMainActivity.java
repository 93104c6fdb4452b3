/*
 * Serves as the base activity for these sliding screens. Each resume registers receivers for cart
 * summary, cart update and data refresh, and refreshes the nav-bar cart subtotal. Each pause
 * unregisters those and the list and error receivers that subclasses create in onItemsRetrieved.
 * Subclasses supply the content layout and onItemsRetrieved. App events carrying ad keywords
 * become a product search that opens the product listing. Nav-bar clicks open search, cart or
 * scan. Alerts go through a single dialog that is never stacked.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Category;
import com.altario.common.activities.NavigationActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class S2GSlideMainActivity extends NavigationActivity {
    // Receiver stuff
    protected BroadcastReceiver cartReceiver;
    protected IntentFilter cartFilter;
    private IntentFilter cartEventFilter;
    /**
     * Set by subclasses in onItemsRetrieved and unregistered here in onPause.
     */
    protected BroadcastReceiver listReceiver;
    protected BroadcastReceiver errorReceiver;

    protected BroadcastReceiver dataReceiver;
    protected IntentFilter dataFilter;
    
    protected TextView placeholderText;

    // Global holder container
    public ArrayList<Object> productHolders;

    protected ListView listView;

    protected TextView subtotalText;

    /**
     * The single alert reused by showAlertDialog, so a second message does not stack a second
     * dialog.
     */
    private Dialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        productHolders = new ArrayList<Object>();
    }
    

    @Override
    public void onResume() {
        super.onResume();
        this.registerCartReceivers(); // Make sure our receivers are in place.  
        
        // The spinner on the cart button stays visible while a cart summary request is pending;
        // cartReceiver hides it when the update arrives.
        if(CartManager.getInstance().isSummaryPending()){
            this.navBarCartBtnProgress.setVisibility(View.VISIBLE);
        }
        else{
            this.navBarCartBtnProgress.setVisibility(View.GONE);
        }
        this.updateCartDisplay();

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterListReceivers();
        this.unregisterCartReceivers();
    }

    @Override
    public void onAppEvent(String event, String appData)
    {
        super.onAppEvent(event, appData);
        
        // Parses appData as key=value pairs joined by "&"; for example,
        // "k_key=eggs&ad_origin_key=home" gives two entries. Pairs without exactly one "=" are
        // skipped, and empty appData gives an empty map.
        String[] jsonObject = appData.split("&");
        Map<String, String> jsonHashTable = new HashMap<String, String>();
        for(String param: jsonObject) {
            String[] jsonPairs = param.split("=");
            if(jsonPairs.length == 2) {
                jsonHashTable.put(jsonPairs[0], jsonPairs[1]);
            }
        }
        
        // Ad handling runs only when a store is selected; otherwise the event does nothing more
        // here.
        if(StoreManager.getInstance().getSelectedStore() != null) {
        
            if(jsonHashTable.containsKey("k_key")) {
                String adKeywordList = jsonHashTable.get("k_key");
                
                StringBuilder eventInfo = new StringBuilder();
                eventInfo.append("<PseudoStoreId>").append(StoreManager.getInstance().getSelectedStore().getPseudoStoreId()).append("</PseudoStoreId>");        
                eventInfo.append("<AdOrigin>").append(jsonHashTable.get("ad_origin_key")).append("</AdOrigin>");              
                eventInfo.append("<Keywords>").append(adKeywordList).append("</Keywords>");
                
                Logger.getInstance().logInfo(LoggerEventId.MCOMM_PLP_LOAD, eventInfo.toString());
                
                // As in the other searches, the URL gets "&q=" when the service URL already has a
                // query string and "?q=" when it doesn't; no take parameter is added.
                StringBuilder searchUrl = new StringBuilder(DataUtils.getServiceUrl("products.search"));
    
                if(searchUrl.toString().contains("?"))
                {
                    searchUrl.append("&q=");
                    searchUrl.append(DataUtils.urlEncode(adKeywordList));
    
                } 
                else
                {
                    searchUrl.append("?q=");
                    searchUrl.append(DataUtils.urlEncode(adKeywordList));
                }
                Bundle extras = new Bundle();
                extras.putString("Url", searchUrl.toString());
                extras.putString("ActivityContent", "ProductsFromAdLanding");
                extras.putString("ad_origin_key", jsonHashTable.get("ad_origin_key"));
                
                ProductManager.getInstance().setSearchQuery(adKeywordList);            
                // A category named with the ad landing title labels the listing screen.
                Category cat = new Category();
                cat.setName(this.getResources().getString(R.string.mcNavigation_adLanding_title));
                CategoryManager.getInstance().setSelectedCategory(cat);
                
                ActivityUtil.launchActivityWithBundleTransition(S2GSlideMainActivity.this, ProductListing.class, false, extras,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
            else {
                // A store is selected but the event has no k_key, so the failure alert is shown.
                showGetAdProductsFailedAlert();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == this.navBarSearchButton) {
            ActivityUtil.launchActivityWithTransitionFlag(S2GSlideMainActivity.this, 
                    ProductSearch.class, false, 
                    R.anim.slide_in_right, 
                    R.anim.slide_out_left, true);
        }
        else if(v == this.navBarCartButton) {
            ActivityUtil.launchActivityWithTransitionFlag(S2GSlideMainActivity.this, Cart.class, false, 
                    R.anim.slide_in_right,
                    R.anim.slide_out_left, true);
        }
        else if(v.getId() == R.id.nav_bar_btn_scan ||v.getId() == R.id.slide_home_btn_scan){
            // Both the nav-bar and the slide-menu scan buttons start a scan with argument 0 and
            // log the same event.
            onScanRequested(0);
            logCategoryHeaderGAEvent("Scan (Mcomm)");
        }
        
    }

    private void registerCartReceivers() {
        if(cartReceiver == null){
            // Any cart broadcast refreshes the subtotal and hides the cart button spinner.
            cartReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateCartDisplay();
                    navBarCartBtnProgress.setVisibility(View.GONE);
                }
            };
        }
        if(cartFilter == null){
            cartFilter = new IntentFilter(BusinessConstants.CART_SUMMARY_UPDATED_ACTION);
        }
        if(cartEventFilter == null){
            cartEventFilter = new IntentFilter(BusinessConstants.CART_UPDATED_ACTION);
        }
        
        if(dataReceiver == null){
            dataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals(
                            BusinessConstants.DATA_REFRESH_ACTION)){
                        // A data refresh is handled as the app event SLIDEIT_DATA_REFRESH with
                        // empty data.
                        S2GSlideMainActivity.this.onAppEvent("SLIDEIT_DATA_REFRESH", "");
                    }
                }
            };
        }
        if(dataFilter == null){
            dataFilter = new IntentFilter(BusinessConstants.DATA_REFRESH_ACTION);
        }
        

        this.registerReceiver(cartReceiver, cartFilter);
        this.registerReceiver(dataReceiver, dataFilter);
        // cartReceiver is registered under two filters; the single unregister call in
        // unregisterCartReceivers removes both.
        this.registerReceiver(cartReceiver, cartEventFilter);
    }

    private void unregisterCartReceivers() {
        ActivityUtil.unregisterReceiver(this, cartReceiver);
        ActivityUtil.unregisterReceiver(this, dataReceiver);
    }

    private void updateCartDisplay() {
        if(CartManager.getInstance().getCart().getSummary() != null) {
            // Text size follows the subtotal length: for example, "$1,234.56" (9 characters) gets
            // the nine-character size. Lengths of 12 or more keep the current size.
            if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() <= 9) {
                navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
            }
            else if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 10) {
                navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
            }
            else if(CartManager.getInstance().getCart().getSummary().getSubtotal().length() == 11) {
                navBarCartText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
            }
            navBarCartText.setText(CartManager.getInstance().getCart().getSummary().getSubtotal());            
            // subtotalText is set only by screens that show a subtotal; on the others it stays
            // null and is skipped.
            if(subtotalText != null) {
                subtotalText.setText(getString(R.string.cartScreen_subtotal_text) + "  "
                        + CartManager.getInstance().getCart().getSummary().getSubtotal());
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    protected void releaseHolders() {
        // An unchecked cast: an entry of any other type throws ClassCastException during this
        // loop, while null entries are skipped.
        for(ProductListViewHolder holder : (ArrayList<ProductListViewHolder>) (ArrayList) productHolders) {
            if(holder != null) {
                holder.release();   
            }
        }
    }

    /**
     * Each holder refreshes its data, then its views, then its state, in that order.
     */
    protected void refreshHolders() {

        for(int i = 0; i < productHolders.size(); i++) {
            ProductListViewHolder holder = (ProductListViewHolder) productHolders.get(i);
            if(holder != null) {
                holder.refreshData();
                holder.refreshViews();
                holder.refreshState();
            }
        }
    }
    protected abstract void onItemsRetrieved();

    protected void unregisterListReceivers() {
        ActivityUtil.unregisterReceiver(this, this.listReceiver);
        ActivityUtil.unregisterReceiver(this, this.errorReceiver);
    }
    
    public ListView getListView() {
        return listView;
    }

    @Override
    protected void initViews() {
        // Preferences are read before the base class looks up its views.
        SharedPreferences appPrefs = DataUtils.getAppPreferences();
        super.initViews();
        // When the OnShop2Grow preference is true, the nav bar shows search, cart and scan and
        // hides the list buttons; otherwise the base setup stays as it is.
        if(appPrefs.getBoolean("OnShop2Grow", false)) {
            navBarShoppingListButton.setVisibility(View.GONE);
            navBarSearchButton.setVisibility(View.VISIBLE);
            navBarCartButton.setVisibility(View.VISIBLE);
            navBarScanButton.setVisibility(View.VISIBLE);
            navBarScanButton.setOnClickListener(this);
            navBarAddToListButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * A subclass must set placeholderText before calling this; show=true hides inView and shows
     * the placeholder, and false does the reverse.
     */
    public void showPlaceholder(View inView, boolean show){
        if(show){
            inView.setVisibility(View.GONE);
            placeholderText.setVisibility(View.VISIBLE);
        }
        else{
            inView.setVisibility(View.VISIBLE);
            placeholderText.setVisibility(View.GONE);
        }
    }
    @Override
    protected abstract int getContentLayoutResId();
    
    public void showMessage(String message) {
        showAlertDialog( message, null );
    }
    
    public void showAlertDialog( String message, DialogInterface.OnClickListener okListener ) {
        // The dialog is built with the given message and listener whenever it is not showing.
        // Calls made while it is showing do nothing.
        if(alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.alert_ok), okListener).create();
        }
        // If a call came while the earlier dialog was showing, that dialog stays up with its own
        // message.
        if(!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
