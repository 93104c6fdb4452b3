/*
 * Declares callbacks reporting that circular items loaded, or the ErrorMessage on failure.
 */
package com.altario.p2g.business.callbacks;

import com.altario.CircularData.s2g.data.ErrorMessage;

public interface CircularItemsDelegate {
	void onItemsRetrieved();
	void onItemsError(ErrorMessage error);
}
