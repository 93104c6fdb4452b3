/*
 * Holds one recipe's full details, set field by field. The lists are stored by reference, so later
 * changes made to them through a getter show in this object too.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.List;

/**
 * A recipe's details, as RecipeDetailsParser fills them.
 */
public class RecipeDetails implements Serializable {

	/**
	 * Boxed, so it stays null until setRecipeId is called; unboxing that null into a long throws
	 * NullPointerException.
	 */
	private Long recipeId;
	private String imageUrl;
	private String name;
	private String servings;
	/**
	 * Holds HTML markup rather than plain text.
	 */
	private String nutritionHtml;
	private String cookTime;
	private String prepTime;
	/**
	 * Steps are kept in the order given. RecipeDirectionsStep is Comparable by step number, so
	 * sorting this list puts steps 1, 2 and 3 in order whatever order they arrived in.
	 */
	private List<RecipeDirectionsStep> directions;
	/**
	 * The list may include heading entries that are not items to buy; see Ingredient.isHeading.
	 */
	private List<Ingredient> ingredients;
	private List<String> tags;

	/**
	 * The recipe id.
	 */
	public Long getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(long recipeId) {
		this.recipeId = recipeId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The servings text.
	 */
	public String getServings() {
		return servings;
	}

	public void setServings(String servings) {
		this.servings = servings;
	}

	public String getNutritionHtml() {
		return nutritionHtml;
	}

	public void setNutritionHtml(String nutritionHtml) {
		this.nutritionHtml = nutritionHtml;
	}

	public String getCookTime() {
		return cookTime;
	}

	public void setCookTime(String cookTime) {
		this.cookTime = cookTime;
	}

	public String getPrepTime() {
		return prepTime;
	}

	public void setPrepTime(String prepTime) {
		this.prepTime = prepTime;
	}

	public List<RecipeDirectionsStep> getDirections() {
		return directions;
	}

	public void setDirections(List<RecipeDirectionsStep> directions) {
		this.directions = directions;
	}

	public List<Ingredient> getIngredients() {
		return ingredients;
	}

	public void setIngredients(List<Ingredient> ingredients) {
		this.ingredients = ingredients;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
