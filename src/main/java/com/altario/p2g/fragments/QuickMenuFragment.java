/*
 * Builds the home screen's quick-links menu as a vertical list of rows. onCreateView first has
 * shouldShowS2GAlert build a list of candidate entries and pass it to the inherited loadMenuItems.
 * It then sorts the inherited menuItems by order and inflates one row for each item whose column
 * count is nonzero. Row clicks reach onClick, which sets the analytics category and label and then
 * hands off to the base class. Gift card and grocery delivery launches add a source location to
 * their arguments before the base class opens them.
 */
package com.altario.p2g.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class QuickMenuFragment extends BaseMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.p2g_quick_menu, container, false);
        // Every row shares this one LayoutParams: full width, with a fixed height read from the
        // nav_bar_height integer resource.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getInteger(R.integer.nav_bar_height));

        // This runs before sortByOrder so that the entries passed to loadMenuItems are in place
        // before menuItems is sorted and turned into rows.
        shouldShowS2GAlert();
        sortByOrder(menuItems);

        for (GenericMenuItem item : menuItems) {
            // An item whose column count is zero gets no row, no click listener and no entry in
            // menuViews.
            if (item.getColumns() != 0) {
                View itemView = createRowView(item, inflater, Color.BLACK);
                // The fragment itself is the listener, so every row click goes through onClick
                // below and picks up the Quick Links analytics fields.
                itemView.setOnClickListener(this);
                mainView.addView(itemView, params);
                // menuViews receives the rows in the same order they are added to the layout.
                menuViews.add(itemView);
            }
        }

        return mainView;
    }

    @Override
    public void openGiftCards(Bundle args) {
        // The source location is stored as a Serializable String, wrapped in a SourceLocation
        // element, before the base class opens gift cards.
        args.putSerializable("SourceLocation", "<SourceLocation>Home Menu</SourceLocation>");
        super.openGiftCards(args);
    }

    @Override
    protected void openGroceryDelivery(Bundle args) {
    	// Grocery delivery is tagged with the same Home Menu source location as gift cards.
    	args.putSerializable("SourceLocation", "<SourceLocation>Home Menu</SourceLocation>");
    	super.openGroceryDelivery(args);
    }
    
    @Override
    public void onClick(View v) {
        // Both fields are set on every click before the base class handles it, so clicks from this
        // menu are reported under Quick Links and Home Menu.
        gaCategory = "Quick Links";
        biLabel = "Home Menu";
        super.onClick(v);
    }
    
	/**
	 * Builds the candidate entries in a fixed sequence, with no alert shown. Each entry has a
	 * position key, a label, an icon, a tint color, a menu type and, for most, a row layout id.
	 * Some entries are added only when a property or flag allows it, and the finished list goes to
	 * loadMenuItems.
	 */
	private void shouldShowS2GAlert() {
		ArrayList<GenericMenuItemConfiguration> menuItemsPositions = new ArrayList<GenericMenuItemConfiguration>();

		// Coupons
		menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_CouponsPosition",
				getString(R.string.homeScreen_coupons_text),
				R.drawable.brandable_icon_main_coupons,
				R.color.branded_quick_menu_icon,
				MenuEnum.COUPONS_ITEM, R.id.home_coupons_relativeLayout));
		// Rewards Summary
		menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_RewardsPointsPosition",
				getString(R.string.homeScreen_rewards_text),
				R.drawable.brandable_icon_main_your_points,
				R.color.brookshires_yourpoints_icon,
				MenuEnum.YOUR_POINTS_ITEM, R.id.home_yourpoints_relativeLayout));
		// The weekly ad entry is added only when the CircularServiceURL property is non-blank. The
		// same non-blank test gates gift cards, the rewards link, pharmacy and the calendar of
		// events further down.
		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("CircularServiceURL"))) {
			// Special List (Weekly Ad)
			menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_CircularsPosition",
					getString(R.string.homeScreen_specials_text),
					R.drawable.brandable_icon_main_weekly_ad,
					R.color.branded_quick_menu_icon,
					MenuEnum.SPECIAL_ITEM, R.id.home_weeklyAd_relativeLayout));
		}
		// Recipes
		menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_RecipesPosition",
				getString(R.string.homeScreen_recipes_text),
				R.drawable.brandable_icon_main_recipes,
				R.color.branded_quick_menu_icon,
				MenuEnum.RECIPES_ITEM, R.id.home_recipes_relativeLayout));
		// The gift cards entry is built without a row layout id, and its key has no Position
		// suffix.
		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("GiftCardsURL"))) {
			// Gift Cards
			menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_GiftCards",
					getString(R.string.homeScreen_giftCards_text),
					R.drawable.brandable_icon_main_gift_cards,
					R.color.branded_quick_menu_icon,
					MenuEnum.GIFT_CARDS_ITEM));
		}
		// Shopping List
		menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_ShoppingListPosition",
				getString(R.string.homeScreen_shoppingList_test_simple),
				R.drawable.brandable_icon_main_shopping_list,
				R.color.branded_quick_menu_icon,
				MenuEnum.SHOPPING_LIST_ITEM, R.id.home_shoppingList_relativeLayout));
		// The label comes straight from the RewardsNavigationText property instead of a string
		// resource, so the property that gates this entry also supplies its text.
		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("RewardsNavigationText"))) {
			// Gas (Link)
            menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_RewardsPosition",
                    ConfigurationManager.getInstance().getAppProperty("RewardsNavigationText"),
                    R.drawable.brandable_icon_quickmenu_gas_station,    // special gas icon
                    R.color.branded_quick_menu_icon,
                    MenuEnum.REWARDS_ITEM, R.id.home_rewards_relativeLayout));
		}
		// Store Locator
		menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_StoreLocatorPosition",
				getString(R.string.homeScreen_locator_text),
				R.drawable.brandable_icon_quickmenu_store_locator,
				R.color.branded_quick_menu_icon,
				MenuEnum.LOCATOR_ITEM, R.id.home_storeLocator_relativeLayout));
		// Facebook
		menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_FacebookPosition",
				getString(R.string.homeScreen_facebook_text),
				R.drawable.brandable_icon_main_facebook,
				R.color.branded_quick_menu_icon,
				MenuEnum.FACEBOOK_LIKE_ITEM, R.id.home_facebook_relativeLayout));
		// This entry is gated through the inherited config field's isAppPropertySet instead of the
		// blank test used for the others, and it takes the drawer icon color.
		if (config.isAppPropertySet("GroceryDeliveryURL")) {
            // Grocery Delivery
            menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_GroceryDeliveryPosition",
            		getString(R.string.homeScreen_grocery_delivery_text),
                    R.drawable.brandable_icon_main_grocery_delivery,
                    R.color.branded_drawer_icon,
                    MenuEnum.GROCERY_DELIVERY, R.id.home_grocery_delivery_relativeLayout));
        }
		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("PharmacyIntentName"))) {
			// Pharmacy
			menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_PharmacyPosition",
					getString(R.string.homeScreen_pharmacy_text),
					R.drawable.brandable_icon_main_pharmacy,
					R.color.branded_quick_menu_icon,
					MenuEnum.PHARMACY_ITEM, R.id.home_pharmacy_relativeLayout));
		}
		// Scan
		menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_ScanToListPosition",
				getString(R.string.homeScreen_scanToList_text),
				R.drawable.brandable_icon_main_scan_to_list,
				R.color.branded_quick_menu_icon,
				MenuEnum.SCAN_TO_LIST_ITEM, R.id.home_scan_relativeLayout));
		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("CalendarOfEventsURL"))) {
			// Calendar of Events
			menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_CalendarOfEvents",
					getString(R.string.homeScreen_calendarOfEvents_text),
					R.drawable.brandable_icon_main_calendar_of_events,
					R.color.branded_button_action,
					MenuEnum.CALENDAR_OF_EVENTS_ITEM, R.id.home_calendarOfEvents_relativeLayout));
		}
		// Foursquare appears only when its flag is set, whereas S2G below appears unless the
		// DisableS2G flag is set.
		if (ConfigurationManager.getInstance().isAppFlagSet("FeatureFoursquareEnabled")) {
			// Foursquare
			menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_FourSquarePosition",
					getString(R.string.homeScreen_foursquare_text),
					R.drawable.brandable_icon_main_foursquare,
					R.color.branded_quick_menu_icon,
					MenuEnum.FOURSQUARE_ITEM, R.id.home_foursquare_relativeLayout));
		}
		if (!ConfigurationManager.getInstance().isAppFlagSet("DisableS2G")) {
			// S2G
			menuItemsPositions.add(new GenericMenuItemConfiguration("Home_P2G_ShopOnlinePosition",
					getString(R.string.homeScreen_shop2G_text),
					R.drawable.brandable_icon_slider_s2g_cart,
					R.color.branded_quick_menu_cart_icon,
					MenuEnum.S2G_ITEM, R.id.home_fromHome_relativeLayout));
		}

		// All entries are handed over at once. Their on-screen order comes from sortByOrder in
		// onCreateView, not from the order they are added here.
		loadMenuItems(menuItemsPositions);
	}

}
