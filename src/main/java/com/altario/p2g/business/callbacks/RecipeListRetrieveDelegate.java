/*
 * Declares callbacks for recipe list retrieval, where failure carries an integer result code.
 */
package com.altario.p2g.business.callbacks;

public interface RecipeListRetrieveDelegate {
	
	void onRecipeListRetrieved();
	void onRecipeListError(int resultCode);
}
