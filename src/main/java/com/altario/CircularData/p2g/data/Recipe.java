package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A recipe of a recipe list. As RecipesListParser fills it, source is the thumbnail image,
 * summary the name of the top category, imageUrl the name of the leaf category and prepTime the
 * leaf category id.
 */
public class Recipe implements Serializable {

	private long recipeId;
	private String name;
	private String source;
	private String summary;
	private String imageUrl;
	private long prepTime;

	public long getRecipeId() {
		return recipeId;
	}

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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCategoryTitle() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCategoryName() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getCategoryId() {
		return prepTime;
	}

	public void setPrepTime(long prepTime) {
		this.prepTime = prepTime;
	}
}
