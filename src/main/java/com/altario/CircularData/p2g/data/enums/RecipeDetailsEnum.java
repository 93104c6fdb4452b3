package com.altario.CircularData.p2g.data.enums;

/**
 * Where a recipe details page was opened from, besides the recipe list.
 */
public enum RecipeDetailsEnum {
	CAROUSEL,
	RECIPE_NOTIFICATION,
	DEEP_LINK
}
