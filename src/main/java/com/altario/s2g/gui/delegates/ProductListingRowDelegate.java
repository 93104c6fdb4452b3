/*
 * Callbacks a product listing sends to its owner: scroll events forwarded from the list, selection
 * of a row by position and id, and each binding of a row view with its holder.
 */
package com.altario.s2g.gui.delegates;

import android.view.View;
import android.widget.AbsListView;

import com.altario.s2g.gui.misc.ProductListViewHolder;

public interface ProductListingRowDelegate
{
    // List scrolled
    public void onListScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount);
    
    // Select item
    public void onItemSelected(int position, String id);

    // Bind Row
    public void onRowBound(View rowView, ProductListViewHolder holder, String id, int position);
    
}
