package com.altario.p2g.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.persistence.FileManager;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.callbacks.EmailDelegate;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.ShoppingListDeleteAllDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.collections.CategoryComparator;
import com.altario.util.collections.ShoppingListItemsComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that keeps shopping list items and rewards grouped by section, plus the filter facets.
 * It coordinates the local database with the shopping list web calls.
 */
@SuppressWarnings({"Convert2Diamond", "Convert2Lambda", "Anonymous2MethodRef"})
public final class ShoppingListManager
{
    // Holds "StoreId", "ShoppingListId" and "LastSlRetrievalDate".
    final SharedPreferences preferences;

    // Filled by the inject call in the constructor.
    FileManager fileManager;

    // The singleton instance.
    private static ShoppingListManager instance;
    private Map<String, List<ShoppingListItem>> itemsBySection;
    
    private LinkedHashMap<String, List<Reward>> rewardsBySection;
    private List<ShoppingListItem> items;
    // Set from outside; cleared after a successful server fetch.
    private boolean needsRefresh;

    private ArrayList<Facet> facets;
    // Filled by loadFacets. Entries 0 and 1 are read whenever a facet is selected.
    private String[] filterCriteria;

    private ShoppingListManager()
    {
        preferences = DataUtils.getAppPreferences();

        // This list must exist before loadFacets appends to it.
        facets = new ArrayList<>();
        MWGApp.getAppComponent().inject(this);
        itemsBySection = new LinkedHashMap<>();
        rewardsBySection = new LinkedHashMap<>();
        items = new ArrayList<>();

        loadFacets();
    }

    // Lazily creates the singleton instance; not synchronized.
    public static ShoppingListManager getInstance()
    {
        if (instance == null)
        {
            instance = new ShoppingListManager();
        }
        return instance;
    }


    // Ask the server to create a shopping list for the user.
    public void fetchShoppingList(final ShoppingListDelegate delegate)
    {
        WSManagerShoppingListApi.getInstance().createShoppingList(new WSCompletionHandler()
        {
            @Override
            public void onComplete(Object result, ErrorMessage error)
            {
                onListFetched(result, error, delegate);
            }
        });
    }

    // Fetch the user's shopping lists from the server.
    public void fetchShoppingListData(final ShoppingListDelegate delegate)
    {
        WSManagerShoppingListApi.getInstance().getShoppingLists(new WSCompletionHandler()
        {
            @Override
            public void onComplete(Object result, ErrorMessage error)
            {
                onListsFetched(result, error, delegate);
            }
        });
    }


    // Call the server to fetch the shopping list by store id.
    public void syncShoppingList(final ShoppingListDelegate delegate)
    {
        // Every local item is reloaded before the server call so saveItemsToDatabase can tell
        // which server items already exist locally and which local products the server no longer
        // lists.
        itemsBySection = ApplicationDatabaseAdapter.getInstance().getAllShoppingListItems();
        String storeId = preferences.getString("StoreId", "");
        // A blank store id falls back to the configured DefaultStoreId.
        if (DataUtils.isBlank(storeId))
        {
            storeId = ConfigurationManager.getInstance().getAppProperty("DefaultStoreId");
        }

        String shoppingListId = preferences.getString("ShoppingListId", "");
        // With no saved list id, the list is created and the lists are fetched first. That path
        // saves the id before syncing.
        if (DataUtils.isBlank(shoppingListId))
        {
            fetchShoppingList(delegate);
        }
        else
        {
            WSManagerShoppingListApi.getInstance().getShoppingListByStore(storeId, new WSCompletionHandler()
            {
                @Override
                public void onComplete(Object result, ErrorMessage error)
                {
                    onShoppingListFetched(result, error, delegate);
                }
            });
        }
    }


