/*
 * A recipe category browser that runs in one of four modes chosen by the "SCREEN_ID" intent extra:
 * 1 lists top-level categories under an ad carousel, 2 lists the subcategories of a chosen
 * category, 3 lists categories matching a search, and 4 lists the subcategories of a chosen search
 * category. Screens hand their selections to one another through the RecipesManager singleton
 * (pending, first, second and third category, search query, category filter), so onCreate,
 * onStart, onItemClick and CategoryAdapter read that shared state back by screenId. A row click
 * stores the selection and launches the next level, either another instance of this activity or
 * RecipesListActivity. Network requests show a progress dialog first, and the delegate callbacks
 * then swap the adapter or open the next screen and dismiss that dialog.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.common.activities.BaseAdCarouselActivity;
import com.altario.common.utils.Callback;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.callbacks.RecipeCategoriesRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeListRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeSearchedCategoriesDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;
import com.altario.util.logging.tune.TuneLogger;

import java.util.List;

/**
 * Activity to show the category browsing screen for recipes.
 *
 */
public class RecipesCategoriesActivity extends BaseAdCarouselActivity
        implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, RecipeCategoriesRetrieveDelegate,
        RecipeListRetrieveDelegate, RecipeSearchedCategoriesDelegate {

    //The list in which the categories are populated.
    private ListView categoriesList;
    // Adapter that handles population of the recipe categories
    private BaseAdapter categoryAdapter = null;
    // Variable to hold screen ID passed to this screen from other screens.
    private int screenId;
    //Search Layouts and EditText.
    private LinearLayout searchContainer;
    /**
     * Stays null until setNoAdsVisible(false) first inflates the search row; after that it points
     * at the field in the most recently inflated row.
     */
    private EditText searchEditText;
    //  No content error TextView.
    private TextView emptyLabel;

    /**
     * @see BaseAdCarouselActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchContainer = (LinearLayout) findViewById(R.id.recipes_search_fixedImage_layout);

        categoriesList = (ListView) findViewById(R.id.recipes_list_categories);
        emptyLabel = (TextView) findViewById(R.id.recipes_no_content_label);

        //read the screen id passed by the calling screen
        screenId = 0;
        // Without extras screenId stays 0, which only reaches the default branches, so no header,
        // ad or adapter is set up for the list.
        if (getIntent().getExtras() != null) {
            screenId = getIntent().getExtras().getInt("SCREEN_ID");
        }

        // Screen 5 is the id this activity passes to RecipesListActivity. When it arrives here,
        // the selected category is reset from RecipesManager.takePendingCategory(false).
        if (screenId == 5) {
            RecipesManager.getInstance().setPendingCategory(RecipesManager.getInstance().takePendingCategory(false));
        }

        // Opening the landing page clears any search query left in RecipesManager by an earlier
        // search.
        if (screenId == 1) {
            RecipesManager.getInstance().setSearchQuery(null);
        }

        //inflate the list header
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The header is inflated with no parent, so it has no list layout params; cases 1, 3 and 4
        // set them explicitly before adding it, while case 2 adds it without them.
        View header = inflater.inflate(R.layout.p2g_recipe_browse_list_header, null);
        RelativeLayout recipe_screen_pager_layout = (RelativeLayout) header.findViewById(R.id.recipe_screen_pager_layout);
        LinearLayout carouselView = (LinearLayout) findViewById(R.id.recipes_categories_adlayout);
        TextView top_information_text = (TextView) header.findViewById(R.id.top_information_text);
        // The search button toggles the search row through onClick below; this activity is its
        // listener.
        ImageButton searchImageButton = (ImageButton) findViewById(R.id.recipes_search_imageButton);
        searchImageButton.setOnClickListener(this);

        switch (screenId) {
            case 1:
                // sets ad slot id and retrieves ad when Landing Page is shown
                top_information_text.setVisibility(View.GONE);
                header.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                // Each case adds the header before the single setAdapter call at the end of
                // onCreate, because older Android versions reject addHeaderView once an adapter is
                // set. The header is non-selectable, so taps on it never reach onItemClick.
                categoriesList.addHeaderView(header, null, false);

                //show the recipe carousel
                adSlot = 4;
                ViewPager mPager = (ViewPager)header.findViewById(R.id.ad_view_pager);
                setupCarousel(mPager, R.drawable.brandable_recipe_image);

                // Only requests the categories; onItemsRetrieved builds the adapter later, so on
                // the landing screen categoryAdapter is still null when onCreate ends.
                fetchRecipeCategories();
                setTitleBar(getString(R.string.recipes_title_text));
                loadAd(adSlot, R.id.recipes_categories_adlayout);

                Logger.getInstance().logPageView("/planning/recipes/");
                new Callback() {
                                    @Override
                                    public void run() {
                                    }
                }.run();
                // The landing page logs its page load directly. The other screens log theirs when a
                // row is clicked.
                Logger.getInstance()
                        .logInfo(LoggerEventId.PAGE_LOAD,
                                "<Name>"
                                + RecipesCategoriesActivity.class
                                .getSimpleName() + "</Name>");
                break;

            case 2:
                // sets ad slot id and retrieves ad when 2nd level category
                // screen is shown
                categoriesList.setHeaderDividersEnabled(false);
                adSlot = 5;
                recipe_screen_pager_layout.setVisibility(View.GONE);
                top_information_text.setVisibility(View.GONE);

                loadAd(adSlot, R.id.recipes_categories_adlayout);

                // With a category chosen on the landing screen, its subcategories fill the list at
                // once. Otherwise, when the intent carries "recipeCategoryId", the whole category
                // tree is fetched and onItemsRetrieved picks the category with that id.
                if (RecipesManager.getInstance().takePendingCategory(false) != null) {
                    setTitleBar(RecipesManager.getInstance().takePendingCategory(false).getName());
                    categoryAdapter = new CategoryAdapter(this, R.layout.p2g_recipes_category_row,
                            RecipesManager.getInstance().takePendingCategory(false).getSubCategories());
                } else {
                    if (getIntent().getExtras() != null
                            && getIntent().getExtras().containsKey("recipeCategoryId")) {
                        fetchRecipeCategories();
                    }
                }
                categoriesList.addHeaderView(header, null, false);
                break;

            case 3:
                // sets ad slot id and retrieves ad when first level search screen is shown.
                categoriesList.setHeaderDividersEnabled(false);
                adSlot = 5;
                header.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                recipe_screen_pager_layout.setVisibility(View.GONE);

                // The query is stored URL-encoded by onEditorAction, so it is decoded before being
                // shown after the search message.
                if (RecipesManager.getInstance().getSearchQuery() != null) {
                    top_information_text
                            .setText(getResources().getString(
                                    R.string.recipes_SearchMessage_text)
                                    + " \""
                                    + DataUtils.urlDecode(RecipesManager.getInstance().getSearchQuery()) + "\"");
                }

                loadAd(adSlot, R.id.recipes_categories_adlayout);
                setTitleBar(getString(R.string.recipesSearch1_title_text));

                // A non-empty result list becomes the adapter; an empty one hides the list and
                // shows the no-match text in emptyLabel instead.
                List<RecipeCategory> searchedCategories = RecipesManager.getInstance().getSearchedCategories();

                if (!searchedCategories.isEmpty()) {
                    categoryAdapter = new CategoryAdapter(this, R.layout.p2g_recipes_category_row,
                            searchedCategories);
                } else {
                    categoriesList.setVisibility(View.GONE);
                    emptyLabel.setVisibility(View.VISIBLE);
                    emptyLabel.setText("There are no recipes to match your search.");
                }

                categoriesList.addHeaderView(header, null, false);
                break;

            case 4:
                // sets ad slot id and retrieves ad when 2nd level search screen is shown.
                categoriesList.setHeaderDividersEnabled(false);
                adSlot = 5;
                recipe_screen_pager_layout.setVisibility(View.GONE);

                header.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));

                // Both the query and the chosen search category are needed; for example query
                // "pasta" and category "Dinner" give the header text `<search message> "pasta":
                // Dinner`.
                if (RecipesManager.getInstance().getSearchQuery() != null
                        && RecipesManager.getInstance().getSecondCategory() != null) {
                    top_information_text
                            .setText(getResources().getString(
                                    R.string.recipes_SearchMessage_text)
                                    + " \""
                                    + DataUtils.urlDecode(RecipesManager.getInstance().getSearchQuery()) + "\": "
                                    + RecipesManager.getInstance().getSecondCategory().getName());
                }

                loadAd(adSlot, R.id.recipes_categories_adlayout);

                setTitleBar(getString(R.string.recipesSearch1_title_text));

                // Without a second category there is nothing to list, so the list is hidden and
                // the not-found message is shown.
                if (RecipesManager.getInstance().getSecondCategory() != null) {

                    categoryAdapter = new CategoryAdapter(this, R.layout.p2g_recipes_category_row,
                            RecipesManager.getInstance().getSecondCategory().getSubCategories());

                } else {
                    categoriesList.setVisibility(View.GONE);
                    emptyLabel.setVisibility(View.VISIBLE);
                    emptyLabel.setText(getString(R.string.recipesSearch2_recipesNotFound_message));
                }

                categoriesList.addHeaderView(header, null, false);
                break;

            default:
                break;
        }

        // Cases 1 and 2 hide the header text, so those screens show the search button; on the
        // search screens the text is left as laid out and, when visible, the button is hidden.
        if (top_information_text.getVisibility() == View.VISIBLE) {
            searchImageButton.setVisibility(View.GONE);
        } else {
            searchImageButton.setVisibility(View.VISIBLE);
        }

        // A non-selectable footer one pixel high, in the row background colour, closes off the
        // last row.
        final View footer = new View(this);
        footer.setMinimumHeight(1);
        footer.setBackgroundColor(getResources().getColor(R.color.product_cell_row_background_color));
        categoriesList.addFooterView(footer, null, false);
        categoriesList.setOnItemClickListener(this);

        // The adapter is still null on screen 1 and on screen 2 while a fetch is pending;
        // onItemsRetrieved attaches it there.
        if (categoryAdapter != null && categoriesList != null) {
            categoriesList.setAdapter(categoryAdapter);
        }
    }

    /**
     * Called when the activity starts and is now visible to the user.
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Tracks a content view per screen; screen 4 is not tracked, and screen 2 is tracked only
        // when a pending category exists to supply the name.
        switch (screenId) {
            case 1:
                TuneLogger.trackContentView("Recipe Landing", new String[]{});
                break;

            case 2:
                if (RecipesManager.getInstance().takePendingCategory(false) != null) {
                    TuneLogger.trackContentView("Recipe Category",
                            new String[]{RecipesManager.getInstance().takePendingCategory(false).getName()});
                }
                break;

            case 3:
                TuneLogger.trackSearch("Recipe Search", RecipesManager.getInstance().getSearchQuery(), new String[]{});
                break;
            default:
                break;
        }
    }
    /**
     * @see BaseAdCarouselActivity#onPause()
    */
    @Override
    protected void onPause() {
        super.onPause();
        categoriesList.invalidate();
    }

    /**
     * Handles back functionality for all screen levels.
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // On screen 2, with no filter built yet, the back press stores a partial filter with the
        // main category filled in and the subcategory placeholder left in place; for example
        // pending "Desserts" gives "/planning/recipes/Desserts/{Sub Category}/".
        switch (screenId) {
            case 2:
                // sets ad tag value of main category & sub category if sub
                // category has not
                // yet been selected.
                if (RecipesManager.getInstance().getCategoryFilter() == null
                        && RecipesManager.getInstance().takePendingCategory(false) != null) {
                    RecipesManager.getInstance().setCategoryFilter(
                            "/planning/recipes/{Main Category}/{Sub Category}/"
                                    .replace("{Main Category}", RecipesManager.getInstance()
                                            .takePendingCategory(false).getName()));
                }
                break;

            default:
                break;
        }
        super.onBackPressed();
    }

    /**
     * Overridden to use different layout file
     */
    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_recipes_categories;
    }

    /**
     * @see com.altario.common.activities.BaseAdCarouselActivity#onClick(View v)
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            case R.id.recipes_search_imageButton:
                // The container holds one child while the search row is hidden and two once
                // setNoAdsVisible(false) inserts the row at index 0, so the same button opens or
                // closes the search row.
                if (searchContainer.getChildCount() == 1) {
                    setNoAdsVisible(false);
                    DisplayUtils.showKeyboard(searchEditText, this);
                } else {
                    DisplayUtils.hideKeyboard(searchEditText, this);
                    setNoAdsVisible(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     * Handles click listeners for all list items for all category level screens
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // getItemAtPosition goes through the list's header-aware adapter, so the position already
        // accounts for the header row.
        RecipeCategory recipeCategory = (RecipeCategory) parent
                .getItemAtPosition(position);
        // Screen 2 without a selected category lists the top-level categories, so it acts as 1.
        int level = (screenId == 2 && RecipesManager.getInstance().takePendingCategory(false) == null) ? 1 : screenId;

        // Only a top-level choice is recorded as the first category.
        if (level == 1) {
            RecipesManager.getInstance().setFirstCategory(recipeCategory);
        }

        switch (level) {
            //From top level link to second level browse recipe category screen
            case 1:
                // For example a click on "Breakfast" logs "/planning/recipes/Breakfast/".
                String adTagValues = "/planning/recipes/{Main Category}/".replace(
                        "{Main Category}", recipeCategory.getName());
                Logger.getInstance().logPageView(adTagValues);
                new Callback() {
                            @Override
                            public void run() {
                                Logger.getInstance()
                                        .logInfo(LoggerEventId.PAGE_LOAD, "<Name>RecipesCategory</Name>");
                            }
                }.run();
                // The filter is cleared so that the next screen 2 builds a new one for this main
                // category rather than reusing the previous one.
                RecipesManager.getInstance().setCategoryFilter(null);

                // sets the recipe category object of user selected recipe for
                // 2nd category level screen
                RecipesManager.getInstance().setPendingCategory(recipeCategory);
                Bundle recipeListBundle = new Bundle();
                recipeListBundle.putInt("SCREEN_ID", 2);
                // The new screen 2 instance reads the pending category set just above in its
                // onCreate.
                ActivityUtil.launchActivityWithBundleTransition(this, RecipesCategoriesActivity.class, false,
                        recipeListBundle, R.anim.slide_in_right, R.anim.slide_out_left);

                // Enable click listeners
                parent.setEnabled(true);

                break;

                //From second level browse category screen to third level recipe list screen
            case 2:
                // The filter is built once per main category and keeps its "{Sub Category}"
                // placeholder; only the local copy is filled, so each later subcategory click can
                // reuse it. For example main "Desserts" and sub "Cakes" log
                // "/planning/recipes/Desserts/Cakes/".
                if (RecipesManager.getInstance().getCategoryFilter() == null) {
                    RecipesManager.getInstance().setCategoryFilter(
                            "/planning/recipes/{Main Category}/{Sub Category}/"
                                    .replace("{Main Category}", RecipesManager.getInstance()
                                            .takePendingCategory(false).getName()));
                }
                String tagValue = RecipesManager.getInstance().getCategoryFilter();
                tagValue = tagValue
                        .replace("{Sub Category}", recipeCategory.getName());

                Logger.getInstance().logPageView(tagValue);
                new Callback() {
                    @Override
                    public void run() {
                        Logger.getInstance()
                                .logInfo(LoggerEventId.PAGE_LOAD, "<Name>RecipesList</Name>");
                    }
                }.run();
                // putting selected category on top of stack for 3rd category
                // level screen
                RecipesManager.getInstance().setPendingCategory(recipeCategory);
                Bundle newBundle = new Bundle();
                // The category id goes along with SCREEN_ID 5 so the recipe list knows which
                // subcategory to load.
                newBundle.putInt("SCREEN_ID", 5);
                //put the selected recipe category id into the bundle to pass to the next activity
                newBundle.putLong("recipeCategoryId",
                        recipeCategory.getId());
                ActivityUtil.launchActivityWithBundleTransition(this, RecipesListActivity.class, false,
                        newBundle, R.anim.slide_in_right, R.anim.slide_out_left);

                // Enable click listeners
                parent.setEnabled(true);
                break;

             //From first level search screen to second level search category screen
            case 3:
                // For example a search category "Dinner" logs "/planning/recipes/Dinner/".
                String tag_Value = "/planning/recipes/{Main Category}/".replace(
                        "{Main Category}", recipeCategory.getName());
                Logger.getInstance().logPageView(tag_Value);
                new Callback() {
                    @Override
                    public void run() {
                        Logger.getInstance()
                                .logInfo(LoggerEventId.PAGE_LOAD,
                                        "<Name>Recipes Search Category</Name>");
                    }
                }.run();

                // sets the selected recipe category for the 2nd level search
                // results activity
                RecipesManager.getInstance().setSecondCategory(recipeCategory);

                Bundle searchBundle = new Bundle();
                searchBundle.putInt("SCREEN_ID", 4);
                // Screen 4 reads the second category set above, both in onCreate and in
                // CategoryAdapter.
                ActivityUtil.launchActivityWithBundleTransition(this, RecipesCategoriesActivity.class, false,
                        searchBundle, R.anim.slide_in_right, R.anim.slide_out_left);

                // Enable click listeners
                parent.setEnabled(true);
                break;

                // sets ad tag value of the sub category and loads its recipes
            case 4:

                // The search category stands in as the main category here; for example "Dinner"
                // and "Pasta" log "/planning/recipes/Dinner/Pasta/".
                String adTagValue = "/planning/recipes/{Main Category}/{Sub Category}/"
                        .replace("{Main Category}", RecipesManager.getInstance()
                                .getSecondCategory().getName());
                adTagValue = adTagValue.replace("{Sub Category}",
                        recipeCategory.getName());

                Logger.getInstance().logPageView(adTagValue);
                new Callback() {
                            @Override
                            public void run() {
                                Logger.getInstance()
                                        .logInfo(LoggerEventId.PAGE_LOAD, "<Name>Recipes Search List</Name>");
                            }
                }.run();

                // The dialog is dismissed by onRecipeListRetrieved or onRecipeListError once the
                // request ends.
                ActivityUtil.showProgressDialog(this);

                RecipesManager.getInstance().setThirdCategory(recipeCategory);
                // The category's count is passed as the categoryLevel argument of the recipe page
                // request.
                loadCategoryRecipes(recipeCategory.getId(), recipeCategory.getCount());

                // Enable click listeners
                parent.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * @see RecipeCategoriesRetrieveDelegate#onItemsRetrieved()
     */
    @Override
    public void onItemsRetrieved() {

        // Reset first, so that after the loop a non-null adapter means a category with the
        // requested id was found.
        categoryAdapter = null;

        //if we need to auto-navigate to a particular category based on what was passed in.
        if (getIntent().getExtras().containsKey("recipeCategoryId")) {
            // Defaults to 0 when the extra holds no long, which then matches only a category whose
            // id is 0.
            long cat_id = getIntent().getExtras().getLong("recipeCategoryId", 0L);
            for (RecipeCategory recipeCategory : RecipesManager.getInstance().getCategories()) {
                if (recipeCategory.getId() == cat_id) {

                    //select the matching category and show its sub categories
                    RecipesManager.getInstance().setPendingCategory(recipeCategory);

                    setTitleBar(RecipesManager.getInstance().takePendingCategory(false).getName());
                    categoryAdapter = new CategoryAdapter(this, R.layout.p2g_recipes_category_row,
                            RecipesManager.getInstance().takePendingCategory(false).getSubCategories());
                    // Stops at the first category whose id matches.
                    break;
                }
            }
        }

        // With no id in the intent or no match, the full top-level list is shown instead.
        if (categoryAdapter == null) {
            //either there was no category to navigate to, or we didn't find one that matched
            //so just update the displayed categories to the list we loaded.
            categoryAdapter =
                        new CategoryAdapter(this, R.layout.p2g_recipes_category_row,
                                RecipesManager.getInstance().getCategories());
        }

        // Replaces whatever adapter was set, then dismisses the dialog shown by
        // fetchRecipeCategories or by the retry button.
        categoriesList.setAdapter(categoryAdapter);
        ActivityUtil.dismissDialog(this);
    }

    /**
     *
     * @see RecipeCategoriesRetrieveDelegate#onRecipeCategoriesError()
     */
    @Override
    public void onRecipeCategoriesError() {
        ActivityUtil.dismissDialog(this);
        // Passing 2 makes the retry button fetch the categories again.
        showErrorDialog(getString(R.string.message_connectionError),
                2);

    }

    /**
     *
     * @see RecipeSearchedCategoriesDelegate#onSearchedCategoriesRetrieved()
     */
    @Override
    public void onSearchedCategoriesRetrieved() {

        // Opens screen 3, which reads the results from RecipesManager.getSearchedCategories() in
        // its onCreate.
        Bundle bundle = new Bundle();
        bundle.putInt("SCREEN_ID", 3);

        if (screenId != 1) {
            ActivityUtil.launchActivityWithBundleTransition(this, RecipesCategoriesActivity.class, false,
                    bundle, R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            ActivityUtil.launchActivityWithBundleTransition(this, RecipesCategoriesActivity.class, false,
                    bundle, R.anim.slide_in_right, R.anim.slide_out_left);
        }

        ActivityUtil.dismissDialog(this);
    }

    /**
     *
     * @see RecipeSearchedCategoriesDelegate#onSearchedCategoriesError()
     */
    @Override
    public void onSearchedCategoriesError() {

        // A failed search still opens screen 3, which then lists whatever RecipesManager holds as
        // searched categories.
        Bundle bundle = new Bundle();
        bundle.putInt("SCREEN_ID", 3);
        ActivityUtil.launchActivityWithBundleTransition(this, RecipesCategoriesActivity.class, false,
                bundle, R.anim.slide_in_right, R.anim.slide_out_left);

        ActivityUtil.dismissDialog(this);

    }

    /**
     *
     * @see RecipeListRetrieveDelegate#onRecipeListRetrieved()
     */
    @Override
    public void onRecipeListRetrieved() {
        // Opens the recipe list with SCREEN_ID 3; the chosen subcategory was stored with
        // setThirdCategory before the request was made.
        Bundle bundle = new Bundle();
        bundle.putInt("SCREEN_ID", 3);

        ActivityUtil.launchActivityWithBundleTransition(this, RecipesListActivity.class, false,
                bundle, R.anim.slide_in_right, R.anim.slide_out_left);

        ActivityUtil.dismissDialog(this);
    }

    /**
     * Called when the recipe list could not be retrieved.
     * @param errorCode
     */
    @Override
    public void onRecipeListError(int errorCode) {
        // Only the progress dialog is closed; the user stays on this screen and no message is
        // shown.
        ActivityUtil.dismissDialog(this);
    }

    /**
     * Used to update the recipe list and display categories.
     */
    private void fetchRecipeCategories() {
        // The dialog shown here is dismissed by onItemsRetrieved or onRecipeCategoriesError.
        ActivityUtil.showProgressDialog(this);
        RecipesManager.getInstance().fetchCategories(this);

    }

    /**
     * @param searchTerm Search term for which the search is performed
     */
    private void searchRecipes(String searchTerm) {
        // The term arrives URL-encoded from onEditorAction; the outcome comes back through
        // onSearchedCategoriesRetrieved or onSearchedCategoriesError.
        RecipesManager.getInstance().searchCategories(this, searchTerm);

    }

    /**
     * Used to update the recipes list and their categories..
     * @param categoryId Id of the selected category
     * @param categoryLevel Value of the selected category passed along with the request
     */
    private void loadCategoryRecipes(long categoryId, int categoryLevel) {
        // The outcome comes back through onRecipeListRetrieved or onRecipeListError.
        RecipesManager.getInstance().fetchRecipePage(this, categoryId, categoryLevel);

    }

    /**
     * Used to display any errors.
     * @param errorMessage Error message
     * @param screenId Screen ID
     */
    protected void showErrorDialog(final String errorMessage,
            final int screenId) {
        // The dialog cannot be cancelled, so the user must pick Retry or Cancel. The screenId
        // parameter hides the field of the same name and decides whether Retry fetches again.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.retry,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ActivityUtil.showProgressDialog(RecipesCategoriesActivity.this);
                        // onRecipeCategoriesError is the caller here and passes 2, so Retry
                        // fetches the categories again and the result returns through
                        // onItemsRetrieved.
                        if (screenId == 2) {
                            RecipesManager.getInstance().fetchCategories(RecipesCategoriesActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                    .setMessage(errorMessage).setCancelable(false).create();
        alertDialog.show();
    }

    /**
     * @see TextView.OnEditorActionListener#onEditorAction(TextView, int, KeyEvent)
     */
    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        // Soft-keyboard actions arrive with a null event, while hardware keys arrive as down and
        // up events; only the null or down case is handled, so one Enter press starts only one
        // search. Returning true consumes every event.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // A blank or whitespace-only term shows the missing-term message in place of the
                // list and starts no search.
                if (searchEditText.getText().toString().trim().equals("")) {
                    categoriesList.setVisibility(View.GONE);
                    emptyLabel.setText(getString(R.string.message_recipesSearchTermMissing));
                    emptyLabel.setVisibility(View.VISIBLE);
                    DisplayUtils.hideKeyboard(v, this);

                } else {
                    // The current screen id is saved as text under "screen_id" in the private
                    // "SCREEN" preferences before the search starts.
                    SharedPreferences.Editor preferences = getSharedPreferences(
                            "SCREEN", MODE_PRIVATE).edit();
                    preferences.putString("screen_id", Integer.toString(screenId));
                    preferences.apply();
                    // The term is trimmed and then URL-encoded; screens 3 and 4 decode it again
                    // for their header text.
                    searchRecipes(DataUtils.urlEncode(searchEditText.getText()
                            .toString().trim()));
                    ActivityUtil.showProgressDialog(this);
                }

            }
        }
        return true;
    }

    /**
     * Shows the search field when false, removes it when true.
     * @param visibility Flag used to set ad visibility.
     */
    private void setNoAdsVisible(boolean visibility) {
        if (!visibility) {
            // The child count guard keeps a second tap from inserting the search row twice.
            if (searchContainer.getChildCount() == 1) {
                View searchView = getLayoutInflater().inflate(R.layout.p2g_recipe_search_layout, null);
                searchContainer.addView(searchView, 0, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // The lookup runs over the whole activity and finds the field inside the row just
                // added; the listener and focus are set again on each inflation.
                searchEditText = (EditText) findViewById(R.id.recipes_searchRecipe_editText);
                searchEditText.setOnEditorActionListener(this);
                searchEditText.requestFocus();
            }

        } else {
            // Index 0 is the search row only when it was added; onClick checks the child count
            // before calling this.
            searchContainer.removeViewAt(0);
        }
    }

    //Binds the recipe categories to the rows of the list.
    private class CategoryAdapter extends ArrayAdapter<RecipeCategory> {

        /**
         * Row layout kept so getView can inflate new rows.
         */
        int layoutResId;

        public CategoryAdapter(Context context, int layoutResId,
                List<RecipeCategory> items) {
            super(context, layoutResId, items);

            this.layoutResId = layoutResId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so only new rows are inflated.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutResId, null);
            }

            RecipeCategory category = null;

            // Except on screen 2 with no pending category, rows are read from RecipesManager by
            // screenId instead of from the adapter's own items. This works because each adapter
            // was built from the same list, so positions line up.
            switch (screenId) {
                case 1:
                    if (RecipesManager.getInstance().getCategories() != null
                            && RecipesManager.getInstance().getCategories().size() > 0) {
                        category = RecipesManager.getInstance().getCategories().get(position);
                    }
                    break;
                case 2:
                    // With no selected category, rows come from the list passed to this adapter.
                    // With no subcategories on the selected category, rows fall back to
                    // RecipesManager.takePendingCategory(false).
                    if (RecipesManager.getInstance().takePendingCategory(false) == null) {
                        category = getItem(position);
                    } else if (RecipesManager.getInstance().takePendingCategory(false).getSubCategories() == null) {
                        category = RecipesManager.getInstance().takePendingCategory(false).getSubCategories()
                                .get(position);
                    } else {
                        category = RecipesManager.getInstance().takePendingCategory(false)
                                .getSubCategories().get(position);
                    }
                    break;
                case 3:
                    if (RecipesManager.getInstance().getSearchedCategories() != null
                            && !RecipesManager.getInstance().getSearchedCategories().isEmpty()) {
                        category = RecipesManager.getInstance().getSearchedCategories().get(position);
                    }
                    break;
                case 4:
                    if (RecipesManager.getInstance().getSecondCategory().getSubCategories() != null
                            && RecipesManager.getInstance().getSecondCategory().getSubCategories().size() > 0) {
                        category = RecipesManager.getInstance().getSecondCategory().getSubCategories()
                                .get(position);
                    }
                    break;
                default:
                    break;
            }

            if (category != null) {
                TextView categoryNameTextView = (TextView) view
                        .findViewById(R.id.recipesCategoryRow_name);
                // Search screens add the match count; for example "Pasta" with count 14 reads
                // "Pasta (14)".
                if (screenId == 3 || screenId == 4) {
                    categoryNameTextView.setText(category.getName() + " ("
                                + category.getCount() + ")");
                } else {
                    categoryNameTextView.setText(category.getName());
                }
                ImageView categoryRowImage = (ImageView) view.findViewById(R.id.recipeCategoryRow_image);

                //if there is a image file available, use it.
                String drawableResourceName = "drawable/generic_recipe_icons_" + category.getId();
                int resourceId = getResources().getIdentifier(drawableResourceName, null, getPackageName());
                try {
                    categoryRowImage.setImageDrawable(getResources().getDrawable(resourceId));
                } catch (Resources.NotFoundException ex) {
                    //fall back to just the retailer's logo
                    categoryRowImage.setImageDrawable(getResources().getDrawable(R.drawable.p2g_retailer_logo));
                }
            }
            return view;
        }
    }
}
