/*
 * Builds the home quick menu as a vertical list of rows, one per item. The five entries are fixed
 * here, each paired with a retailer property key; loadMenuItems reads that property and passes it
 * to createMenuItem with the configuration. Items are then sorted with sortByOrder, and only those
 * with nonzero columns get a row, each with this fragment as its click listener and recorded in
 * menuViews.
 */
package com.altario.s2g.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.common.fragments.BaseMenuFragment;

import java.util.ArrayList;

public class S2GQuickMenuFragment extends BaseMenuFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.p2g_quick_menu, container, false);
        // Each row fills the width and takes its height from the nav_bar_height integer resource.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getInteger(R.integer.nav_bar_height));

        shouldShowS2GAlert();

        // Sorting happens before views are created, so rows appear in sorted order and menuViews
        // follows that order.
        sortByOrder(menuItems);

        for (GenericMenuItem item : menuItems) {
            // Items reporting zero columns get no row and no view in menuViews.
            if(item.getColumns() != 0) {
                View nextGenericView = createRowView(item, inflater, Color.BLACK);
                nextGenericView.setOnClickListener(this);
                rootView.addView(nextGenericView, params);
                menuViews.add(nextGenericView);
            }
        }

        return rootView;
    }

    /**
     * Despite its name, this only builds the five quick menu configurations and loads them into
     * menuItems.
     */
    private void shouldShowS2GAlert() {
    	
    		menuItems = new ArrayList<GenericMenuItem>();
      
      ArrayList<GenericMenuItemConfiguration> menuConfigs = new ArrayList<GenericMenuItemConfiguration>();
      
      menuConfigs.add(new GenericMenuItemConfiguration("Home_S2G_PastPurchasesPosition", getString(R.string.panelView_pastPurchases_text), R.drawable.brandable_icon_quickmenu_past_purchases, R.color.branded_quick_menu_s2g_icon, MenuEnum.PAST_PURCHASES));
      menuConfigs.add(new GenericMenuItemConfiguration("Home_S2G_SpecialsPosition", getString(R.string.panelView_browseSpecials_text), R.drawable.brandable_icon_quickmenu_browse_specials, R.color.branded_quick_menu_s2g_icon, MenuEnum.BROWSE_SPECIALS));
      menuConfigs.add(new GenericMenuItemConfiguration("Home_S2G_CategoriesPosition", getString(R.string.panelView_browseCategories_text), R.drawable.brandable_icon_quickmenu_browse_categories, R.color.branded_quick_menu_s2g_icon, MenuEnum.BROWSE_CATEGORIES));
      menuConfigs.add(new GenericMenuItemConfiguration("Home_S2G_SearchPosition", getString(R.string.mcSearchController_searchBar_placeholder), R.drawable.brandable_icon_quickmenu_search_product, R.color.branded_quick_menu_s2g_icon, MenuEnum.SEARCH));
      menuConfigs.add(new GenericMenuItemConfiguration("Home_S2G_ListsPosition", getString(R.string.panelView_myLists_text), R.drawable.brandable_icon_quickmenu_my_lists, R.color.branded_quick_menu_s2g_icon, MenuEnum.MY_LISTS));
    
      loadMenuItems(menuConfigs);
    }

    @Override
    public void loadMenuItems(ArrayList<GenericMenuItemConfiguration> configuration) {

        menuItems = new ArrayList<GenericMenuItem>();

        for(GenericMenuItemConfiguration config : configuration) {
            // The loop variable config shadows the inherited config field, so this.config is
            // needed to read the retailer property named by the item's key, such as
            // "Home_S2G_SearchPosition".
            GenericMenuItem item = createMenuItem(this.config.getRetailerProperty(config.getRetailerKey()), config);
            menuItems.add(item);
        }
    }

}
