/*
 * Builds a tree of recipe categories: each category holds its own list of child categories, which
 * may hold more in turn. A null list means none was set.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.List;

/**
 * A recipe category with the number of recipes in it and its subcategories.
 */
public class RecipeCategory implements Serializable {

	private long categoryId;
	private String name;
	private int recipeCount;
	private List<RecipeCategory> subcategories;

	public long getCategoryId() {
		return categoryId;
	}

	/**
	 * Same value as getCategoryId.
	 */
	public long getId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the recipe count under the generic name getCount.
	 */
	public int getCount() {
		return recipeCount;
	}

	public void setRecipeCount(int recipeCount) {
		this.recipeCount = recipeCount;
	}

	public List<RecipeCategory> getSubCategories() {
		return subcategories;
	}

	public void setSubcategories(List<RecipeCategory> subcategories) {
		this.subcategories = subcategories;
	}
}
