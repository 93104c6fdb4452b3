package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.List;

/**
 * A recipe's details. As RecipeDetailsParser fills it, servings holds the recipe id, title the
 * image, author the name, course the servings, cuisine the nutrition facts HTML, difficulty the
 * cook time and sourceUrl the preparation time.
 */
public class RecipeDetails implements Serializable {

	private Long servings;
	private String title;
	private String author;
	private String course;
	private String cuisine;
	private String difficulty;
	private String sourceUrl;
	private List<RecipeDirectionsStep> directions;
	private List<Ingredient> ingredients;
	private List<String> tags;

	/**
	 * The recipe id.
	 */
	public Long getServings() {
		return servings;
	}

	public void setServings(long servings) {
		this.servings = servings;
	}

	public String getImageUrl() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public String getName() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * The servings text.
	 */
	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getNutritionHtml() {
		return cuisine;
	}

	public void setCuisine(String cuisine) {
		this.cuisine = cuisine;
	}

	public String getCookTime() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getPrepTime() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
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
