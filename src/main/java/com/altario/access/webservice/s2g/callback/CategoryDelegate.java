package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.ArrayList;

/**
 * Category callbacks; the list is null on failure.
 */
public interface CategoryDelegate extends AuthenticationDelegate {
    void onCategories(ArrayList<Category> categories, ErrorMessage errorMessage, int position);
}
