/*
 * Loads one recipe by the id in the launching intent and shows it once RecipesManager reports the
 * details. The content layout stays hidden behind a progress dialog until onRecipeDetailsRetrieved
 * calls populateRecipe, which reads everything from RecipesManager's current recipe details. On an
 * error, handleLoadError picks between an unavailable dialog, a jump to the categories screen and
 * a retry dialog. Add-to-list and email taps record a pendingAction; if the user has no email, the
 * action waits, and onResume replays it once after sign-in. The shopping-list callbacks dismiss
 * the progress dialog and show the success toast.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.CircularData.p2g.data.RecipeDirectionsStep;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.callbacks.RecipeDetailsRetrieveDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.logging.tune.TuneLogger;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.HashMap;

public class RecipeDetailsActivity extends P2GSlideMainActivity implements RecipeDetailsRetrieveDelegate, ShoppingListUpdateDelegate {

    /**
     * Values stored in pendingAction; its default of 0 matches none of them, so no action is
     * replayed until a button has been tapped.
     */
    private final int ACTION_ADD_TO_LIST = 1;
    private final int ACTION_ADD_ALL = 2;
    private final int ACTION_EMAIL = 3;

    /**
     * Holds the recipe name after populateRecipe, and the email analytics event reads it from
     * here.
     */
    TextView directionsTitleText;
    /**
     * ingredientPosition is the index into the recipe's full ingredient list, taken from the
     * tapped button's tag.
     */
    private int pendingAction, ingredientPosition;
    private LinearLayout contentLayout;
    private ImageButton manageListButton;
    long recipeId;
    private RecipeDetailsEnum sourceScreen;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        directionsTitleText = (TextView) findViewById(R.id.directions_title);
        // Sets the content layout as GONE while it is being downloaded
        contentLayout = (LinearLayout) findViewById(R.id.recipe_details_main_layout);
        contentLayout.setVisibility(View.GONE);

        // sourceScreen is null when the extra is absent, and recipeId falls back to 0; both are
        // reused for retries and error handling.
        sourceScreen = (RecipeDetailsEnum) getIntent().getSerializableExtra("fromScreen");
        recipeId = getIntent().getLongExtra("recipeId", 0);

        setTitleBar(getString(R.string.recipeDetails_title_text));

        manageListButton = (ImageButton) findViewById(R.id.sl_manage_list_button);
        // The shared title-bar button is given the email-recipe id, so onClick and performClick in
        // onResume identify it by that id.
        manageListButton.setId(R.id.recipes_emailRecipe_button);
        manageListButton.setVisibility(View.VISIBLE);

        //Set Listener
        manageListButton.setOnClickListener(this);

        manageListButton.setImageResource(R.drawable.brandable_navigation_expand_icon_selector);

        ActivityUtil.showProgressDialog(this);

        RecipesManager.getInstance().fetchRecipeDetails(this, recipeId);
        loadAd(5, R.id.recipes_ad_linear_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Finds the cached recipe with the same id only to send its name to Tune; when the list is
        // null or holds no match, nothing is tracked.
        if (RecipesManager.getInstance().getRecipes() != null) {
            for (final Recipe recipe : RecipesManager.getInstance().getRecipes()) {
                if (recipe.getId() == recipeId) {
                    TuneLogger.trackContentView("Recipe Detail", new String[]{recipe.getName()});
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.isFinishing()) {
            Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>" + RecipeDetailsActivity.class.getSimpleName() + "</Name>");
        }
        // isSignedIn is used as a one-time marker for a sign-in that has just finished; it is
        // reset first so the pending action is replayed only once.
        if (SignInManager.getInstance().isSignedIn()) {
            SignInManager.getInstance().setSignedIn(false);
            if (SignInManager.getInstance().hasUserEmail()) {
                if (pendingAction == ACTION_EMAIL) {
                    // Re-enters onClick for the email button; now that an email exists, that
                    // branch opens EmailListActivity.
                    manageListButton.performClick();
                } else {
                    // Both add actions record ingredients here, then hand control to
                    // SignInManager's next pending method.
                    ActivityUtil.showProgressDialog(this);
                    if (pendingAction == ACTION_ADD_TO_LIST) {
                        addIngredientToList();
                    } else if (pendingAction == ACTION_ADD_ALL) {
                        addAllIngredients();
                    }
                    SignInManager.getInstance().runNextPendingMethod();
                }
            }
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.p2g_recipe_details;
    }

    //Handles the add-to-list buttons and sends the recipe information via e-mail
    @Override
    public void onClick(final View view) {
        super.onClick(view);

        if (view.getId() == R.id.recipes_addAllIngredients_button) {
            trackIngredients();
            ActivityUtil.showProgressDialog(this);
            // pendingAction is stored even when no email exists, so onResume can run the add after
            // sign-in; the shopping-list update is requested in both cases.
            pendingAction = ACTION_ADD_ALL;
            if (SignInManager.getInstance().hasUserEmail())
                addAllIngredients();
            ShoppingListManager.getInstance().updateAfterSignIn(new Object[]{this});

        } else if (view.getId() == R.id.recipes_addToList_button) {
            ActivityUtil.showProgressDialog(this);
            pendingAction = ACTION_ADD_TO_LIST;
            // The tag is the ingredient's index, set in addIngredientRows, and it is unboxed here.
            ingredientPosition = (Integer) view.getTag();
            if (SignInManager.getInstance().hasUserEmail())
                addIngredientToList();
            ShoppingListManager.getInstance().updateAfterSignIn(new Object[]{this});

        } else if (view.getId() == manageListButton.getId()) {
            Logger.getInstance().logAnalytics(
                    new HashMap<String, Object>() {
                        {
                            put("KeyEventCategory", "Recipe Detail"); // * Event Category (required)
                            put("KeyEventAction", "Email Recipe"); // * Event Action (required)
                            put("KeyEventLabel", directionsTitleText.getText()); // Event Label (optional)
                            put("KeyEventValue", -1); // Event Value (optional) (-1 if not value)
                        }
                    }
            );
            //set the summary to indicate what to do after signing in
            pendingAction = ACTION_EMAIL;

            if (SignInManager.getInstance().hasUserEmail()) {
                final Bundle bundle = new Bundle();
                bundle.putSerializable("EmailRecipe", RecipesManager.getInstance().getRecipeDetails());
                ActivityUtil.launchActivityWithBundleTransition(this, EmailListActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                final boolean isEmailRecipe = true;
                showSignInMessageAlert(isEmailRecipe, null, false);
            }
        }
    }

    @Override
    public String getMessage() {
        // Chooses the sign-in prompt by the last requested action: email gets its own text, and
        // any other value gets the ingredients text.
        if (pendingAction == ACTION_EMAIL) {
            return getString(R.string.signInAlert_emailRecipe);
        } else {
            return getString(R.string.signInAlert_recipeIngredients);
        }
    }

    private void trackIngredients() {
        Logger.getInstance().logAnalytics(
            new HashMap<String, Object>() {{
                put("KeyEventCategory", "Recipe Detail");
                put("KeyEventAction", "Add All Ingredients to List");
                put("KeyEventLabel", "");
                put("KeyEventValue", -1);
            }}
        );
        // Sends one add-to-cart event per ingredient in the list, headings and blank names
        // included.
        for (Ingredient ingredient : RecipesManager.getInstance().getRecipeDetails().getIngredients()) {
            TuneLogger.trackAddToCart("Ingredient", ingredient.getName());
        }
    }

    private void populateRecipe() {
        // The layout is made visible even when the details are null; in that case it is left
        // unfilled.
        contentLayout.setVisibility(View.VISIBLE);

        if (RecipesManager.getInstance().getRecipeDetails() != null) {
            directionsTitleText.setText(RecipesManager.getInstance().getRecipeDetails().getName());

            loadRecipeImage();
            setTextOrHide(RecipesManager.getInstance().getRecipeDetails().getPrepTime(), R.id.prep_time);
            setTextOrHide(RecipesManager.getInstance().getRecipeDetails().getCookTime(), R.id.cook_time_textView);
            setTextOrHide(RecipesManager.getInstance().getRecipeDetails().getServings(), R.id.servings);

            final Button addAllButton = (Button)findViewById(R.id.recipes_addAllIngredients_button);
            addAllButton.setOnClickListener(this);
            final LinearLayout ingredientsLayout = (LinearLayout) findViewById(R.id.recipe_details_ingredients_layout);
            final LinearLayout directionsLayout = (LinearLayout) findViewById(R.id.recipe_details_directions_layout);

            addIngredientRows(ingredientsLayout);

            loadNutritionalInfo();
            // Directions are sorted before addDirectionSteps builds the rows, so the rows appear
            // in sorted order.
            sortDirections();

            addDirectionSteps(directionsLayout);
            addNutritionalTags();
        }
    }

    /**
     * Add ingredient rows to the Ingredients layout
     */
    private void addIngredientRows(final LinearLayout layout) {
        final LayoutInflater layoutInflater = getLayoutInflater();
        Ingredient ingredient;
        for (int i = 0; i < RecipesManager.getInstance().getRecipeDetails().getIngredients().size(); i++) {
            ingredient = RecipesManager.getInstance().getRecipeDetails().getIngredients().get(i);
            // Ingredients with blank names get no row, but the loop index still counts them, so
            // button tags stay valid positions in the full list used by addIngredientToList.
            if (!(DataUtils.isBlank(ingredient.getName()))) {
                final View row = layoutInflater.inflate(R.layout.p2g_recipe_directions_row, null);
                // Add the recipe to the layout
                layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Adds a white margin
                layoutInflater.inflate(R.layout.p2g_row_margin, layout);
                final Button button = (Button) row.findViewById(R.id.recipes_addToList_button);
                button.setText(R.string.productButton_addButton_text);
                final TextView ingredientText = (TextView) row.findViewById(R.id.directions_text);
                // Joins quantity, unit and name with spaces, skipping blank parts: "2", "cups",
                // "flour" gives "2 cups flour", while a blank quantity leaves a leading space, as
                // in " cups flour".
                final StringBuilder builder = new StringBuilder();
                if (!DataUtils.isBlank(ingredient.getQuantity())) {
                    builder.append(ingredient.getQuantity());
                }
                if (!DataUtils.isBlank(ingredient.getUnit())) {
                    builder.append(" ").append(ingredient.getUnit());
                }
                if (!DataUtils.isBlank(ingredient.getName())) {
                    builder.append(" ").append(ingredient.getName());
                }
                ingredientText.setText(builder.toString());
                //Sets the appropriate font size when the ingredient is a description and is not a product
                if (ingredient.isHeading()) {
                    ingredientText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.navigation_bar_textSize));
                    // Heading rows keep the button's space through INVISIBLE but show no button,
                    // so they cannot be added to the list.
                    button.setVisibility(View.INVISIBLE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    // Sets up the tag and onClick for the add button
                    button.setTag(i);
                    button.setOnClickListener(this);
                }
            }
        }
    }

    private void sortDirections() {
        // Sorts directions by step number
        if (!RecipesManager.getInstance().getRecipeDetails().getDirections().isEmpty()) {
            // Sorts the manager's own directions list in place by RecipeDirectionsStep's natural
            // ordering, so the shared details object is reordered as well.
            Collections.sort(RecipesManager.getInstance().getRecipeDetails().getDirections());
        }
    }

    private void addDirectionSteps(final LinearLayout layout) {
        // Sets up and adds direction steps rows
        for (final RecipeDirectionsStep step : RecipesManager.getInstance().getRecipeDetails().getDirections()) {
            // Steps whose text is empty or whitespace only are skipped, and the remaining text is
            // rendered as HTML.
            if (!step.getText().trim().equals("")) {
                final View view = getLayoutInflater().inflate(R.layout.p2g_recipe_directions_steps_text, null);
                final TextView directionSteps = (TextView) view.findViewById(R.id.direction_step);
                directionSteps.setText(Html.fromHtml(step.getText()));
                layout.addView(view);
            }
        }
    }

    private void addNutritionalTags() {
        //dynamically adds TextViews to the layout and sets up their text and font size
        if (!RecipesManager.getInstance().getRecipeDetails().getTags().isEmpty()) {
            for (int i = 0; i < RecipesManager.getInstance().getRecipeDetails().getTags().size(); i++) {
                final TextView tagView = new TextView(this);

                tagView.setTextSize(getResources().getInteger(R.integer.recipe_nutritional_tags_text_size));

                final LinearLayout layout = (LinearLayout) findViewById(R.id.tags_layout);

                // Each tag gets its own TextView, prefixed with "*", and is appended to the tags
                // layout in list order.
                tagView.setText("*" + RecipesManager.getInstance().getRecipeDetails().getTags().get(i));
                layout.addView(tagView);
            }
        }

    }

    private void loadNutritionalInfo() {

        //Sets the nutritional info contained in a webview with a larger font size than the rest of the text
        final WebView webView = (WebView) findViewById(R.id.nutritional_web_view);
        webView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.recipe_nutritional_webView_font_size));

        final String html = RecipesManager.getInstance().getRecipeDetails().getNutritionHtml();
        // A blank nutrition string hides the WebView entirely; otherwise the HTML is loaded as
        // UTF-8 with empty base and history URLs.
        if (!(DataUtils.isBlank(RecipesManager.getInstance().getRecipeDetails().getNutritionHtml()))) {
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } else {
            webView.setVisibility(View.GONE);
        }

    }

    private void setTextOrHide(String value, int viewId) {
        TextView textView = (TextView) findViewById(viewId);
        if (!DataUtils.isBlank(value)) {
            // Appends rather than replaces, so any text the view already holds stays in front of
            // the trimmed value; a blank value hides the view instead.
            textView.append(value.trim());
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void loadRecipeImage() {
        ImageView recipeImage = (ImageView) findViewById(R.id.recipe_overview_image);

        if (!DataUtils.isBlank(RecipesManager.getInstance().getRecipeDetails().getImageUrl())) {
            // The same generic drawable is shown while the image loads, when loading fails, and
            // directly when the URL is blank.
            Picasso.with(this).load(RecipesManager.getInstance().getRecipeDetails().getImageUrl()).placeholder(R.drawable.generic_recipe_comming_soon).error(R.drawable.generic_recipe_comming_soon).into(recipeImage);
        } else {
            recipeImage.setImageDrawable(getResources().getDrawable(R.drawable.generic_recipe_comming_soon));
        }
    }

    protected void showRetryDialog(final String exceptionMesage) {

        new AlertDialog.Builder(this).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Retry shows the progress dialog again before fetching, because
                // onRecipeDetailsRetrieved and onRecipeDetailsError both dismiss it.
                ActivityUtil.showProgressDialog(RecipeDetailsActivity.this);
                RecipesManager.getInstance().fetchRecipeDetails(RecipeDetailsActivity.this, recipeId);
            }
        }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                onBackPressed();
            }
        }).setMessage(exceptionMesage).setCancelable(false).create().show();
    }

    public void showRecipeUnavailableDialog() {
        // The only button leads to the categories screen, and the dialog cannot be cancelled, so
        // the user cannot stay on the empty details screen.
        new AlertDialog.Builder(this).setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                openCategories();
            }
        }).setMessage(getString(R.string.message_adRecipeUnavailable)).setCancelable(false).create().show();
    }

    private void handleLoadError(final RecipeDetailsEnum rde) {
        // Carousel sources get the unavailable dialog; other sources launched with a true
        // "fromDeeplink" extra go to the categories activity; everything else, including a null
        // sourceScreen, gets the retry dialog.
        if (rde == RecipeDetailsEnum.CAROUSEL) {
            showRecipeUnavailableDialog();
        } else if ((getIntent().getExtras() != null) && (getIntent().getExtras().getBoolean("fromDeeplink"))) {
            Bundle bundle = new Bundle();
            bundle.putInt("SCREEN_ID", 1);

            ActivityUtil.launchActivityWithBundle(this, RecipesCategoriesActivity.class, true, bundle);
        } else {
            showRetryDialog(getString(R.string.message_connectionError));
        }
    }

    private void addIngredientToList() {
        final Ingredient ingredient = RecipesManager.getInstance().getRecipeDetails().getIngredients().get(ingredientPosition);
        String text = ingredient.getDisplayName() != null ? ingredient.getDisplayName() : ingredient.getName();

        // Analytics event for adding an ingredient to the shopping list
        Logger.getInstance().logAnalytics(
            new HashMap<String, Object>() {{
                put("KeyEventCategory", "Recipe Detail"); // * Event Category (required)
                put("KeyEventAction", "Add products from ingredients list to Shopping List"); // * Event Action (required)
                put("KeyEventLabel", ""); // Event Label (optional)
                put("KeyEventValue", -1); // Event Value (optional) (-1 if not value)
            }}
        );

        // The ingredient is recorded before the log and analytics events are sent.
        RecipesManager.getInstance().recordIngredient(ingredient);

        // Log the Add To List event
        final StringBuffer addToListString = new StringBuffer();
        // The name is passed through DataUtils.escapeCharacter for '&' before being wrapped in the
        // tag-style log string. The list id comes from app preferences, and is empty when no
        // "ShoppingListId" is stored.
        addToListString.append("<Name>").append(DataUtils.escapeCharacter(ingredient.getName(), '&')).append("</Name>");
        addToListString.append("<Source>").append("Recipe").append("</Source>");
        addToListString.append("<CategoryId>").append(ingredient.getCategoryId()).append("</CategoryId>");
        addToListString.append("<ItemId>").append(ingredient.getItemId()).append("</ItemId>");
        addToListString.append("<ListId>").append(DataUtils.getAppPreferences().getString("ShoppingListId", "")).append("</ListId>");
        Logger.getInstance().logInfo(LoggerEventId.ADD_TO_LIST, addToListString.toString());

        final String productId = Long.toString(ingredient.getCategoryId());
        //ListViewFragmentEvent for Google Analytics
        Logger.getInstance().logEventMap(
            new HashMap<String, Object>() {{
                put("ProductId", productId);
                put("Source", "Recipe");
            }}
        );

        TuneLogger.trackAddToCart("Ingredient", ingredient.getName());
    }

    private void addAllIngredients() {
        // Passes the whole ingredient list, headings and blank-named entries included, to
        // RecipesManager in one call.
        RecipesManager.getInstance().recordIngredients(RecipesManager.getInstance().getRecipeDetails().getIngredients());
    }

    final void openCategories() {
        final android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("SCREEN_ID", 1);
        // Opens the categories screen with the slide transition and the extra flag set, after the
        // error dialogs or a failed carousel load.
        ActivityUtil.launchActivityWithBundleTransitionFlag(this, RecipesCategoriesActivity.class, true, bundle, R.anim.slide_in_right, R.anim.slide_out_left, true);
    }

    @Override
    public void onRecipeDetailsRetrieved() {
        // Population runs before the dialog is dismissed, so the filled content replaces the
        // spinner in one step.
        populateRecipe();
        ActivityUtil.dismissDialog(this);

        if (RecipesManager.getInstance().getRecipeDetails() != null) {
            // Builds the page path from the recipe name; for "Chili" it becomes
            // "/planning/recipes/detail/Chili/".
            final String path = "/planning/recipes/detail/{Recipe Name}/".replace("{Recipe Name}", RecipesManager.getInstance().getRecipeDetails().getName());
            Logger.getInstance().logPageView(path);
            Logger.getInstance().logEventMap(
                    new HashMap<String, Object>() {
                        {
                            put("ScreenPath", path);
                        }
                    }
            );
        }
    }

    @Override
    public void onRecipeDetailsError() {
        ActivityUtil.dismissDialog(this);
        // The dialog is dismissed before handleLoadError, because any of its branches may open
        // another dialog or screen.
        handleLoadError(sourceScreen);
    }

    @Override
    public void onShoppingListUpdated() {
        ActivityUtil.dismissDialog(this);
        //The email success toast is generated in the e-mail page, this only needs to be done if the user was not sent to login
        if (!SignInManager.getInstance().isSignedIn()) {
            if (pendingAction == ACTION_ADD_ALL) {
                Toast.makeText(this, getString(R.string.recipe_details_add_all_success_label), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.recipe_details_add_success_label), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onShoppingListUpdateFailed() {
        // Dismisses the progress dialog and chooses its toast by the same isSignedIn and
        // pendingAction checks as onShoppingListUpdated.
        ActivityUtil.dismissDialog(this);
        // The email success toast is generated in the e-mail page, this only needs to be done if the user was not sent to login
        if (!SignInManager.getInstance().isSignedIn()) {
            if (pendingAction == ACTION_ADD_ALL) {
                Toast.makeText(this, getString(R.string.recipe_details_add_all_success_label), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.recipe_details_add_success_label), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
