package com.altario.s2g.gui.delegates;

import com.altario.common.views.BackAwareEditText;

/**
 * Told when the user closes the keyboard of a BackAwareEditText with the back key, so the screen
 * can put away the notes toolbar that it showed for typing.
 */
public interface KeyboardDelegate {
	/**
	 * @param editText The field whose keyboard was closed
	 */
	void hideNotesToolbar(BackAwareEditText editText);
}
