/*
 * Declares callbacks reporting that circular categories loaded, or the ErrorMessage on failure.
 */
package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

public interface CircularCategoriesDelegate {
    void onCategoriesRetrieved();
    void onCategoriesError(ErrorMessage error);
}
