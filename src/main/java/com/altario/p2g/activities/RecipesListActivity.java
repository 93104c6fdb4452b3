/*
 * Shows a list of recipes in one of two modes chosen by the SCREEN_ID extra: search results
 * already held by RecipesManager, or the recipes of one category fetched on creation. Fetches and
 * searches go through the RecipesManager singleton, with this activity passed as the callback. The
 * list, adapter and title are built in setupRecipeList, either directly from onCreate or once the
 * fetch callback arrives. The search bar is inflated into searchLayout on demand, and a submitted
 * query moves on to RecipesCategoriesActivity whether the category search succeeds or fails.
 * Tapping a row opens RecipeDetailsActivity for the recipe at that index in the manager's list.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Recipe;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.RecipesManager;
import com.altario.p2g.business.callbacks.RecipeListRetrieveDelegate;
import com.altario.p2g.business.callbacks.RecipeSearchedCategoriesDelegate;
import com.altario.p2g.gui.adapters.RecipeAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

public class RecipesListActivity extends P2GSlideMainActivity implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, RecipeListRetrieveDelegate,
		RecipeSearchedCategoriesDelegate {
	/**
	 * Category to fetch; 0, which getLong returns when the extra is absent, means nothing is
	 * fetched on creation.
	 */
	private long recipeCategoryId;

	private ListView recipesListView;

	private RecipeAdapter recipeAdapter;

	private EditText searchEditText;

	private LinearLayout searchLayout;

	private TextView noContentLabel;

	/**
	 * These two flags choose how the screen 5 title is found, and the deeplink check is tested
	 * before fromScreen.
	 */
	private boolean fromDeeplink;

	private boolean fromScreen;

	// 3 shows search results, 5 shows the recipes of a category
	private int screenId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenId = getIntent().getExtras().getInt("SCREEN_ID");
		recipeCategoryId = getIntent().getExtras().getLong("recipeCategoryId");
		fromScreen = getIntent().getExtras().getBoolean("fromScreen");
		fromDeeplink = getIntent().getExtras().getBoolean("fromDeeplink");
		// No Content label
		noContentLabel = (TextView) findViewById(R.id.recipes_no_content_label);

		// Search fixed bar
		searchLayout = (LinearLayout) findViewById(R.id.recipes_search_fixedImage_layout);
		// A nonzero id starts an asynchronous fetch; setupRecipeList then runs from
		// onRecipeListRetrieved, which also dismisses the progress dialog shown here.
		if (recipeCategoryId != 0) {
			ActivityUtil.showProgressDialog(this);
			loadRecipesForCategory(recipeCategoryId);
		}
		
		// Search results are already stored in RecipesManager, so the list is built right away
		// without a fetch.
		if(screenId == 3){
			setupRecipeList();
		}
		loadAd(5, R.id.recipes_list_adlayout);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>"+RecipesListActivity.class.getSimpleName()+"</Name>");
		}
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.p2g_recipes_list;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.recipes_search_imageButton) {
			// searchLayout holds only its fixed child while the bar is closed, so one child means
			// open the bar and show the keyboard; otherwise hide the keyboard and remove the bar.
			if (searchLayout.getChildCount() == 1) {
				toggleSearchBar(false);
				DisplayUtils.showKeyboard(searchEditText,
						this);

			} else {
				DisplayUtils.hideKeyboard(searchEditText,
						this);

				toggleSearchBar(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header view at position 0
		int pos = position - 1;
		view.setEnabled(false);

		Bundle b = new Bundle();
		// The index points into the manager's recipe list, the same list given to the adapter, so
		// tapped row 1 opens recipe 0.
		b.putLong("recipeId", RecipesManager.getInstance().getRecipes().get(pos)
				.getRecipeId());
		ActivityUtil.launchActivityWithBundleTransition(this, RecipeDetailsActivity.class, false, b,
				R.anim.slide_in_right, R.anim.slide_out_left);

		Log.d("Category",
				String.valueOf(RecipesManager.getInstance().getRecipes()
						.get(pos).getRecipeId()));

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Soft-keyboard actions may arrive with a null event and are accepted; a hardware Enter is
		// acted on only for its key-down event, so the matching key-up does not search a second
		// time.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			if (actionId == EditorInfo.IME_ACTION_GO
					|| event == null
					|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

				// A blank or whitespace-only query shows a message in place of the list and does
				// not search.
				if (searchEditText.getText().toString().trim().equals("")) {

					noContentLabel.setVisibility(View.VISIBLE);

					noContentLabel
							.setText(getString(R.string.message_recipesSearchTermMissing));
					recipesListView.setVisibility(View.GONE);
					DisplayUtils.hideKeyboard(
							searchEditText, this);

				} else {

					// The raw text is kept in the manager for the results header and for refilling
					// the bar, while the search itself receives the URL-encoded, trimmed form.
					RecipesManager.getInstance().setSearchQuery(
							searchEditText.getText().toString());
					searchRecipes(DataUtils.urlEncode(
							searchEditText.getText().toString()).trim());

					ActivityUtil.showProgressDialog(this);

				}

			}
		}
		// Returns true in every case, so the editor action is consumed even when nothing was
		// searched.
		return true;
	}

	@Override
	public void onRecipeListRetrieved() {

		setupRecipeList();

		ActivityUtil.dismissDialog(this);

	}

	@Override
	public void onRecipeListError(int error_code) {
		ActivityUtil.dismissDialog(this);
		// A 404 shows the not-found message and every other code the connection message; both
		// dialogs offer a retry for the same category.
		if (error_code == 404) {
			showRetryDialog(getString(R.string.message_recipesNotFoundError),
					recipeCategoryId);
		} else {
			showRetryDialog(getString(R.string.message_connectionError),
					recipeCategoryId);
		}

	}

	/**
	 * Success and failure of the category search lead to the same place: the categories screen
	 * opened in search mode (SCREEN_ID 3), with the progress dialog dismissed.
	 */
	@Override
	public void onSearchedCategoriesRetrieved() {
		Bundle b = new Bundle();
		b.putInt("SCREEN_ID", 3);
		ActivityUtil.launchActivityWithBundleTransition(this, RecipesCategoriesActivity.class, false,
				b, R.anim.slide_in_right, R.anim.slide_out_left);
		ActivityUtil.dismissDialog(this);
	}

	@Override
	public void onSearchedCategoriesError() {
		Bundle b = new Bundle();
		b.putInt("SCREEN_ID", 3);
		ActivityUtil.launchActivityWithBundleTransition(this, RecipesCategoriesActivity.class, false,
				b, R.anim.slide_in_right, R.anim.slide_out_left);
		ActivityUtil.dismissDialog(this);

	}

	/**
	 * Passing false inflates the search bar into index 0 of searchLayout, routes its editor
	 * actions to this activity and refills it with the URL-decoded last query; passing true
	 * removes the view at index 0.
	 */
	private void toggleSearchBar(boolean show) {

		if (!show) {
			View searchView = getLayoutInflater().inflate(
					R.layout.p2g_recipe_search_layout, null);
			searchLayout.addView(searchView, 0, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The bar has to be attached before this lookup, because findViewById searches the
			// activity's view tree.
			searchEditText = (EditText) findViewById(R.id.recipes_searchRecipe_editText);
			searchEditText.setOnEditorActionListener(this);
			if (RecipesManager.getInstance().getSearchQuery() != null) {
				searchEditText.setText(DataUtils.urlDecode(
						RecipesManager.getInstance().getSearchQuery()).trim());
			}
			searchEditText.requestFocus();

		}

		else {
			searchLayout.removeViewAt(0);
		}
	}

	/*
	 * Method to search items for the desired search query
	 */
	private void searchRecipes(String searchQuery) {

		RecipesManager.getInstance().searchCategories(this,
				searchQuery);

	}

	private void loadRecipesForCategory(long categoryId) {

		RecipesManager.getInstance().fetchRecipes(this, categoryId);

	}

	/**
	 * The alert cannot be cancelled by back or an outside tap, so the user must pick Retry, which
	 * shows the progress dialog and fetches the same category again, or Cancel, which only closes
	 * the dialog.
	 */
	protected void showRetryDialog(String message, long recipeCategoryId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		final long finalId = recipeCategoryId;
		alertDialogBuilder
				.setPositiveButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								ActivityUtil.showProgressDialog(RecipesListActivity.this);
								loadRecipesForCategory(finalId);
							}
						})
				.setNegativeButton(R.string.alert_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setMessage(message).setCancelable(false).create().show();
	}

	/**
	 * Builds the list for the current screenId from RecipesManager's recipes: search button,
	 * header, title and adapter, then attaches a header and a footer that cannot be selected.
	 */
	private void setupRecipeList() {

		String title = "";
		View headerView = new View(this);
		ImageButton searchNavButton;

		// Search Button
		searchNavButton = (ImageButton) findViewById(R.id.recipes_search_imageButton);
		// The search button is hidden on the search results screen and shown on every other
		// screen.
		searchNavButton.setVisibility(screenId != 3 ? View.VISIBLE : View.GONE);
		searchNavButton.setOnClickListener(this);

		// recipe items
		recipesListView = (ListView) findViewById(R.id.recipes_list_view);

		switch (screenId) {
		case 3:

			LayoutInflater headerInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = headerInflater.inflate(
					R.layout.p2g_recipe_browse_list_header, null);
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			RelativeLayout pagerParentLayout = (RelativeLayout) headerView
					.findViewById(R.id.recipe_screen_pager_layout);
			pagerParentLayout.setVisibility(View.GONE);
			TextView topInformaiontext = ((TextView) headerView
					.findViewById(R.id.top_information_text));

			// The header line is filled only when both a query and a third category exist; query
			// pasta with category Dinner reads as the search message, then "pasta" : Dinner.
			if (RecipesManager.getInstance().getSearchQuery() != null
					&& RecipesManager.getInstance().getThirdCategory() != null) {
				topInformaiontext.setText(getString(R.string.recipes_SearchMessage_text)+ " \""
						+ DataUtils.urlDecode(RecipesManager.getInstance()
								.getSearchQuery()) + "\" : "+ RecipesManager.getInstance().getThirdCategory().getName());
				
			}
			
			// A null or empty list hides the list and shows a not-found message, and recipeAdapter
			// stays unset, so no adapter is attached below.
			if (RecipesManager.getInstance().getRecipes() == null
					|| RecipesManager.getInstance().getRecipes().isEmpty()) {
				recipesListView.setVisibility(View.GONE);
				noContentLabel.setVisibility(View.VISIBLE);
				noContentLabel.setText(getString(R.string.recipesSearch2_recipesNotFound_message));
			} else {
				recipeAdapter = new RecipeAdapter(this,
						R.layout.p2g_recipe_row, RecipesManager.getInstance()
								.getRecipes());
			}

			title = getString(R.string.recipesSearchList_title_text);
			setTitleBar(title);

			break;
		case 5:

			// In category mode an empty but non-null list still gets an adapter, but no title is
			// set for it.
			if (RecipesManager.getInstance().getRecipes() != null) {
				recipeAdapter = new RecipeAdapter(this,
						R.layout.p2g_recipe_row, RecipesManager.getInstance()
								.getRecipes());
			}

			if (RecipesManager.getInstance().getRecipes() != null
					&& !RecipesManager.getInstance().getRecipes().isEmpty()) {
				
				// For a deeplink the title is the category name of the first recipe whose category
				// matches recipeCategoryId; each non-matching recipe sets "Recipes", so that stays
				// the title when none match. A match is also logged as a page path, e.g. Desserts
				// gives /planning/recipes/Desserts/.
				if(fromDeeplink){
					for(Recipe r: RecipesManager.getInstance().getRecipes()){
						if(recipeCategoryId == r.getCategoryId() && r.getCategoryName() != null){
						title = r.getCategoryName();
						String flurryTitle = "/planning/recipes/{Main Category}/".replace( "{Main Category}", title );
						Logger.getInstance().logPageView(flurryTitle);
						break;
						}
						title = "Recipes";
					}
					
				}else if(fromScreen
						&& RecipesManager.getInstance().getRecipes().get(0).getTopCategoryName() != null){
					// Otherwise a list opened from a screen takes the first recipe's top category
					// name, and failing both it falls back to the manager's first category name.
					title = RecipesManager.getInstance().getRecipes().get(0).getTopCategoryName();
				}else
				title = RecipesManager.getInstance().getFirstCategory().getName();

				setTitleBar(title);
				
			}
		

			break;

		default:
			break;
		}

		// A 1-pixel gray view closes the list as its footer.
		View footerView = new View(this);
        footerView.setMinimumHeight(1);
        footerView.setBackgroundColor(getResources().getColor(R.color.gray));
		// Screen 5 and the default case get the empty View created at the top as their header, so
		// data rows start at position 1 in both modes, which onItemClick relies on.
		recipesListView.addHeaderView(headerView, null, false);
		recipesListView.addFooterView(footerView, null, false);
		recipesListView.setOnItemClickListener(this);
		if (recipeAdapter != null) {
			recipesListView.setAdapter(recipeAdapter);

		}
	}
}
