package com.altario.p2g.gui.delegates;

import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.gui.misc.ProductListViewHolder;

/**
 * Receives events from product list rows. The button callbacks pass the row's view holder and
 * position so the implementer can update that row in place, and the action string tells which row
 * button fired. The scroll callback carries the same arguments as
 * AbsListView.OnScrollListener.onScroll.
 */
public interface ProductRowDelegate {
	/**
	 * Indicates that a row item has been clicked
	 * @param productId The ID of the product that was clicked
	 * @param displayName The UI display name of the product
	 * @param productInfo The ProductItem of the product that was clicked
	 */
	void onProductRowAction(final int productId, final String displayName, final ProductItem productInfo);

	/**
	 * Indicates that a list row is being scrolled
	 * @param view The list AbsListView that is being scrolled
	 * @param firstVisibleItem The first visible item of the list
	 * @param visibleItemCount The number of visible items
	 * @param totalItemCount The total number of items in the list
	 */
	void onRowListScrolled(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount);

	/**
	 * Indicates that a row button has been clicked
	 * @param button The Button that was clicked
	 * @param holder The ProductListViewHolder object that was used for the row that was clicked
	 * @param action A string identifier of the action sent with the row item button
	 * @param position The position of the item in the list
	 * @param productInfo The ProductItem of the product that was clicked
	 */
	void onRowButtonClicked(final Button button, final ProductListViewHolder holder, final String action,
							final int position, final ProductItem productInfo);

	/**
	 * Indicates that a row image button has been clicked
	 * @param button The ImageButton that was clicked
	 * @param holder The ProductListViewHolder object that was used for the row that was clicked
	 * @param action A string identifier of the action sent with the row item button
	 * @param position The position of the item in the list
	 * @param productInfo The ProductItem of the product that was clicked
	 */
	void onRowImageButtonClicked(final ImageButton button, final ProductListViewHolder holder, final String action,
								 final int position, final ProductItem productInfo);
}
