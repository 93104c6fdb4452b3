package com.altario.p2g.gui.delegates;

/**
 * Told when a layout has been measured, so the implementer can size its own views to match.
 */
public interface LayoutMeasureDelegate {
	/**
	 * @param height The measured height, in pixels, that the implementer should make room for
	 */
	void resetPanelHeight(int height);
}