    public void addItemByCategory(final String newItem, final long categoryId)
    {
        // If we have already added a customer defined product by this full_category_name then search for the
        // corresponding ProductItem by note. The time stamp acts as category id for CustomerDefined items
        // this seems strange since there is a separate database column: category_id, but this should be
        // preserved until this decision is reversed.

        final CircularItem foundItem = ApplicationDatabaseAdapter.getInstance().getCustomerDefinedProduct(newItem,
                categoryId);

        // If an existing item is not found then create a new ProductItem otherwise, increase the quantity of the
        // existing item.
        if (foundItem != null)
        {
            // Logged with the found item's category id, which is the key it was looked up by.
            Logger.getInstance().logEventMap(new HashMap<String, Object>()
            {{
                put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_LIST);
                put("KeyLotameCategoryId", Long.toString(foundItem.getCategoryId()));
            }});
            incrementQuantity(foundItem, 1);
        }
        else
        {
            CircularItem newProduct = new CircularItem();
            newProduct.setName(newItem);
            newProduct.setCategoryId(categoryId);
            newProduct.setAmount(1);
            newProduct.setQuantity(2);
            // these hard coded strings must match the literals for Category.FOLDER_CUSTOMER_DEFINED_ITEM_NAME in data
            // models.
            newProduct.setSource("CustomerDefined");
            // A new item starts with status 3 and position 2. The row id returned by the insert
            // becomes its local id. The create response later sets status 0, or back to 3 on
            // error.
            newProduct.setSyncStatus(3);

            // Clear the category id
            newProduct.setCategoryId(0L);
            // Set the sync status to 2 (updated locally) by default
            newProduct.setSyncStatus(2);

            // Save the shopping list item and return the id
            long mwgId = ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(newProduct);

            // Set the local id back onto the product item object for communication with the server.
            newProduct.setLocalId(String.valueOf(mwgId));


            Logger.getInstance().logEventMap(new HashMap<String, Object>()
            {{
                put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_LIST);
                put("KeyLotameCategoryId", Long.toString(categoryId));
            }});
            sendItemCreate(newProduct);
        }
    }

    public void addProduct(Object[] parms)
    {
        // parms[0] must be a ProductItem and parms[1] a Long; any other type throws
        // ClassCastException.
        ProductItem product = (ProductItem) parms[0];
        Long catId = (Long) parms[1];

        if (SignInManager.getInstance().hasUserEmail())
        {
            product.setCategoryId(catId);

            //setting the pseudo storeId
            if (StoreManager.getInstance().getSelectedStore() != null)
            {
                product.setPseudoStoreId(StoreManager.getInstance().getSelectedStore().getPseudoStoreId());
                product.setStoreId(StoreManager.getInstance().getSelectedStore().getStoreId());
            }
            else
            {
                // With no selected store, both ids come from retailer properties.
                String strDefaultPseudoStoreId = ConfigurationManager.getInstance().getRetailerProperty("DefaultPseudoStoreID");
                String strDefaultStoreId = ConfigurationManager.getInstance().getRetailerProperty("DefaultStoreId");

                product.setPseudoStoreId(strDefaultPseudoStoreId);
                product.setStoreId(strDefaultStoreId);
            }


            product.setSyncStatus(3);  // Adding to shopping list locally

            // Save the shopping list item and return the id
            long mwgId = ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(product);

            // Set the local id back onto the product item object for communication with the server.
            product.setLocalId(String.valueOf(mwgId));

            sendItemCreate(product);

        }
        // Perform sign in
        else
        {
            // Without a user email only the sign-in broadcast is sent, and the product is not
            // saved.
            Intent signInIntent = new Intent(BusinessConstants.ACTION_SIGN_IN);
            DataUtils.getAppContext().sendBroadcast(signInIntent);
        }
    }

    public void saveProductItem(ProductItem item)
    {
        // The modification time is set before the three writes so the stored date matches the
        // item. Errors from the update call go to markItemFailed.
        item.setDateModified(Calendar.getInstance().getTime());

        ApplicationDatabaseAdapter.getInstance().updateProductAmount(item);
        ApplicationDatabaseAdapter.getInstance().updateProductDateModified(item);
        ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(item);
        sendItemToServer(item);

    }

    public void updateAfterSignIn(Object[] parms)
    {
        if (SignInManager.getInstance().hasUserEmail())
        {
            // The signed-in path uploads dirty items and then syncs.
            syncPendingItems(Calendar.getInstance().getTime(),(ShoppingListUpdateDelegate) parms[0]);
        }
        //In case we are not signed in
        else
        {
            // The pending list is cleared first so only this call remains. Its parms keep the
            // delegate for when the call is made again.
            SignInManager.getInstance().getPendingMethods().clear();
            SignInManager.getInstance().getPendingMethods().add(new MethodInfo(this.getClass().getCanonicalName(), this, DataUtils.getMethodNameAt(2), parms));
            Intent signInIntent = new Intent(BusinessConstants.ACTION_SIGN_IN);
            DataUtils.getAppContext().sendBroadcast(signInIntent);
        }
    }

    public void removeItem(ShoppingListItem item, String section)
    {
        // Check whether the item belongs to the user defined or brand section.
        if (item.getQuantity() == 2 || item.getQuantity() == 5)
        {
            // Only entries whose quantity is 2 or 5 reach this branch. All other entries are only
            // dropped from the in-memory map below.
            ProductItem productItem = (ProductItem) item;
            // If the item was added locally then remove it.
            if (productItem.getSyncStatus() == 3)
            {
                // Sync status 3 rows are deleted locally and are never sent to the server. Every
                // other sync status gets status 1 saved instead.
                removeItemLocally(productItem);
            }
            // If the added locally flag was reset
            else
            {
                // Set the dirty bit on the object and save it to the database.
                productItem.setSyncStatus(1);
                ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(productItem);
            }
            // Send the item to be removed on the server.
            if(productItem.getSyncStatus() == 1) //added on the server
            {
                // The delete response goes to onItemAdded. On success it removes the row locally;
                // on failure it sets an error status.
                WSManagerShoppingListApi.getInstance().deleteProduct(productItem, new WSCompletionHandler()
                {
                    @Override
                    public void onComplete(Object result, ErrorMessage error)
                    {
                        onItemAdded((ProductItem)result, error);
                    }
                });
            }
        }
        // Remove from local list
        List<ShoppingListItem> productList = itemsBySection.get(section);
        if (productList != null)
        {
            // An emptied section is dropped so the map shows no empty section until the next
            // rebuild.
            productList.remove(item);
            if (productList.isEmpty())
            {
                itemsBySection.remove(section);
            }
        }
    }

    public void deleteAllRemote(final ShoppingListDeleteAllDelegate delegate)
    {
        WSManagerShoppingListApi.getInstance().deleteAllProducts(new WSCompletionHandler()
        {
            @Override
            public void onComplete(Object result, ErrorMessage error)
            {
                onDeleteAllResult(error, delegate);
            }
        });

    }

    // Local rows and images are cleared first, then the map, then the server is called.
    // Non-digital rows are deleted locally only after the server succeeds.
    public void clearLocalList(ShoppingListDeleteAllDelegate delegate)
    {
        // Clear all items from local database
        ApplicationDatabaseAdapter.getInstance().deleteSyncedProducts(false);
        ApplicationDatabaseAdapter.getInstance().markNonDigitalProductsDirty(false);
        fileManager.clearImages(false);

        // Delete all items on the server
        itemsBySection.clear();
        deleteAllRemote(delegate);
    }

    public void updateShoppingList(final ShoppingListUpdateDelegate delegate)
    {
        // This is the same cleanup as clearLocalList but with the flag set to true. It is followed
        // by a full sync instead of a server delete.
        ApplicationDatabaseAdapter.getInstance().deleteSyncedProducts(true);
        ApplicationDatabaseAdapter.getInstance().markNonDigitalProductsDirty(true);
        fileManager.clearImages(true);
        updateAfterSignIn(new Object[] {delegate});
    }

    public void removeItemLocally(ShoppingListItem item)
    {
        if(item instanceof ProductItem)
        {
            // Remove the product from the local database.
            ProductItem productItem = (ProductItem) item;
            // Entries that are not a ProductItem are ignored.
            ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem(productItem);

            // Delete the local file path if it exists.
            if (productItem.getImageUrl() != null)
            {
                // The image file name is derived from getBrand().
                fileManager.deleteFile(fileManager.getFileName(productItem.getImageUrl()), true);
            }
        }
    }

    public void clearCache()
    {
        // Clear all data from app
        ApplicationDatabaseAdapter.getInstance().clearShoppingList();
    }

    public void emailList(String listId, final EmailDelegate delegate)
    {
        // Call the email endpoint on the server with the shopping list id
        WSManagerShoppingListApi.getInstance().emailShoppingList(listId, new WSCompletionHandler()
        {
            @Override
            public void onComplete(Object result, ErrorMessage error)
            {
                onEmailSent(error, delegate);
            }
        });

    }

    // The count comes from checked rows in the database, not from the in-memory map.
    public int getItemCount()
    {
        return ApplicationDatabaseAdapter.getInstance().getCheckedProductCount();
    }

    public String getSectionName(long categoryId)
    {
        String retValue;
        String categoryName = ApplicationDatabaseAdapter.getInstance().getCategoryName(categoryId);
        // Categories with no name in the database fall into the localized other section.
        if (categoryName == null)
        {
            retValue = DataUtils.getAppContext().getString(R.string.shoppingList_otherSection);
        }
        else
        {
            retValue = categoryName;
        }
        return retValue;
    }

    public String getItemSectionName(ShoppingListItem item)
    {
        String retValue = ApplicationDatabaseAdapter.getInstance().getSectionNameForItem(item);
        if (retValue == null)//if no reward category found
        {
            retValue = DataUtils.getAppContext().getString(R.string.shoppingList_otherSection);
        }
        return retValue;
    }


    public ShoppingListSection findSection(List<ShoppingListSection> list, String word)
    {
        ShoppingListSection section = null;
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getTitle().equals(word))
            {
                section = list.get(i);
                // The found section's index is overwritten with its position in the list.
                section.setIndex(i);
                break;
            }
        }
        return section;
    }

    public ShoppingListSection getOrCreateSection(List<ShoppingListSection> list, String section)
    {
        ShoppingListSection newSection;
        newSection = findSection(list, section);
        if (newSection == null)
        {
            // getInstance() returns this same singleton.
            newSection = getInstance().createSection(list, section);
        }
        return newSection;
    }

    public ShoppingListSection createSection(List<ShoppingListSection> list, String section)
    {
        ShoppingListSection newSection = new ShoppingListSection();
        List<ShoppingListItem> items = new ArrayList<>();

        newSection.setTitle(section);
        // The new index equals the section's position. For example, a list of 3 sections gives the
        // new one index 3.
        newSection.setIndex(list.size());
        newSection.setItems(items);
        list.add(list.size(), newSection);

        return newSection;
    }

    public List<Category> getCategories()
    {
        Cursor cursor = ApplicationDatabaseAdapter.getInstance().queryCategories(true);
        cursor.moveToFirst();

        List<Category> categories = new ArrayList<>();
        // The loop reads the current row before moving on, so the cursor must hold at least one
        // row.
        do
        {
            Category category = new Category();
            category.setName(cursor.getString(cursor.getColumnIndex("name")));
            category.setCategoryId(cursor.getLong(cursor.getColumnIndex("_id")));
            categories.add(category);
        }
        while (cursor.moveToNext());
        cursor.close();
        return categories;
    }

    public ProductItem getSourceProduct(ProductItem item)
    {
        // Customer-defined items are looked up by name and category id, recipe items by name, and
        // all others by product id.
        return item.getSource().equals("CustomerDefined") ?
                ApplicationDatabaseAdapter.getInstance().getCustomerDefinedProduct(item.getName(), item.getCategoryId()) :
                item.getSource().equals("Recipe") ?
                        ApplicationDatabaseAdapter.getInstance().getRecipeProductByName(item.getName()) :
                        ApplicationDatabaseAdapter.getInstance().getProductByMwgId(item.getProductId());
    }

    public void setItemChecked(ShoppingListItem product, boolean isChecked)
    {
        ApplicationDatabaseAdapter.getInstance().setItemChecked(product, isChecked);
    }

    public Map<String, List<ShoppingListItem>> getItemsBySection()
    {
        // Refresh the local shopping list.
        rebuildItemsBySection();

        return itemsBySection;
    }

    public LinkedHashMap<String, List<Reward>> getRewardsBySection()
    {
        // Refresh the local rewards section.
        rebuildRewardsBySection();

        return rewardsBySection;
    }

    public boolean getNeedsRefresh()
    {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh)
    {
        this.needsRefresh = needsRefresh;
    }

    public List<ShoppingListItem> getItems()
    {
        return items;
    }

    public void sortItems(List<ShoppingListItem> toSort)
    {

        // Sorts the given list in place by name, ignoring case.
        Collections.sort(toSort, new Comparator<ShoppingListItem>()
        {
            @Override
            public int compare(final ShoppingListItem object1, final ShoppingListItem object2)
            {
                int retValue;
                String objectName1 = object1.getName();
                String objectName2 = object2.getName();

                retValue = objectName1.compareToIgnoreCase(objectName2);
                return retValue;
            }
        });
    }

    public List<ShoppingListSection> buildSections(Context context, Facet selectedFacet, List<ShoppingListSection> sectionsArray)
    {
        // Items in each section are ordered by source: PRODUCT_USER, PRODUCT_ITEMS, COUPONS, then
        // REWARDS.
        SortingTypeBySourceEnum[] categoriesOrder =
                {
                        SortingTypeBySourceEnum.PRODUCT_USER, SortingTypeBySourceEnum.PRODUCT_ITEMS,
                        SortingTypeBySourceEnum.COUPONS, SortingTypeBySourceEnum.REWARDS
                };

        // Clear the sections
        sectionsArray.clear();

        // Add the other sections in the correct order
        ShoppingListManager shoppingListManager = ShoppingListManager.getInstance();
        // This rebuilds from the database under the selected facet, so in-memory edits made since
        // the last rebuild are not reflected.
        Map<String, List<ShoppingListItem>> itemsBySections = shoppingListManager.getItemsBySection();
        List<String> sectionKeys = getSectionOrder(context, itemsBySections);

        List<ShoppingListItem> currentItems;
        for (int i = 0; i < sectionKeys.size(); i++)
        {
            // Get the current list of items
            if (itemsBySections != null)
            {
                currentItems = itemsBySections.get(sectionKeys.get(i));
            }
            else
            {
                currentItems = null;
            }
            // Sort the items by source
            Collections.sort(currentItems, new ShoppingListItemsComparator(Arrays.asList(categoriesOrder)));

            // Build the section in a temporary object
            ShoppingListSection listSection = new ShoppingListSection();
            listSection.setTitle(sectionKeys.get(i));
            listSection.setItems(currentItems);

            // Add it to the sections array
            sectionsArray.add(listSection);
        }
        return sectionsArray;
    }

    // Builds the display order: benefits, your points, then the remaining keys sorted ignoring
    // case, then recipe ingredients, other and "Checked Off". A fixed section appears only if it
    // is a key in the map. For keys "Produce", "bakery" and "Dairy", the middle part is bakery,
    // Dairy, Produce.
    public List<String> getSectionOrder(Context context, Map<String, List<ShoppingListItem>> shoppingListItemsBySection)
    {
        List<String> sectionOrderedArray = new ArrayList<>();
        List<String> unorderedSections = new ArrayList<>();

        if (shoppingListItemsBySection.containsKey(context.getString(R.string.shoppingList_benefitsSection)))
        {
            sectionOrderedArray.add(context.getString(R.string.shoppingList_benefitsSection));
        }
        if (shoppingListItemsBySection.containsKey(context.getString(R.string.shoppingList_yourPointsSection)))
        {
            sectionOrderedArray.add(context.getString(R.string.shoppingList_yourPointsSection));
        }

        //section key labels are matching to sections from CategoryComparator
        //add all the remaining sections
        for (String key : shoppingListItemsBySection.keySet())
        {
            // "Checked Off" is a literal, not a resource string, so it must match the map key
            // exactly.
            if ((!key.equals(context.getResources().getString(R.string.shoppingList_recipeIngredientsSection))) &&
                    (!key.equals(context.getResources().getString(R.string.shoppingList_benefitsSection))) &&
                    (!key.equals(context.getResources().getString(R.string.shoppingList_yourPointsSection))) &&
                    (!key.equals(context.getResources().getString(R.string.shoppingList_otherSection))) &&
                    (!key.equals("Checked Off")))
            {
                unorderedSections.add(key);
            }
        }

        //sort unordered sections in alphabetical order
        Collections.sort(unorderedSections, new Comparator<String>()
        {
            public int compare(String a, String b)
            {
                return a.compareToIgnoreCase(b);
            }
        });
        sectionOrderedArray.addAll(unorderedSections);

        //add the remaining predefined sections
        if (shoppingListItemsBySection.containsKey(context.getString(R.string.shoppingList_recipeIngredientsSection)))
        {
            sectionOrderedArray.add(context.getString(R.string.shoppingList_recipeIngredientsSection));
        }

        if (shoppingListItemsBySection.containsKey(context.getString(R.string.shoppingList_otherSection)))
        {
            sectionOrderedArray.add(context.getString(R.string.shoppingList_otherSection));
        }

        if ((shoppingListItemsBySection.containsKey("Checked Off")))
        {
            sectionOrderedArray.add("Checked Off");
        }
        return sectionOrderedArray;
    }

    public void sortSections(Context context, List<ShoppingListSection> sectionsArray)
    {
        // These leading and trailing lists mirror the fixed sections in getSectionOrder, so both
        // orderings agree. Change them together.
        List<String> leadingCategories = Arrays.asList(context.getString(R.string.shoppingList_benefitsSection), context.getString(R.string.shoppingList_yourPointsSection));
        List<String> trailingCategories = Arrays.asList(context.getString(R.string.shoppingList_recipeIngredientsSection), context.getString(R.string.shoppingList_otherSection), "Checked Off");
        SortingTypeBySourceEnum[] categoriesOrder =
                {
                        SortingTypeBySourceEnum.PRODUCT_USER, SortingTypeBySourceEnum.PRODUCT_ITEMS,
                        SortingTypeBySourceEnum.COUPONS, SortingTypeBySourceEnum.REWARDS
                };
        Collections.sort(sectionsArray, new CategoryComparator(leadingCategories, trailingCategories));

        // Sort the items in each section by source
        for (ShoppingListSection section : sectionsArray)
        {
            Collections.sort(section.getItems(), new ShoppingListItemsComparator(Arrays.asList(categoriesOrder)));
        }
    }


    public void collectItems(List<ShoppingListItem> items, List<ShoppingListSection> sectionsArray)
    {
        // Recollect the items in an array
        for (ShoppingListSection section : sectionsArray)
        {
            // Appends to items without clearing it first.
            items.addAll(section.getItems());
        }
    }

    public ArrayList<Facet> getFacets()
    {
        return facets;
    }

    /*--------------------------------------------------------
     Completion Handlers
    ---------------------------------------------------------*/
    private void onListFetched(Object result, ErrorMessage error, ShoppingListDelegate delegate)
    {
        if (result != null)
        {
            // Fetch the list
            fetchShoppingListData(delegate);
        }
        else
        {
            String errorMessage;
            switch (error.getCode())
            {
                // The no-connection and conflict cases leave the rating actions as they are. Every
                // other failure resets them.
                case -1:
                    errorMessage = "No Internet connection";
                    delegate.onShoppingListError(error);
                    break;
                case 400:
                    errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    delegate.onShoppingListError(error);
                    break;
                case 404:
                    errorMessage = "Resource not found";
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    delegate.onShoppingListError(error);
                    break;
                // A conflict from the create call is not reported to the delegate; the existing
                // lists are fetched instead.
                case 409:
                    errorMessage = String.format(Locale.getDefault(), "%d Conflict", error.getCode());
                    fetchShoppingListData(delegate);
                    break;
                default:
                    errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    delegate.onShoppingListError(error);
                    break;
            }

            Logger.getInstance().logError(errorMessage);
        }
    }

    private void onItemAdded(ProductItem item, ErrorMessage error)
    {
        // Handles the deleteProduct response.
        if (error == null)
        {
            removeItemLocally(item);
        }
        else
        {
            // Status 1 is set first, so a position that markItemSyncError ignores still ends up
            // with status 1.
            item.setSyncStatus(1);
            markItemSyncError(item);

            String errorMessage;
            switch (error.getCode())
            {
                case -1:
                    errorMessage = "No Internet connection";
                    break;
                case 400:
                    errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                    break;
                case 404:
                    errorMessage = "Resource not found";
                    break;
                default:
                    errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                    break;
            }
            Logger.getInstance().logError(errorMessage);
        }
    }

    final void onListsFetched(Object result, ErrorMessage error, ShoppingListDelegate delegate)
    {
        if (result != null)
        {
            // Lets obtain the list id from the server
            String listId = "";
            List<ShoppingListData> shoppingLists = (List<ShoppingListData>) result;
            for (ShoppingListData shoppingList : shoppingLists)
            {
                if (shoppingList.getName().equalsIgnoreCase(ConfigurationManager.getInstance().getRetailerProperty("ListName")))
                {
                    listId = shoppingList.getListId();
                    break;
                }
            }
            
            preferences.edit().putString("ShoppingListId", listId).apply();
            // Check if dirty items are to be handled
            if (DataUtils.isNotEmpty(ApplicationDatabaseAdapter.getInstance().getDirtyProducts()))
            {
                // Pending local changes are uploaded first. Only when none are dirty is the server
                // list fetched straight away. The list id was saved just above because both paths
                // read "ShoppingListId".
                updateAfterSignIn(new Object[]{delegate});
            }
            else
            {
                syncShoppingList(delegate);
            }
        }
        else
        {
            // The delegate is told before the error is logged.
            delegate.onShoppingListError(error);

            String errorMessage;
            switch (error.getCode())
            {
                case -1:
                    errorMessage = "No Internet connection";
                    break;
                case 400:
                    errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                case 404:
                    errorMessage = String.format(Locale.getDefault(), "%d No content", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                default:
                    errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
            }
            Logger.getInstance().logError(errorMessage);
        }

    }

    final void onShoppingListFetched(Object result, ErrorMessage error, ShoppingListDelegate delegate)
    {
        if (result != null)
        {
            // Cleared only when a fetch succeeds.
            needsRefresh = false;
            // Insert retrieved items from the server into the local database.
            ShoppingList shoppingList = (ShoppingList)result;
            saveItemsToDatabase(shoppingList.getItems());
            // Save the date
            preferences.edit().putString("LastSlRetrievalDate",
                    DateFormatUtils.formatDateInTimeZone(Calendar.getInstance().getTime(),
                            "yyyy-MM-dd'T'kk:mm:ss", null)).apply();
            delegate.onItemsRetrieved();
        }

        else
        {
            String errorMessage;
            switch (error.getCode())
            {
                case -1:
                    errorMessage = "No Internet connection";
                    break;
                case 400:
                    errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                case 404:
                    errorMessage = "Resource not found";
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                default:
                    errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
            }

            Logger.getInstance().logError(errorMessage);

            delegate.onShoppingListError(error);
        }
    }

    private void onEmailSent(ErrorMessage error, EmailDelegate delegate)
    {
        if(error == null)
        {
            delegate.onItemsRetrieved();
        }
        else
        {
            delegate.onEmailFailed();

            String errorMessage;
            switch (error.getCode())
            {
                case -1:
                    errorMessage = "No Internet connection";
                    break;
                case 400:
                    errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                case 404:
                    errorMessage = "Resource not found";
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                default:
                    errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
            }

            Logger.getInstance().logError(errorMessage);
        }
    }

    private void onItemDeleted(ProductItem item, ErrorMessage error)
    {
        // Only errors are handled, and the row stays on the device.
        if (error != null)
        {
            // Mark the product as failed, do not remove it from the local device.
            markItemFailed(item);

            String errorMessage;
            switch (error.getCode())
            {
                case -1:
                    errorMessage = "No Internet connection";
                    break;
                case 400:
                    errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                    break;
                case 404:
                    errorMessage = "Resource not found";
                    break;
                default:
                    errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                    break;
            }
            Logger.getInstance().logError(errorMessage);
        }
    }

    // The delegate may be null and is told the call finished on success and failure alike.
    private void onDeleteAllResult(ErrorMessage error, ShoppingListDeleteAllDelegate delegate)
    {
        if (error == null)
        {
            // Remove non-digital items from the local database
            ApplicationDatabaseAdapter.getInstance().deleteNonDigitalProducts(false);
            if(delegate != null)
            {
                delegate.onDeleteAllFinished();
            }
        }
        else
        {
            if(delegate != null)
            {
                delegate.onDeleteAllFinished();
            }
            String errorMessage;
            switch (error.getCode())
            {
                case -1:
                    errorMessage = "No Internet connection";
                    break;

                default:
                    errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                    break;
            }
            Logger.getInstance().logError(errorMessage);
        }
    }

    /*--------------------------------------------------------
     Helper Methods
    ---------------------------------------------------------*/
    private Map<String, List<ShoppingListItem>> rebuildItemsBySection()
    {
        // The current map is cleared before the field is replaced. A map returned by an earlier
        // getItemsBySection call is therefore emptied, not kept as a snapshot.
        itemsBySection.clear();
        Facet selectedFacet = null;

        for (Facet f : facets)
        {
            if (f.isSelected())
            {
                selectedFacet = f;
                break;
            }
        }
        if (selectedFacet == null)
        {
            itemsBySection = ApplicationDatabaseAdapter.getInstance().getAllShoppingListItems();
        }
        else if (selectedFacet.getName().equals(filterCriteria[0]))
        {
            // With no selected facet, or with one that matches neither of the first two criteria,
            // every item is loaded. The first selected facet wins. filterCriteria[0] selects
            // products and rewards, and filterCriteria[1] selects coupons.
            itemsBySection = ApplicationDatabaseAdapter.getInstance().getShoppingListProductsAndRewards();
        }
        else if (selectedFacet.getName().equals(filterCriteria[1]))
        {
            itemsBySection = ApplicationDatabaseAdapter.getInstance().getShoppingListCoupons();
        }
        else
        {
            itemsBySection = ApplicationDatabaseAdapter.getInstance().getAllShoppingListItems();
        }
        return itemsBySection;
    }


    private LinkedHashMap<String, List<Reward>> rebuildRewardsBySection()
    {
        Set<String> sections;
        // The old rewards map is cleared before it is replaced, so a map returned by an earlier
        // getRewardsBySection call ends up empty.
        rewardsBySection.clear();
        rewardsBySection = ApplicationDatabaseAdapter.getInstance().getRewardsBySection();
        sections = rewardsBySection.keySet();
        for(String section : sections)
        {
            Collections.sort(rewardsBySection.get(section), new Comparator<Reward>()
            {
                @Override
                public int compare(Reward reward1, Reward reward2)
                {
                    // Rewards sort by name case-sensitively, unlike items and section keys, which
                    // ignore case.
                    return reward1.getName().compareTo(reward2.getName());
                }
            });
        }
        return rewardsBySection;
    }

    private void sendItemCreate(ProductItem item)
    {
        WSManagerShoppingListApi.getInstance().addProduct(item, new WSCompletionHandler()
        {
            @Override
            public void onComplete(Object result, ErrorMessage error)
            {
                // This local item shadows the parameter, so the object from the response is the
                // one recorded and written back, not the one that was sent.
                ProductItem item = (ProductItem) result;
                //Record Item
                recordRatingEvent(item);

                // On success the status becomes 0, and the server id is saved before the dirty
                // bit.
                if (error == null)
                {
                    //set item as no longer dirty
                    item.setSyncStatus(0);
                    ApplicationDatabaseAdapter.getInstance().updatePigId(item);
                    ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(item);
                }
                else
                {
                    if (item != null)
                    {
                        item.setSyncStatus(3);
                    }
                    ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(item);

                    String errorMessage;
                    switch (error.getCode())
                    {
                        case -1:
                            errorMessage = "No Internet connection";
                            break;
                        case 400:
                            errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                            break;
                        case 404:
                            errorMessage = "Resource not found";
                            break;
                        default:
                            errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                            break;
                    }

                    Logger.getInstance().logError(errorMessage);
                }
            }
        });
    }

    final void recordRatingEvent(ProductItem item)
    {
        // Sources not listed here record no action.
        switch(item.getSource())
        {
            case "DigitalCoupons":
                AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateCouponCounterEnable");
                break;
            case "Circular":
                AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateCircularCounterEnable");
                break;
            case "CustomerDefined":
                AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateSourceUserDefineCounterEnable");
                break;
            case "ShoppingApp":
                AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateShoppingAppCounterEnabled");
                break;
            case "Recipe":
                AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateRecipeCounterEnabled");
                break;
        }
    }

    private void incrementQuantity(CircularItem item, int value)
    {
        // At sync status 3 the amount is increased and capped. For example, 998 + 5 = 1003 is stored
        // as 999. The item then goes through the create call, not the update call the other
        // branches use.
        if(item.getSyncStatus() == 3) //exists on shopping list locally
        {
            //update quantity
            item.setAmount(item.getAmount() + value);
            //check number of items
            if(item.getAmount() > 999)
                item.setAmount(999);

            // Update the item amount in the local database
            ApplicationDatabaseAdapter.getInstance().updateProductAmount(item);

            //sync changes with server
            sendItemCreate(item);
        }
        else
        {
            // At sync status 1 the amount is replaced by value rather than added to. For example, an
            // amount of 4 becomes 1 when value is 1. In every branch the amount is capped at 999.
            if(item.getSyncStatus() == 1) //exists on server but synced locally
            {
                //update quantity
                item.setAmount(value);
                if(item.getAmount() > 999)
                    item.setAmount(999);

                //update status locally
                item.setSyncStatus(0);
                // Update the item in the local database
                ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(item);

            }
            else //existing and another item is added
            {
                //update quantity
                item.setAmount(item.getAmount() + value);
                if(item.getAmount() > 999)
                    item.setAmount(999);

            }


            //update last modified
            item.setDateModified(Calendar.getInstance().getTime());
            // Update the item in the local database
            ApplicationDatabaseAdapter.getInstance().updateProductDetails(item);

            sendItemToServer(item);
        }
    }

    // The update response goes to onItemDeleted, which acts only on errors, so a successful update
    // changes nothing locally.
    private void sendItemToServer(ProductItem item)
    {
        WSManagerShoppingListApi.getInstance().updateProduct(item, new WSCompletionHandler()
        {
            @Override
            public void onComplete(Object result, ErrorMessage error)
            {
                onItemDeleted((ProductItem) result, error);
            }
        });
    }

    private void markItemFailed(ProductItem item)
    {
        // Update the item amount in the local database
        ApplicationDatabaseAdapter.getInstance().updateProductAmount(item);
        // The amount is always saved. The failed status 2 is written only for rows not at sync status
        // 3.
        if (item.getSyncStatus() != 3)
        {
            // Set the dirty bit to failed, status 2
            item.setSyncStatus(2);
            ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(item);
        }
    }

    private void syncPendingItems(final Date date, final ShoppingListUpdateDelegate delegate)
    {
        // Wait for pending requests
        VolleyWebServiceManager.getInstance().waitForRequests(new VolleyWebServiceManager.Callback()
        {
            @Override
            public void onComplete()
            {
                // This runs only after in-flight requests have finished, so their callbacks have
                // already written their sync statuses before the dirty rows are read.
                ArrayList<ProductItem> dirtyItems = ApplicationDatabaseAdapter.getInstance().getDirtyProducts();
                if (dirtyItems != null && !dirtyItems.isEmpty())
                {
                    // Update the modification date
                    for (ProductItem item : dirtyItems)
                    {
                        // The date is set only on these loaded objects, and uploadItems sends it
                        // with them.
                        item.setDateModified(date);
                    }

                    String listId = preferences.getString("ShoppingListId", "");
                    if (DataUtils.isBlank(listId))
                    {
                        // The delegate is cast to ShoppingListDelegate here and in the else branch
                        // below. Callers must pass an object that implements both interfaces, or
                        // this throws ClassCastException.
                        fetchShoppingList((ShoppingListDelegate) delegate);
                    }
                    else
                    {
                        uploadItems(delegate, dirtyItems);
                    }

                }
                else
                {
                    syncShoppingList((ShoppingListDelegate) delegate);
                }
            }
        });
    }

    private void uploadItems(final ShoppingListUpdateDelegate delegate, List<ProductItem> items)
    {
        // Post to the api and sync after the result
        WSManagerShoppingListApi.getInstance().updateItems(items, new WSCompletionHandler()
        {
            @Override
            public void onComplete(Object result, ErrorMessage error)
            {
                // On success the delegate, if any, gets onShoppingListUpdated. On failure the map
                // is rebuilt from the database and the delegate gets onShoppingListUpdateFailed.
                if (result != null)
                {
                    // Synchronize against the result from the server.
                    List<ProductItem> updatedList = (List<ProductItem>)result;

                    // Dirty rows are read again from the database, not taken from the list that
                    // was sent. Each returned item's image url holds the outcome: "Added",
                    // "Updated", "Deleted", "Error" or "Rejected".
                    List<ProductItem> dirtyItems = ApplicationDatabaseAdapter.getInstance().getDirtyProducts();
                    if (dirtyItems != null)
                    {
                        for (ProductItem updatedItem : updatedList)
                        {
                            for (ProductItem dirtyItem : dirtyItems)
                            {
                                // Server results are matched to local rows by local id, not by server item id. A
                                // dirty row with no matching local id, or with an outcome not listed
                                // here, keeps its current status.
                                if (dirtyItem.getLocalId().equals(updatedItem.getLocalId()))
                                {
                                    // Result carries the sync result.
                                    if (updatedItem.getSyncResult().equals("Added")) // Sync the successful insert
                                    {
                                        // Only inserts carry a server item id back. It is stored
                                        // through updatePigId before the status is saved.
                                        dirtyItem.setServerItemId(updatedItem.getServerItemId());
                                        // Set the sync status to synced.
                                        dirtyItem.setSyncStatus(0);
                                        // Update the database row.
                                        ApplicationDatabaseAdapter.getInstance().updatePigId(dirtyItem);
                                        ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(dirtyItem);
                                    }
                                    // Sync the updated items
                                    else if (updatedItem.getSyncResult().equals("Updated"))
                                    {
                                        // Set the sync status to synced.
                                        dirtyItem.setSyncStatus(0);
                                        // Update the database row.
                                        ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(dirtyItem);
                                    }
                                    else if (updatedItem.getSyncResult().equals("Deleted"))
                                    {
                                        // Remove the database record for this item.
                                        ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem(dirtyItem);
                                    }
                                    else if (updatedItem.getSyncResult().equals("Error") || updatedItem.getSyncResult().equals("Rejected"))
                                    {
                                        markItemSyncError(dirtyItem);
                                    }
                                }
                            }
                        }
                    }

                    if (delegate != null)
                    {
                        delegate.onShoppingListUpdated();
                    }

                }
                else
                {
                    // The upload failed
                    onUpdateComplete(delegate);

                    String errorMessage;
                    switch (error.getCode())
                    {
                        case -1:
                            errorMessage = "No Internet connection";
                            break;
                        case 400:
                            errorMessage = String.format(Locale.getDefault(), "%d Bad request", error.getCode());
                            break;
                        case 404:
                            errorMessage = "Resource not found";
                            break;
                        default:
                            errorMessage = String.format(Locale.getDefault(), "%d Unexpected response code", error.getCode());
                            break;
                    }

                    Logger.getInstance().logError(errorMessage);
                }
            }
        });
    }

    private void onUpdateComplete(ShoppingListUpdateDelegate delegate)
    {
        // Rebuild local shopping list, include the clean items.
        rebuildItemsBySection();

        // Send the update failure callback.
        if (delegate != null)
        {
            delegate.onShoppingListUpdateFailed();
        }
    }

    private void saveItemsToDatabase(List<ShoppingListItem> newItems)
    {
        // Delete current rewards and coupons and replace them with new ones.
        ApplicationDatabaseAdapter.getInstance().deleteRewardsAndPoints();
        ApplicationDatabaseAdapter.getInstance().deleteCoupons();

        // Rewards, points and coupons are wiped and reinserted on every fetch, while products
        // already in itemsBySection are updated in place. A new server item whose quantity is not
        // 0, 1, 2 or 5 is not stored.
        for (ShoppingListItem newItem : newItems)
        {
            boolean exists = false;
            // Update the existing product records in the database from the shopping list array sorted by category
            for (List<ShoppingListItem> sectionItems : itemsBySection.values())
            {
                // exists keeps the result from the last section that contains the item.
                if (sectionItems.contains(newItem))
                {
                    exists = ApplicationDatabaseAdapter.getInstance().updateShoppingListItem(newItem);
                }
            }
            // Not found in local shopping list.
            if (!exists)
            {
                // Add new products to the database
                if (newItem.getQuantity().equals(2) || newItem.getQuantity().equals(5))
                {
                    ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(newItem);
                }
                // Add digital coupons to the database
                else if (newItem.getQuantity().equals(0))
                {
                    ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(newItem);
                }
                // Add rewards to the database
                else if (newItem.getQuantity().equals(1))
                {
                    Reward rew = (Reward) newItem;
                    ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(rew);

                    // Points and transactions are tied to the reward through getLastRewardId(), so
                    // these loops must run right after the reward insert above. Inserting any
                    // other row in between would attach them to the wrong reward.
                    for (PointValue points : rew.getPoints())
                    {
                        ApplicationDatabaseAdapter.getInstance().insertPoint(points, ApplicationDatabaseAdapter.getInstance().getLastRewardId());
                    }

                    for (Transaction trans : rew.getTransactions())
                    {
                        ApplicationDatabaseAdapter.getInstance().insertTransaction(trans, ApplicationDatabaseAdapter.getInstance().getLastRewardId());
                    }
                }

            }
        }

        // Check for deleted items on server
        for (List<ShoppingListItem> sectionItems : itemsBySection.values())
        {
            // Entries whose quantity is 0, 1 or 4 are never removed here, even when the server
            // list lacks them.
            for (ShoppingListItem localItem : sectionItems)
            {
                // Rewards, coupons and type 4 items are not checked against the server list.
                if ((!localItem.getQuantity().equals(1)) && (!localItem.getQuantity().equals(0)) && (!localItem.getQuantity().equals(4)))
                {
                    // The membership test relies on ShoppingListItem equality. Removal touches
                    // only the local row and its image, never the server.
                    if (!newItems.contains(localItem))
                    {
                        // Remove the item on the local device but do not issue a delete to the grocery server
                        // this is the only place without issuing a delete to the server
                        removeItemLocally(localItem);
                    }
                }
            }
        }
        // Rebuild the items per section
        rebuildItemsBySection();
    }

    final void markItemSyncError(ProductItem dirtyItem)
    {
        // Sync statuses 1, 2 and 3 map to statuses 4, 5 and 6. Any other sync status keeps the status it
        // already has. Only the field is set here.
        switch (dirtyItem.getSyncStatus())
        {
            // Item was added remotely
            case 1:
                dirtyItem.setSyncStatus(4);
                break;
            // Item was updated remotely
            case 2:
                dirtyItem.setSyncStatus(5);
                break;
            // Item was added locally, not sure when this status is hit.
            case 3:
                dirtyItem.setSyncStatus(6);
                break;
        }
    }

    /**
     * This method sets the facets for a shopping list view
     */
    public void loadFacets()
    {
        // filterCriteria is reloaded from resources on every call. Facets are appended, so calling
        // this on a filled list repeats every facet.
        filterCriteria = DataUtils.getAppContext().getResources().getStringArray(R.array.p2g_filter_criteria_array_shopping_list);
        Facet tempFacet;
        for (String type : filterCriteria)
        {
            tempFacet = new Facet();
            tempFacet.setLabel(type);
            // Label and name both hold the resource string. rebuildItemsBySection matches on the
            // name.
            tempFacet.setName(type);
            facets.add(tempFacet);
        }
    }

    /**
     * This method resets the selection on all facets
     */
    public void resetFacets()
    {
        if (facets == null)
            loadFacets();
        else
        {
            for (Facet f : facets)
            {
                f.setSelected(false);
            }
        }
    }

    /**
     * Sets this facet array.
     *
     * @param f The array of facets to set to this object.
     */
    public void setFacets(ArrayList<Facet> f)
    {
        // filterCriteria is not changed here, so the new facets' names must match its entries for
        // the filters to apply.
        facets = f;
    }

}
