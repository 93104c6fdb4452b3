package com.altario.p2g.gui.delegates;

/**
 * Receives a product selection together with the coordinate at which it was made.
 */
public interface CoordinateProductDelegate {
	/**
	 * Called when a product has been selected at a coordinate
	 * @param x The x coordinate
	 * @param y The y coordinate
	 * @param productId The id of the product that was selected
	 */
	void onCoordinateSelected(final float x, final float y, final int productId);
}
