/*
 * Shopping-list screen limited to the facet at index 1 of ShoppingListManager's facet list, which
 * logs a clipped-coupons page view and event each time it starts.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;

import com.altario.CircularData.p2g.data.Facet;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerEventKeys;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.fragments.ShoppingListFragment;

import java.util.HashMap;

@SuppressLint("Registered")
public class ClippedCouponsActivity extends ShoppingListActivity {
    @Override
    protected void onStart() {
        super.onStart();
        // Logging is done in onStart, so it repeats every time the screen becomes visible again.
        setupViews();
    }

    @Override
    public ShoppingListFragment createShoppingListFragment()
    {
        // Requires the manager to hold at least two facets, with the element at index 1 being a
        // Facet.
        return ShoppingListFragment.newInstanceWithFacet((Facet) ShoppingListManager.getInstance().getFacets().get(1));
    }

    private void setupViews() {
        Logger.getInstance().logPageView("/planning/clippedcoupons/");
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put(LoggerEventKeys.KEY_EVENT_ID, LoggerEventId.PAGE_VIEW);
            put(LoggerEventKeys.KEY_OMNITURE_STIP_PAGE_NAME, "/planning/clippedcoupons/");
            put(LoggerEventKeys.KEY_CHANNEL_NAME, "Planning Clipped");
        }});
    }

}
