/*
 * Declares callbacks signalling that recipe details retrieval succeeded or failed, without data.
 */
package com.altario.p2g.business.callbacks;

public interface RecipeDetailsRetrieveDelegate {
	
	void onRecipeDetailsRetrieved();
	void onRecipeDetailsError();
}
