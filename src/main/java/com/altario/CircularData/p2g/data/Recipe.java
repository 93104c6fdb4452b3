/*
 * Holds a recipe's summary for a list entry. The id and category values are exactly what the
 * setters received, and nothing here checks them.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A recipe of a recipe list. The category name and id are those of the leaf category.
 */
public class Recipe implements Serializable {

	/**
	 * Zero until setRecipeId is called.
	 */
	private long recipeId;
	private String name;
	private String thumbnailUrl;
	/**
	 * The top-level category name, kept apart from the leaf category name and id below it.
	 */
	private String topCategoryName;
	private String categoryName;
	private long categoryId;

	public long getRecipeId() {
		return recipeId;
	}

	/**
	 * Returns the same field as getRecipeId, so both names give one value.
	 */
	public long getId() {
		return recipeId;
	}

	public void setRecipeId(long recipeId) {
		this.recipeId = recipeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getTopCategoryName() {
		return topCategoryName;
	}

	public void setTopCategoryName(String topCategoryName) {
		this.topCategoryName = topCategoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
}
