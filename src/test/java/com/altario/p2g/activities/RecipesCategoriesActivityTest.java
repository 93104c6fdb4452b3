/*
 * Tests the recipe category screens under Robolectric with a StubServer. setUp starts the app
 * cold, opens Recipes from the home quick menu and waits for the top categories. The tests check
 * the top list and drill from a category to a subcategory to its recipes. They also run the
 * search, whose results are category lists with match counts that lead to the matching recipe. The
 * private list and rows helpers read the category ListView of whichever screen is passed, since
 * each level is its own activity with the same list id.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recipe categories, the recipes of a category, and the recipe search. */
@RunWith(RobolectricTestRunner.class)
public class RecipesCategoriesActivityTest {

    private StubServer server;
    private Activity categories;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        Lists.clickable(home.findViewById(R.id.quick_menu_container), "Recipes").performClick();
        categories = AppDriver.follow(home, RecipesCategoriesActivity.class);
        // The tests read the rows straight away, so setUp waits until the first level has rows.
        AppDriver.until(() -> !rows(categories).isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRecipesMenuListsTheCategories() {
        // The list must hold exactly these two categories, in this order.
        assertEquals(Arrays.asList("Dinner", "Desserts"), rows(categories));
    }

    @Test
    public void aSubcategoryListsItsRecipes() throws Exception {
        Lists.tap(list(categories), "Dinner");
        // A subcategory level is a new screen of the same kind, so it is followed without naming
        // its class.
        Activity dinner = AppDriver.follow(categories, 500);
        assertEquals(Arrays.asList("Chicken", "Pasta"), rows(dinner));

        Lists.tap(list(dinner), "Pasta");
        // The last level is a RecipesListActivity, which uses its own list id.
        Activity recipes = AppDriver.follow(dinner, RecipesListActivity.class);

        assertEquals(Arrays.asList("Penne with Spinach"), Lists.rows((ListView) recipes.findViewById(R.id.recipes_list_view)));
    }

    @Test
    public void aSearchListsTheCategoriesWithMatchingRecipes() throws Exception {
        // The search field is used only after the search button is clicked.
        categories.findViewById(R.id.recipes_search_imageButton).performClick();
        EditText term = categories.findViewById(R.id.recipes_searchRecipe_editText);
        term.setText("oats");
        // The search is sent with the keyboard's Go action, not a button.
        term.onEditorAction(EditorInfo.IME_ACTION_GO);

        Activity results = AppDriver.follow(categories, 500);
        // Results show only the categories that have matches, each with its count: one match under
        // Desserts, then one under its Cookies subcategory.
        assertEquals(Arrays.asList("Desserts (1)"), rows(results));
        Lists.tap(list(results), "Desserts (1)");
        Activity desserts = AppDriver.follow(results, 500);
        assertEquals(Arrays.asList("Cookies (1)"), rows(desserts));
        Lists.tap(list(desserts), "Cookies (1)");
        Activity recipes = AppDriver.follow(desserts, RecipesListActivity.class);

        assertEquals(Arrays.asList("Oatmeal Cookies"), Lists.rows((ListView) recipes.findViewById(R.id.recipes_list_view)));
    }

    /** A search typed with spaces around the word lists its categories, headed with the word alone. */
    @Test
    public void aSearchIgnoresSpacesAroundTheTerm() throws Exception {
        categories.findViewById(R.id.recipes_search_imageButton).performClick();
        EditText term = categories.findViewById(R.id.recipes_searchRecipe_editText);
        // The spaces on both sides must be dropped both for the search and for the heading that
        // shows the word.
        term.setText(" oats ");
        term.onEditorAction(EditorInfo.IME_ACTION_GO);

        Activity results = AppDriver.follow(categories, 500);
        // Here the rows are awaited rather than asserted at once, so rows that fill after the
        // screen opens still pass.
        AppDriver.until(() -> rows(results).equals(Arrays.asList("Desserts (1)")));
        Lists.tap(list(results), "Desserts (1)");
        Activity desserts = AppDriver.follow(results, 500);
        AppDriver.until(() -> list(desserts).getCount() > 0);
        // Row 0 carries the heading. The quoted word has no spaces, which shows the term was
        // trimmed.
        assertEquals("Recipes matching \"oats\": Desserts",
                ((TextView) Lists.view(list(desserts), 0).findViewById(R.id.top_information_text)).getText().toString());
    }

    /**
     * Every category level uses this id, so one helper serves each screen.
     */
    private static ListView list(Activity a) {
        return a.findViewById(R.id.recipes_list_categories);
    }

    private static java.util.List<String> rows(Activity a) {
        return Lists.rows(list(a));
    }
}
