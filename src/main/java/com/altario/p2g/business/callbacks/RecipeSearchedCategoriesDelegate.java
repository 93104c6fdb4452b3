package com.altario.p2g.business.callbacks;

/**
 * Searched category callbacks. Neither path passes data or an error detail.
 */
public interface RecipeSearchedCategoriesDelegate {
    // callback when searched recipe response method called
    void onSearchedCategoriesRetrieved();

    // callback when an error occurred retrieving data
    void onSearchedCategoriesError();
}
