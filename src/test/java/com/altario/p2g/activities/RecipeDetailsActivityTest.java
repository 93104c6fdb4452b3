/*
 * Drives the recipe details screen under Robolectric with a StubServer. setUp signs the seed user
 * in, starts the app cold, opens Recipes from the home quick menu, drills through the Dinner and
 * Chicken categories and opens one recipe, which it leaves in the recipe field for every test. The
 * tests read the ingredient and direction texts, add one ingredient and read the shopping list
 * back from the server, and send the recipe by e-mail through EmailListActivity. signIn is public
 * and static, so other test classes can call it.
 */
package com.altario.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.Lists;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A recipe's details, adding its ingredients to the list, and e-mailing it (signed in). */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test runs with a server started just for
     * it.
     */
    private StubServer server;
    /**
     * The RecipeDetailsActivity that setUp reaches; every test starts from it.
     */
    private Activity recipe;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        // signIn needs the server, so it runs after the start; it also ends with its own
        // AppDriver.coldStart, so it has to run before Home is launched here.
        signIn();
        Activity home = AppDriver.start(AppDriver.launcherIntent(), HomeActivity.class);
        Lists.clickable(home.findViewById(R.id.quick_menu_container), "Recipes").performClick();
        Activity screen = AppDriver.follow(home, RecipesCategoriesActivity.class);
        // Each category level is a new screen. The list is therefore looked up on the current
        // screen and screen is replaced after every tap: Dinner is tapped on the top list, then
        // Chicken among Dinner's subcategories.
        for (String category : new String[] {"Dinner", "Chicken"}) {
            ListView list = screen.findViewById(R.id.recipes_list_categories);
            // The wait covers rows that arrive after the screen opens; tapping before the wanted
            // row exists could miss it.
            AppDriver.until(() -> Lists.rows(list).contains(category));
            Lists.tap(list, category);
            screen = AppDriver.follow(screen, 500);
        }
        Lists.tap((ListView) screen.findViewById(R.id.recipes_list_view), "Lemon Garlic Chicken");
        recipe = AppDriver.follow(screen, RecipeDetailsActivity.class);
        // The title is filled once the recipe's details are shown, so a non-empty title is the
        // sign that the screen is ready for the tests.
        AppDriver.until(() -> ((TextView) recipe.findViewById(R.id.directions_title)).getText().length() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheIngredientsAndDirections() {
        assertEquals("Lemon Garlic Chicken", ((TextView) recipe.findViewById(R.id.directions_title)).getText().toString());
        // The ingredient texts come in pairs, in recipe order: each row's Add to List button, then
        // its quantity and name.
        assertEquals(Arrays.asList("Add to List", "1.5 lb Chicken breasts", "Add to List", "1 Lemon", "Add to List", "3 Garlic cloves"),
                AppDriver.texts(recipe.findViewById(R.id.recipe_details_ingredients_layout), true));
        assertEquals(Arrays.asList("Heat the oven to 400F.", "Rub the chicken with garlic and lemon.", "Roast for 25 minutes."),
                AppDriver.texts(recipe.findViewById(R.id.recipe_details_directions_layout), true));
    }

    @Test
    public void anIngredientsAddGoesOnTheListOnTheServer() throws Exception {
        ViewGroup ingredients = recipe.findViewById(R.id.recipe_details_ingredients_layout);
        // Scans the ingredient rows and clicks the add button only in the row whose texts include
        // the lemon line.
        for (int i = 0; i < ingredients.getChildCount(); i++) {
            if (AppDriver.texts(ingredients.getChildAt(i), true).contains("1 Lemon")) {
                ingredients.getChildAt(i).findViewById(R.id.recipes_addToList_button).performClick();
            }
        }
        // The toast is the screen's reply to the add. Waiting for it puts the server read below
        // after that reply.
        AppDriver.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(recipe.getString(R.string.recipe_details_add_success_label), ShadowToast.getTextOfLatestToast());
        // A one-element array lets the callback lambda hand its result out, since a captured local
        // variable would have to be effectively final.
        final ShoppingList[] onServer = new ShoppingList[1];
        // Reads the list for the store id saved in the app preferences, using an empty id when
        // none is saved; the error argument is ignored.
        WSManagerShoppingListApi.getInstance().getShoppingListByStore(DataUtils.getAppPreferences().getString("StoreId", ""), (result, error) -> onServer[0] = (ShoppingList) result);
        AppDriver.until(() -> onServer[0] != null);
        List<String> names = new ArrayList<>();
        // The row showed "1 Lemon", but the check looks for the bare name "Lemon" among the item
        // names the server returns.
        for (ShoppingListItem item : onServer[0].getItems()) names.add(item.getName());
        // The names list is the failure message, so a failure shows what the server holds.
        assertTrue(names.toString(), names.contains("Lemon"));
    }

    @Test
    public void theRecipeIsEmailedToTheAddressGiven() throws Exception {
        recipe.findViewById(R.id.recipes_emailRecipe_button).performClick();
        // The e-mail screen must show the recipe's name before the address is typed.
        Activity email = AppDriver.follow(recipe, EmailListActivity.class);
        assertEquals("Lemon Garlic Chicken", ((TextView) email.findViewById(R.id.email_recipe_name)).getText().toString());
        ((EditText) email.findViewById(R.id.email_list_to)).setText("friend@example.com");
        email.findViewById(R.id.email_list_send_button).performClick();

        // Sending ends in an alert dialog, and its message must be the e-mail-sent string.
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(email.getString(R.string.message_emailSent),
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
    }

    /** Signs the seed user in as SignInFragment's chain does (credentials, then the list), in an earlier run of the app. */
    public static void signIn() throws Exception {
        // Creates the account with the seed credentials and waits for the success callback. It
        // then fetches the shopping list and waits for its items before restarting the app cold.
        // The failure callbacks leave their flags false, so a failed step never lets a wait pass.
        User credentials = new User();
        credentials.setEmail("ann@example.com");
        credentials.setPassword("secret1");
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().createAccount(credentials, new UserAuthenticationDelegate() {
            @Override public void onAuthenticationSucceeded() { signedIn[0] = true; }
            @Override public void onAuthenticationFailed(UserError state, ErrorMessage error) { }
        });
        // The list fetch is made only after the success flag is set, so it runs with the signed-in
        // user.
        AppDriver.until(() -> signedIn[0]);
        final boolean[] listed = new boolean[1];
        ShoppingListManager.getInstance().fetchShoppingList(new ShoppingListDelegate() {
            @Override public void onItemsRetrieved() { listed[0] = true; }
            @Override public void onShoppingListError(ErrorMessage errorMessage) { }
        });
        AppDriver.until(() -> listed[0]);
        // The cold start makes the later launch a new run of the app that finds the stored sign-in
        // and list.
        AppDriver.coldStart();
    }
}
