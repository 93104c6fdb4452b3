/*
 * Singleton that requests the top-level categories from WSManagerCategoryApi, receives them
 * through the CategoryDelegate callback and keeps the latest list. loadCategories first registers
 * itself with ServicesApiEntryManager through enqueueCall. onCategories then dequeues that call
 * and broadcasts CATEGORIES_LOADED or CATEGORIES_FAILED through the application context. On a 401
 * it cancels the cart refresh timer and asks for session authorization, without dequeueing or
 * broadcasting. The class also holds selection state shared by its callers: the selected category
 * and index, a label list and a cache of category pages keyed by page number.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.apis.WSManagerCategoryApi;
import com.altario.access.webservice.s2g.callback.CategoryDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManager implements CategoryDelegate {

    private static CategoryManager instance;
    private Category selectedCategory;
    private int selectedIndex;
    private ArrayList<String> labels;
    private ArrayList<Category> categories;
    /**
     * Maps a page number to that page's categories. Only cachePage fills it and only clearCache
     * empties it; loadCategories never touches it.
     */
    private HashMap<Integer, ArrayList<Category>> pageCache;
    /**
     * Read once, when the single instance is created, and used for every broadcast this class
     * sends.
     */
    private Context context = DataUtils.getAppContext();

    private CategoryManager() {
        pageCache = new HashMap<>();
        labels= new ArrayList<>();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share its state.
     */
    public static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * This method calls WSManagerCategoryApi to get a list of top level categories.
     * @param params: url, if the rollup flag is enabled
     */
    public void loadCategories(Object[] params) {
        String getUrl, serviceUrl;
        // Registers the call (class name, this instance, the method name taken from the call
        // stack, params) before the request goes out; onCategories removes it with dequeueCall.
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), params));

        // params[1] must be a Boolean. For example, {url, true} asks for the category-rollup media
        // type and {url, false} for the plain category type. A null element throws when it is
        // unboxed.
        boolean collapse = (boolean) params[1];
        if (collapse) {
            getUrl = "application/vnd.samplestore.category-rollup+json";
        } else {
            getUrl = "application/vnd.samplestore.category+json";
        }
        // params[0] is the URL that the request is sent to.
        serviceUrl = (String) params[0];
        String authorization = DataUtils.getAuthToken("authorization.token");
        
        WSManagerCategoryApi.getInstance().fetchCategories(this, serviceUrl, authorization, getUrl);
    }

    /**
     * Interface method responsible to receive a list of top level categories.
     *
     * @param _categories
     * @param errorMessage
     * @param responseCode
     */
    @Override
    public void onCategories(ArrayList<Category> _categories, ErrorMessage errorMessage, int responseCode) {
        // Only 200 counts as success. The new list replaces the old one, and the intent carries no
        // data, so receivers read the result through getCategories.
        if (responseCode == 200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            setCategories(_categories);

            Intent intent = new Intent(BusinessConstants.CATEGORIES_LOADED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.CATEGORIES_FAILED);
        intent.putExtra("Error code",   responseCode);
        intent.putExtra("Error Message", errorMessage);

        switch (responseCode){
            // A 401 sends no broadcast and leaves the enqueued call in place while the session is
            // authorized again.
            case 401:
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
                break;
            default:
                ServicesApiEntryManager.getInstance().dequeueCall();
                // The 204, -1 and other branches all send the same failure intent, with the
                // response code and message extras set above.
                if(responseCode==204){ //204->NO Content
                    context.sendBroadcast(intent);
                }else if(responseCode==-1){
                    context.sendBroadcast(intent);
                }else{
                    context.sendBroadcast(intent);
                }
        }
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * A page number that is already cached is overwritten.
     */
    public void cachePage(int pageNum, ArrayList<Category> pageData) {
        pageCache.put(pageNum, pageData);
    }

    /**
     * Returns null for a page that was never cached or has been cleared.
     */
    public ArrayList<Category> getCachedPage(int pageNum) {
        return pageCache.get(pageNum);
    }

    public void clearCache() {
        pageCache.clear();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(Category selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    /**
     * Returns the list created in the constructor, not a copy, so changes made by any caller are
     * seen by all users of the singleton.
     */
    public ArrayList<String> getLabels() {
        return labels;
    }

    @Override
    public void onServiceError(ErrorMessage error, int responseCode){
        ServicesApiEntryManager.getInstance().onServiceError(error, responseCode);
    }

}
