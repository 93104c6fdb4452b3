/*
 * Runs the product search screen: typing schedules suggestion fetches, and choosing a suggestion
 * or submitting from the keyboard starts a product search. Results arrive as broadcasts that
 * onItemsRetrieved registers on each resume and the base class unregisters on pause. Suggestions
 * live in the list that ProductManager exposes through getSuggestions. Each handler clears and
 * refills that list and then calls notifyDataSetChanged on the adapter. When the field is empty,
 * the list falls back to one "Can't find it?" row that opens the user-defined item screen. A
 * search shows a progress dialog, which is then closed by onProductsRetrieved, which opens details
 * or a listing, or by handleSearchError.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.logging.Capabilities;
import com.altario.logging.EventMapParamKeys;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventMapHandler;
import com.altario.logging.S2GSourceEventValues;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.gui.adapters.SuggestionListAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both the click listener for the suggestion list and the editor-action listener for the
 * search field.
 */
public class ProductSearch extends S2GSlideMainActivity implements
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * The search field whose current text feeds suggestion requests, typed searches and the
     * listing URL built in onProductsRetrieved.
     */
    EditText searchText = null;
    /**
     * Holds at most one pending suggestion task. A cancelled Timer can't schedule again, so each
     * keystroke replaces it with a new one.
     */
    Timer suggestTimer = new Timer();
    SuggestionListAdapter adapter;

    private IntentFilter productListFilter;
    private IntentFilter errorFilter;
    private IntentFilter suggestionFilter;
    /**
     * The full URL of the latest search, including take=10. It is empty until the first search,
     * and it is reused for the details screen and for the retry button in handleSearchError.
     */
    String lastSearchUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search button is hidden because this screen is already the search screen.
        this.navBarSearchButton.setVisibility(View.GONE);
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        searchText = (EditText) findViewById(R.id.product_search_text);
        searchText.setVisibility(View.VISIBLE);
        searchText.setOnEditorActionListener(this);
        // Places the cursor after any text already in the field.
        searchText.setSelection(searchText.getText().length());
        searchText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable arg0){
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after){
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count){
                // Cancels the fetch scheduled by the previous keystroke, so only a pause of 200 ms
                // after the last change sends a request.
                suggestTimer.cancel();
                suggestTimer.purge();
                if(searchText.length() > 0){
                    suggestTimer = new Timer();
                    // This local copy lets the task cancel the timer that ran it, even after a
                    // later keystroke has replaced suggestTimer, which ends that timer's thread.
                    final Timer timer = suggestTimer;
                    suggestTimer.schedule(new TimerTask() {

                        @Override
                        public void run(){
                            // The URL gets "&q=" when the service URL already has a query string
                            // and "?q=" when it doesn't; for example, "milk" on a base URL with no
                            // "?" gives base + "?q=milk&take=10".
                            StringBuilder searchUrl = new StringBuilder(
                                    DataUtils.getServiceUrl("products.suggest"));

                            if(searchUrl.toString().contains("?"))
                            {
                                searchUrl.append("&q=");
                                // The text is read when the task fires, not when the key was
                                // pressed, so the request uses the latest input.
                                searchUrl.append(DataUtils.urlEncode(searchText.getText().toString()));
                                searchUrl.append("&take=");

                            } 
                            else
                            {
                                searchUrl.append("?q=");
                                searchUrl.append(DataUtils.urlEncode(searchText.getText().toString()));
                                searchUrl.append("&take=");
                            }
                            // Caps the suggestion request at 10 results.
                            searchUrl.append(10);
                            // Results come back as a SUGGESTIONS_RETRIEVED_ACTION broadcast, which
                            // onSuggestionsRetrieved handles.
                            ProductManager.getInstance().fetchSuggestions(
                                    new Object[] { searchUrl.toString() });
                            timer.cancel();
                            timer.purge();
                        }
                    }, 200);
                }
                else{
                    // When the field is emptied, no request is sent and the list resets to the
                    // single fallback row at once.
                    ProductManager.getInstance().getSuggestions().clear();
                    ProductManager.getInstance().getSuggestions().add("<u>Can't find it?</u>");
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ListView productListLV = (ListView) findViewById(R.id.product_search_suggestion_list);
        // Starts each screen with a new suggestion list that holds only the fallback row.
        ProductManager.getInstance().setSuggestions(new ArrayList<String>());
        ProductManager.getInstance().getSuggestions().add("<u>Can't find it?</u>");
        // The adapter is built over the list returned by getSuggestions; later handlers change
        // that list and then notify this adapter.
        adapter = new SuggestionListAdapter(this, R.layout.s2g_category_row,
                ProductManager.getInstance().getSuggestions());

        productListLV.setAdapter(adapter);
        productListLV.setOnItemClickListener(this);
    }

    @Override
    protected int getContentLayoutResId(){
        return R.layout.s2g_product_search;
    }

    @Override
    public void onResume() {        
        super.onResume();        
        // Registers the suggestion, product and error receivers; the base onPause unregisters
        // them, so each resume and pause stay paired.
        onItemsRetrieved();
        Logger.getInstance().logPageView("/mcom/search");
        Logger.getInstance().logEventMap(new LoggerEventMapHandler() {
            @Override
            public void addEntries(Map<String, String> entries) {
                entries.put(EventMapParamKeys.SOURCE_KEY, S2GSourceEventValues.SEARCH);
                entries.put(EventMapParamKeys.CAPABILITY_KEY, Capabilities.SEARCH);
                entries.put(EventMapParamKeys.MERCHANDISING_OPEN_DETAILS_KEY, EventMapParamKeys.MERCHANDISING_OPEN_DETAILS_VALUE);
            }
        });
        
        // Shows the keyboard 200 ms after resume rather than at once.
        searchText.postDelayed(new Runnable()
        {
            public void run()
            {
                DisplayUtils.showKeyboard(searchText ,getApplicationContext());                    
            }
        }, 200);
        searchText.setSelection(searchText.getText().length());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        //If the user couldn't find their product...
        if((ProductManager.getInstance().getSuggestions().get(position).equals("<u>Can't find it?</u>"))) {
            // The fallback row is found by matching its text exactly, and it opens the
            // user-defined item screen instead of searching.
            ActivityUtil.launchActivityWithTransition(ProductSearch.this,
                    UserDefined.class, false,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
            
        }
        else{
            // set search text
            searchText.setText(parent.getAdapter().getItem(position).toString());
            // Setting the field text above fires onTextChanged, so a suggestion fetch is scheduled
            // alongside this search.
            StringBuilder searchUrl = new StringBuilder(DataUtils.getServiceUrl("products.search"));

            if(searchUrl.toString().contains("?"))
            {
                searchUrl.append("&q=");
                searchUrl.append(DataUtils.urlEncode(parent.getAdapter().getItem(position).toString()));
                searchUrl.append("&take=");

            } 
            else
            {
                searchUrl.append("?q=");
                searchUrl.append(DataUtils.urlEncode(parent.getAdapter().getItem(position).toString()));
                searchUrl.append("&take=");
            }
            // As in the typed search, the result count is capped at 10.
            searchUrl.append(10);
            // This final local shadows the searchText field for the rest of the method and is
            // captured by the logging handler below.
            final String searchText = this.searchText.getText().toString();
            ProductManager.getInstance().setSearchQuery(
                    searchText);
            // An empty Category replaces any selected category, so the results belong to this
            // search rather than a category.
            CategoryManager.getInstance().setSelectedCategory(new Category());

            // Clears old products before loading; the progress dialog stays up until a products or
            // error broadcast arrives.
            ProductManager.getInstance().clearProducts();
            ActivityUtil.showProgressDialog(this);
            
            lastSearchUrl = searchUrl.toString();
            // For example, choosing "milk" logs the page view "/mcom/search/typed/milk".
            String pageViewEventName = "/mcom/search/typed/{search term}"
                    .replace("{search term}", parent.getAdapter().getItem(position).toString());                  
            Logger.getInstance().logPageView(pageViewEventName);
            
            Logger.getInstance().logEventMap(new LoggerEventMapHandler() {
                @Override
                public void addEntries(Map<String, String> entries) {
                    entries.put(EventMapParamKeys.SOURCE_KEY, S2GSourceEventValues.SEARCH);
                    entries.put(EventMapParamKeys.CAPABILITY_KEY, Capabilities.SEARCH);
                    entries.put(EventMapParamKeys.MERCHANDISING_SEARCH_TYPED_KEY, EventMapParamKeys.MERCHANDISING_SEARCH_TYPED_VALUE);
                }
            });
            // This second event map carries only the query text, under its own key.
            Logger.getInstance().logEventMap(new LoggerEventMapHandler() {
                @Override
                public void addEntries(Map<String, String> entries) {
                    entries.put(EventMapParamKeys.MERCHANDISING_SEARCH_TYPED_KEY_KEY, searchText);
                }
            });
            // Results arrive as PRODUCTS_RETRIEVED_ACTION or PRODUCTS_ERROR_ACTION broadcasts,
            // handled by onProductsRetrieved or handleSearchError.
            ProductManager.getInstance().loadProducts(new Object[] { searchUrl.toString(), false });
        }
        
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Key events other than key-down are consumed without searching, so pressing Enter runs
        // one search, not one for the press and another for the release.
        if ((event != null && (event.getAction() != KeyEvent.ACTION_DOWN))) {
            return true;
        }

        // A search runs for the IME search action, for any action with no key event, or for the
        // Enter key.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // The trimmed text must be at least 3 characters; for example, "  ab " trims to "ab"
            // (length 2) and shows the too-short alert.
            if(searchText.getText().toString().trim().length()>=3)
            {
                // get products on search
                StringBuilder searchUrl = new StringBuilder(DataUtils.getServiceUrl("products.search"));
    
                if(searchUrl.toString().contains("?"))
                {
                    searchUrl.append("&q=");
                    searchUrl.append(DataUtils.urlEncode(searchText.getText().toString()));
                    searchUrl.append("&take=");
    
                } 
                else
                {
                    searchUrl.append("?q=");
                    searchUrl.append(DataUtils.urlEncode(searchText.getText().toString()));
                    searchUrl.append("&take=");
                }
                searchUrl.append(10);
                ProductManager.getInstance().setSearchQuery(searchText.getText().toString());
                CategoryManager.getInstance().setSelectedCategory(new Category());                
    
                ProductManager.getInstance().clearProducts();                
                ActivityUtil.showProgressDialog(this);
                
                // Stored so that a single result or a retry uses this exact URL.
                lastSearchUrl = searchUrl.toString();
                
                String pageViewEventName = "/mcom/search/typed/{search term}"
                        .replace("{search term}", searchText.getText().toString().trim());                  
                Logger.getInstance().logPageView(pageViewEventName);
                
                Logger.getInstance().logEventMap(new LoggerEventMapHandler() {
                    @Override
                    public void addEntries(Map<String, String> entries) {
                        entries.put(EventMapParamKeys.SOURCE_KEY, S2GSourceEventValues.SEARCH);
                        // Keyboard searches are logged with the SEARCHKEYBOARD capability, so they
                        // can be told apart from searches chosen from the suggestion list.
                        entries.put(EventMapParamKeys.CAPABILITY_KEY, Capabilities.SEARCHKEYBOARD);
                        entries.put(EventMapParamKeys.MERCHANDISING_SEARCHKEYBOARD_TYPED_KEY, EventMapParamKeys.MERCHANDISING_SEARCHKEYBOARD_TYPED_VALUE);
                    }
                });
                
                ProductManager.getInstance().loadProducts(new Object[] { searchUrl.toString(), false });
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.message_searchKeywordTooShort)
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                // Clearing the field fires onTextChanged with length 0, which resets the
                // suggestions to the fallback row.
                searchText.setText("");
            }
        }
        // Always returns true, so the editor treats every action as handled.
        return true;
    }

    @Override
    public void onDrawerOpened(View drawerView){
        // Hides the keyboard whenever the side drawer opens.
        DisplayUtils.hideKeyboard(searchText, getApplicationContext());
    }

    @Override
    protected void onItemsRetrieved() {
        // Create a receiver to handle different Intent filter actions
        if(listReceiver == null){
            // The receiver objects are built once and reused across resumes, so register and
            // unregister always work on the same instances.
            listReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent){
                    if(intent.getAction().equals(BusinessConstants.SUGGESTIONS_RETRIEVED_ACTION)){
                        onSuggestionsRetrieved();
                    }
                    else if(intent.getAction().equals(
                            BusinessConstants.PRODUCTS_RETRIEVED_ACTION)){
                        onProductsRetrieved();
                    }
                    else if(intent.getAction().equals(
                            BusinessConstants.PRODUCTS_ERROR_ACTION)){
                        handleSearchError(intent);
                    }
                }
            };
        }
        // Errors get their own receiver; it is registered only for PRODUCTS_ERROR_ACTION and calls
        // handleSearchError.
        if(errorReceiver == null){
            errorReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent){
                    if(intent.getAction().equals(
                            BusinessConstants.PRODUCTS_ERROR_ACTION)){
                        handleSearchError(intent);
                    }
                }
            };
        }

        // Create intent filters for suggestion, product list and error actions
        if(suggestionFilter == null){
            suggestionFilter = new IntentFilter(
                    BusinessConstants.SUGGESTIONS_RETRIEVED_ACTION);
        }
        if(productListFilter == null){
            productListFilter = new IntentFilter(
                    BusinessConstants.PRODUCTS_RETRIEVED_ACTION);
        }
        if(errorFilter == null){
            errorFilter = new IntentFilter(BusinessConstants.PRODUCTS_ERROR_ACTION);
        }

        // Register the receivers
        this.registerReceiver(listReceiver, suggestionFilter);
        // listReceiver is registered under two filters; one unregisterReceiver call in the base
        // onPause removes both.
        this.registerReceiver(listReceiver, productListFilter);
        this.registerReceiver(errorReceiver, errorFilter);
    }


    /**
     * Runs when a suggestion broadcast arrives and decides whether to show the new list or the
     * fallback row.
     */
    final void onSuggestionsRetrieved(){         
        if(searchText.length()>0){
            // Waits until no suggestion request is pending, so an earlier, slower request does not
            // redraw the list while a later one is in flight.
            if(ProductManager.getInstance().getPendingRequests() == 0){
                // If the service returned nothing, the fallback row is the only entry.
                if(ProductManager.getInstance().getSuggestions().size() == 0){
                    ProductManager.getInstance().getSuggestions().add("<u>Can't find it?</u>");
                }
                adapter.notifyDataSetChanged();
            }
        }
        else{
            // When the field was emptied meanwhile, the list falls back to the single fallback row.
            ProductManager.getInstance().getSuggestions().clear();            
            ProductManager.getInstance().getSuggestions().add("<u>Can't find it?</u>");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the progress dialog, then chooses the next screen by how many products were loaded.
     */
    final void onProductsRetrieved(){     
        ActivityUtil.dismissDialog(this);
        Bundle extras = new Bundle();
        // Exactly one product opens its details directly, at list index 0, with the URL that
        // produced it.
        if(ProductManager.getInstance().getProducts().size() == 1){
            extras.putInt("ProductListId", 0);
            extras.putString("Url", lastSearchUrl);
            extras.putString("ActivityContent", "ProductDetailsFromSearch");

            ActivityUtil.launchActivityWithBundleTransition(ProductSearch.this,
                    ProductDetailsFragmentActivity.class,
                    false, 
                    extras,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
        else{
            // Zero or several products open the listing; its URL is rebuilt from the current field
            // text, without the take parameter.
            StringBuilder searchUrl = new StringBuilder(DataUtils.getServiceUrl("products.search"));

            if(searchUrl.toString().contains("?"))
            {
                searchUrl.append("&q=");
                searchUrl.append(DataUtils.urlEncode(searchText.getText().toString()));

            } 
            else
            {
                searchUrl.append("?q=");
                searchUrl.append(DataUtils.urlEncode(searchText.getText().toString()));
            }
            extras.putString("Url", searchUrl.toString());
            extras.putString("ActivityContent", "ProductsSearch");

            ActivityUtil.launchActivityWithBundleTransition(ProductSearch.this,
                    ProductListing.class,
                    false, 
                    extras,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    private void handleSearchError(Intent intent) {
        // Falls back to -1 when the broadcast has no error code.
        int errorCode = intent.getIntExtra("Error code", -1);  
        ActivityUtil.dismissDialog(this);  
        // Code 204 still opens the listing, with no Url extra, instead of showing an alert.
        if(errorCode==204)
        {
            Bundle extras = new Bundle();
            extras.putString("ActivityContent", "ProductsSearch");

            ActivityUtil.launchActivityWithBundleTransition(ProductSearch.this,
                    ProductListing.class,
                    false, 
                    extras,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
        else
        {
            // Uses the broadcast's message when present; otherwise it shows the generic connection
            // error.
            ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
            if(errorMessage == null) {
                errorMessage = new ErrorMessage();
                errorMessage.setMessage( getString(R.string.message_genericConnectionError) );
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductSearch.this);
            builder.setMessage(errorMessage.getMessage())
                   .setCancelable(false)
                   .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface currDialog, int id) {
                           currDialog.dismiss();
                           ActivityUtil.showProgressDialog(ProductSearch.this);
                           // The retry button repeats the last search with the stored URL and
                           // shows the progress dialog again.
                           ProductManager.getInstance().loadProducts(new Object[] { lastSearchUrl, false });    
                       }
                   }).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                           // Cancel closes the alert and any progress dialog that is still shown.
                           ActivityUtil.dismissDialog(ProductSearch.this);
                       }
                   });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
