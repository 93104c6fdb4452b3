/*
 * Holds recipe browsing state in a single, lazily created instance and turns recipe web service
 * replies into stored results and delegate callbacks. Each fetch method passes a completion
 * handler to the recipe API. The matching handle method stores the returned object in a field,
 * then calls the delegate, so a delegate should read the getter only after its success callback.
 * On failure the handlers log a message chosen by error code and call the delegate's error method.
 * Recording ingredients writes shopping list rows through the database adapter and records or
 * resets rating actions through AppRatingUtils.
 */
package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.apis.WSManagerRecipeApi;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.EmailDelegate;
import com.altario.p2g.business.callbacks.RecipeCategoriesRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeDetailsRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeListRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeSearchedCategoriesDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RecipesManager {

    /**
     * Created on the first getInstance call and then kept in this static field, so all callers
     * share the fields below.
     */
    private static RecipesManager instance;
    /**
     * Set by searchCategories or setSearchQuery and read by fetchRecipePage, so a page fetch uses
     * whichever query was set last, or null if neither has run.
     */
    private String searchQuery;
    /**
     * Replaced on each successful category search and emptied on a failed one; the getter turns
     * null into a new empty list.
     */
    private List<RecipeCategory> searchedCategories;
    private RecipeCategory thirdCategory;
    private RecipeCategory firstCategory;
    private RecipeCategory secondCategory;
    private List<RecipeCategory> categories;
    /**
     * Overwritten by every successful reply to fetchRecipes or fetchRecipePage, including an empty
     * list.
     */
    private List<Recipe> recipes;
    private RecipeDetails recipeDetails;
    /**
     * Handed out by takePendingCategory, which may clear it.
     */
    private RecipeCategory pendingCategory;
    private String categoryFilter;

    private RecipesManager() {
    }

    public static RecipesManager getInstance() {
        if (instance == null) {
            instance = new RecipesManager();
        }

        return instance;
    }

    /**
     * On success the list is read through getCategories once onItemsRetrieved has been called.
     */
    public void fetchCategories(final RecipeCategoriesRetrieveDelegate delegate) {
        WSManagerRecipeApi.getInstance().getCategories(new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                handleCategoriesResult(delegate, object, errorMessage);
            }
        });
    }

    public void fetchRecipes(final RecipeListRetrieveDelegate delegate, long categoryId) {
        WSManagerRecipeApi.getInstance().getCategoryRecipes(categoryId, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                handleRecipeListResult(delegate, object, errorMessage);
            }
        });
    }

    /**
     * Shares handleRecipeListResult with fetchRecipes, so both write the same recipes field and
     * the later reply wins.
     */
    public void fetchRecipePage(final RecipeListRetrieveDelegate delegate, long categoryId, int pageNumber) {
        WSManagerRecipeApi.getInstance().searchRecipes(categoryId, pageNumber, searchQuery, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                handleRecipeListResult(delegate, object, errorMessage);
            }
        });
    }

    public void fetchRecipeDetails(final RecipeDetailsRetrieveDelegate delegate, long recipeId) {
        WSManagerRecipeApi.getInstance().getRecipeDetails(recipeId, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                handleDetailsResult(delegate, object, errorMessage);
            }
        });
    }

    public void searchCategories(final RecipeSearchedCategoriesDelegate delegate, String searchQuery) {
        // Stored before the request so that later fetchRecipePage calls search with the same
        // query.
        this.searchQuery = searchQuery;
        WSManagerRecipeApi.getInstance().searchCategories(this.searchQuery, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                handleSearchedCategoriesResult(delegate, object, errorMessage);
            }
        });
    }

    /**
     * Any non-null reply object counts as success and errorMessage is not read; on failure the
     * rating actions are reset before onEmailFailed is called.
     */
    public void emailRecipe(final EmailDelegate delegate, String email, String name, long recipeId) {
        WSManagerRecipeApi.getInstance().emailRecipe(email, name, recipeId, new WSCompletionHandler() {
            @Override
            public void onComplete(Object object, ErrorMessage errorMessage) {
                if (object != null) {
                    delegate.onItemsRetrieved();
                } else {
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    delegate.onEmailFailed();
                }
            }
        });
    }

    /**
     * Records one rating action per call, however many ingredients are new. Blank names and
     * headings are skipped, so for three ingredients where one is a heading, two rows are added or
     * incremented.
     */
    public void recordIngredients(List<Ingredient> collection) {
        // Increment rate app counter
        AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateRecipeCounterEnabled");

        for (Ingredient item : collection) {
            if (!DataUtils.isBlank(item.getName()) && !item.isHeading()) {
                // A non-numeric id makes Long.parseLong throw NumberFormatException, which stops
                // the loop with the earlier items already written.
                long productId = Long.parseLong(item.getId());
                // The match key is the ingredient's toString text, which recordItem trims before
                // the lookup.
                recordItem(item.toString(), productId);
            }
        }
    }

    /**
     * Unlike recordIngredients, this does not skip headings or blank names, and it records a
     * rating action only when a new row was inserted.
     */
    public void recordIngredient(Ingredient item) {
        long productId = Long.parseLong(item.getId());
        boolean exists = recordItem(item.toString(), productId);

        if (!exists) {
            // Increment rate app counter
            AppRatingUtils.recordAction(DataUtils.getAppContext(), "RateRecipeCounterEnabled");
        }
    }

    /**
     * Adds or updates a recipe item matched by trimmed name. Returns true when an existing item
     * was updated and false when a new one was inserted. For example, an item at sync status 2 with
     * amount 5 becomes amount 6, and an item at sync status 1 goes back to amount 1. In both cases
     * the sync status becomes 2.
     */
    private boolean recordItem(String name, long productId) {
        boolean exists = true;
        CircularItem item = ApplicationDatabaseAdapter.getInstance().getRecipeProductByName(name.trim());
        if (item != null) {
            // Items at sync status 1 restart at amount 1, others are incremented.
            if (item.getSyncStatus() == 1) {
                item.setAmount(1);
            } else {
                item.setAmount(item.getAmount() + 1);
            }

            // Cap at 999
            if (item.getAmount() > 999) {
                // For example, an item at amount 999 with sync status 2 goes to 1000 and is set
                // back to 999 here.
                item.setAmount(999);
            }

            // Items at sync status 3 keep it.
            if (item.getSyncStatus() != 3) {
                item.setSyncStatus(2);
            }

            // The status and the amount are written by two separate adapter calls.
            ApplicationDatabaseAdapter.getInstance().updateProductDirtyBit(item);
            ApplicationDatabaseAdapter.getInstance().updateProductAmount(item);
        } else {
            // Create a new record
            item = new CircularItem();
            item.setName(name.trim());
            item.setCategoryId(0L);
            item.setAmount(1);
            item.setSource("Recipe");
            // New items start at sync status 3, so recording the same name again keeps sync status 3
            // and raises the amount from 1 to 2.
            item.setSyncStatus(3);
            item.setProductId(productId);
            item.setQuantity(2);

            // The database id returned by the insert is kept as the item's local id, as a string.
            long id = ApplicationDatabaseAdapter.getInstance().insertShoppingListItem((ShoppingListItem) item);
            item.setLocalId(String.valueOf(id));
            exists = false;
        }
        return exists;
    }

    /**
     * Returns the stored category either way; with needReset true the field is cleared, so the
     * next call returns null until setPendingCategory runs again.
     */
    public RecipeCategory takePendingCategory(boolean needReset) {
        RecipeCategory pendingCategory;
        if (needReset) {
            pendingCategory = this.pendingCategory;
            this.pendingCategory = null;
        } else {
            pendingCategory = this.pendingCategory;
        }
        return pendingCategory;
    }

    public void setPendingCategory(RecipeCategory pendingCategory) {
        this.pendingCategory = pendingCategory;
    }

    public List<RecipeCategory> getCategories() {
        return categories;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public RecipeDetails getRecipeDetails() {
        return recipeDetails;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Never returns null: a missing list is replaced with an empty one that is stored, so callers
     * may add to it.
     */
    public List<RecipeCategory> getSearchedCategories() {
        if (searchedCategories == null) {
            searchedCategories = new ArrayList<>();
        }
        return searchedCategories;
    }

    public void setSearchedCategories(List<RecipeCategory> searchedCategories) {
        this.searchedCategories = searchedCategories;
    }

    public RecipeCategory getThirdCategory() {
        return thirdCategory;
    }

    public void setThirdCategory(RecipeCategory thirdCategory) {
        this.thirdCategory = thirdCategory;
    }

    public RecipeCategory getFirstCategory() {
        return firstCategory;
    }

    public void setFirstCategory(RecipeCategory firstCategory) {
        this.firstCategory = firstCategory;
    }

    public RecipeCategory getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(RecipeCategory secondCategory) {
        this.secondCategory = secondCategory;
    }

    public String getCategoryFilter() {
        return categoryFilter;
    }

    public void setCategoryFilter(String categoryFilter) {
        this.categoryFilter = categoryFilter;
    }

    /**
     * The reply object is cast unchecked to a category list. When object is null, errorMessage
     * must be non-null or getCode throws. Code -1 logs "No Internet connection" and leaves rating
     * actions alone; any other code also resets them.
     */
    private void handleCategoriesResult(RecipeCategoriesRetrieveDelegate delegate, Object object, ErrorMessage errorMessage) {
        if (object != null) {
            categories = (List<RecipeCategory>) object;
            delegate.onItemsRetrieved();
        } else {
            String message;
            switch (errorMessage.getCode()) {
                case -1:
                    message = "No Internet connection";
                    break;

                default:
                    // For example, code 500 logs "500 Unexpected response code".
                    message = String.format(Locale.getDefault(), "%d Unexpected response code", errorMessage.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
            }

            Logger.getInstance().logError(message);
            delegate.onRecipeCategoriesError();
        }
    }

    /**
     * Same pattern as the category handler, with one more case: 404 logs "404 Not found" and, like
     * the default case, resets rating actions.
     */
    private void handleDetailsResult(RecipeDetailsRetrieveDelegate delegate, Object object, ErrorMessage errorMessage) {
        if (object != null) {
            recipeDetails = (RecipeDetails) object;
            delegate.onRecipeDetailsRetrieved();
        } else {
            String message;

            switch (errorMessage.getCode()) {
                case -1:
                    message = "No Internet connection";
                    break;
                case 404:
                    message = String.format(Locale.getDefault(), "%d Not found", errorMessage.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
                default:
                    message = String.format(Locale.getDefault(), "%d Unexpected response code", errorMessage.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                    break;
            }

            Logger.getInstance().logError(message);
            delegate.onRecipeDetailsError();
        }
    }

    /**
     * Success and failure both end in a delegate call. A non-null but empty list is stored and
     * then reported as onRecipeListError(404) without logging, so the delegate cannot tell it from
     * a not-found reply.
     */
    private void handleRecipeListResult(RecipeListRetrieveDelegate delegate, Object object, ErrorMessage errorMessage) {
        if (object != null) {
            recipes = (List<Recipe>) object;

            if (recipes.isEmpty()) {
                // A success has no error message; an empty list counts as not found.
                delegate.onRecipeListError(404);
            } else {
                delegate.onRecipeListRetrieved();
            }
        } else {
            String message;

            switch (errorMessage.getCode()) {
                case -1:
                    message = "No Internet connection";
                    break;

                default:
                    message = String.format(Locale.getDefault(), "%d Unexpected response code", errorMessage.getCode());
                    AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());

                    break;
            }

            Logger.getInstance().logError(message);
            // The raw code is passed on, so the delegate receives -1 for no connection and the
            // server code otherwise.
            delegate.onRecipeListError(errorMessage.getCode());
        }
    }

    /**
     * Unlike the other handlers, a failed search never resets rating actions. It empties any
     * earlier results, so getSearchedCategories then returns an empty list.
     */
    private void handleSearchedCategoriesResult(RecipeSearchedCategoriesDelegate delegate, Object object, ErrorMessage errorMessage) {
        if (object != null) {
            setSearchedCategories((List<RecipeCategory>) object);

            // The field was just set from a non-null object, so it is not null here; an empty
            // result stays stored and is reported through the error callback.
            if (searchedCategories.isEmpty()) {
                delegate.onSearchedCategoriesError();
            } else {
                delegate.onSearchedCategoriesRetrieved();
            }
        } else {
            if (searchedCategories != null) {
                searchedCategories.clear();
            }

            String message;
            switch (errorMessage.getCode()) {
                case -1:
                    message = "No Internet connection";
                    break;

                default:
                    message = String.format(Locale.getDefault(), "%d Unexpected response code", errorMessage.getCode());
                    break;
            }

            Logger.getInstance().logError(message);
            delegate.onSearchedCategoriesError();
        }
    }
}
