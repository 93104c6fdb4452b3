/*
 * Builds the sliding navigation menu. It first assembles a list of candidate entries from string,
 * drawable and color resources and hands that list to loadMenuItems. Many of those entries are
 * included only when a configuration property or flag is present, or when the user's sign-in state
 * matches. onCreateView then sorts this.menuItems and inflates one full-width row per item with
 * nonzero columns, registering each row for clicks and keeping it in menuViews. onResume refreshes
 * the welcome text from the selected store and rewrites the shopping list row's label with the
 * current item count.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class PlanningMenuFragment extends BaseMenuFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clear the Shop2Grow flag
		DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", false).apply();		
		rootView = inflater.inflate(R.layout.p2g_planning_menu, container, false);

		// mainLayout receives every generated row, appended in the sorted order produced below.
		LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.planning_fragment_main_layout);
		
		// One params object is shared by all rows: full width, and a fixed height read as a plain
		// integer from the nav_bar_height resource.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getInteger(R.integer.nav_bar_height));
				
		// Despite its name this call never checks the store; it builds the candidate entries and
		// passes them to loadMenuItems, and it runs before the sort and the row loop below.
		this.hasNoSelectedStore();
		
		// Sort the menu items
		this.sortByOrder(this.menuItems);
		
		for(GenericMenuItem menuItem : this.menuItems) {
			// Items whose column count is 0 get no row, no click listener and no place in
			// menuViews, so they are neither shown nor touched by shouldShowS2GAlert.
			if(menuItem.getColumns() != 0) {
				View v = this.createRowView(menuItem, inflater, LinearLayout.LayoutParams.MATCH_PARENT);
				// The fragment itself handles every row click, through onClick below.
				v.setOnClickListener(this);
				mainLayout.addView(v, params);
				// menuViews keeps the created rows so later refreshes can find the shopping list
				// row without rebuilding the menu.
				this.menuViews.add(v);
			}
		}
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
        // Looked up on each resume rather than cached, so the text reflects whatever store is
        // selected at that moment.
        final TextView welcomeText = (TextView) rootView.findViewById(R.id.slidingMenu_welcomeMessage_textView);
        // With no selected store, the generic welcome string is shown instead of a store name.
        if(StoreManager.getInstance().getSelectedStore() != null) {
        	welcomeText.setText(StoreManager.getInstance().getSelectedStore().getName());
        } else {
        	welcomeText.setText(resources.getString(R.string.welcome_welcomeLabel_text));
        }
        
        // The shopping list count can change while the menu is off screen, so the label is
        // rewritten on every resume, not only when the rows are created.
        shouldShowS2GAlert();
	}
	
	@Override
	public void onClick(View v) {
		// Both labels are set before super.onClick runs, so they hold these sliding-menu values
		// during the base handling of the click.
		this.gaCategory = "Slideout Navigation";
		this.biLabel = "Sliding Menu";
		super.onClick(v);
	}
	
	@Override
	public void openGiftCards(Bundle extras) {
		// Tags the request with this menu as its source; extras must not be null, since
		// putSerializable is called on it directly.
		extras.putSerializable("SourceLocation", "<SourceLocation>Sliding Menu</SourceLocation>");
		super.openGiftCards(extras);
	}
	
	@Override
	protected void openGroceryDelivery(Bundle extras) {
		// Same source tag as for gift cards, added before the base class opens grocery delivery.
		extras.putSerializable("SourceLocation", "<SourceLocation>Sliding Menu</SourceLocation>");
		super.openGroceryDelivery(extras);
	}

	/**
	 * Builds every candidate menu entry in one list, mixing unconditional entries with conditional
	 * ones. Gift cards and calendar of events need a non-blank URL property. Grocery delivery,
	 * pharmacy, edit preferences and the three media entries need their property set. Foursquare
	 * and sign-out need their flag, and Shop2Grow is added unless DisableS2G is set. Each entry
	 * pairs a string key with a label, icon, icon color, menu type and, for most, a layout id.
	 */
	private void hasNoSelectedStore() {
		// Initialise all menu items
        ArrayList<GenericMenuItemConfiguration> allMenuItems = new ArrayList<GenericMenuItemConfiguration>();
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_HomePosition", this.getString(R.string.homeScreen_featured_text), R.drawable.brandable_icon_slider_featured, R.color.branded_drawer_icon, MenuEnum.HOME_ITEM, R.id.slidingMenu_home_relativeLayout));
		allMenuItems.add(new GenericMenuItemConfiguration("P2G_MyMixxPosition", this.getString(R.string.homeScreen_mymixx_text), R.drawable.brandable_icon_slider_mymixx, R.color.branded_drawer_mymixx_icon, MenuEnum.MY_MIXX, R.id.slidingMenu_myMixx_relativeLayout));
		
        // The shopping list label embeds the current item count, and shouldShowS2GAlert formats
        // the same string again later. For a pattern such as "List (%d)" and 3 items, the label
        // reads "List (3)".
        int count = ShoppingListManager.getInstance().getItemCount();
        String shoppingListText = String.format(this.getString(R.string.homeScreen_shoppingList_text), count); 
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_ShoppingListPosition", shoppingListText, R.drawable.brandable_icon_slider_shopping_list, R.color.branded_drawer_shopping_list_icon, MenuEnum.SHOPPING_LIST_ITEM, R.id.slidingMenu_shoppingList_relativeLayout));
        
		allMenuItems.add(new GenericMenuItemConfiguration("P2G_RewardsPointsPosition", this.getString(R.string.homeScreen_rewards_text), R.drawable.branded_yourpoints_tile, R.color.branded_drawer_icon, MenuEnum.YOUR_POINTS_ITEM, R.id.slidingMenu_yourpoints_relativeLayout));
		allMenuItems.add(new GenericMenuItemConfiguration("P2G_ScanToListPosition", this.getString(R.string.homeScreen_scanToList_text), R.drawable.brandable_icon_slider_scan_to_list, R.color.branded_drawer_icon, MenuEnum.SCAN_TO_LIST_ITEM, R.id.slidingMenu_scanToList_relativeLayout));
		allMenuItems.add(new GenericMenuItemConfiguration("P2G_ClippedCouponsPosition", this.getString(R.string.homeScreen_clipped_coupons_text), R.drawable.brandable_icon_slider_clipped_coupons, R.color.branded_drawer_clipped_coupons_icon, MenuEnum.CLIPPED_COUPONS, R.id.slidingMenu_clippedCoupons_relativeLayout));
		allMenuItems.add(new GenericMenuItemConfiguration("P2G_CouponsPosition", this.getString(R.string.homeScreen_coupons_text), R.drawable.brandable_icon_slider_coupons, R.color.branded_drawer_icon, MenuEnum.COUPONS_ITEM, R.id.slidingMenu_coupons_relativeLayout));
		allMenuItems.add(new GenericMenuItemConfiguration("P2G_CircularsPosition", this.getString(R.string.homeScreen_specials_text), R.drawable.brandable_icon_slider_weekly_ad, R.color.branded_drawer_icon, MenuEnum.SPECIAL_ITEM, R.id.slidingMenu_circular_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_RecipesPosition", this.getString(R.string.homeScreen_recipes_text), R.drawable.brandable_icon_slider_recipes, R.color.branded_drawer_icon, MenuEnum.RECIPES_ITEM, R.id.slidingMenu_recipes_relativeLayout));
		
        // Gift cards use the constructor without a layout id, unlike the other entries here.
        if(!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("GiftCardsURL"))){
        	allMenuItems.add(new GenericMenuItemConfiguration("P2G_GiftCards", this.getString(R.string.homeScreen_giftCards_text), R.drawable.brandable_icon_slider_gift_cards, R.color.branded_drawer_icon, MenuEnum.GIFT_CARDS_ITEM));
        }
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_BarcodePosition", this.getString(R.string.homeScreen_barcode_text), R.drawable.brandable_icon_slider_price_plus_club_card, R.color.branded_drawer_icon, MenuEnum.TY_CARD_ITEM, R.id.slidingMenu_myThankYouCard_relativeLayout));

        allMenuItems.add(new GenericMenuItemConfiguration("P2G_FacebookPosition", this.getString(R.string.homeScreen_facebook_text), R.drawable.brandable_icon_slider_facebook, R.color.branded_drawer_icon, MenuEnum.FACEBOOK_LIKE_ITEM, R.id.slidingMenu_facebook_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_LocatorPosition", this.getString(R.string.homeScreen_locator_text), R.drawable.brandable_icon_slider_store_locator, R.color.branded_drawer_icon, MenuEnum.LOCATOR_ITEM, R.id.slidingMenu_storeLocator_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_QRCodeReaderPosition", this.getString(R.string.homeScreen_qrCodeReader_text), R.drawable.brandable_icon_slider_qr_code_reader, R.color.branded_drawer_icon, MenuEnum.QR_CODE_READER_ITEM, R.id.slidingMenu_qrCodeReader_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_AboutPosition", this.getString(R.string.aboutScreen_title), R.drawable.brandable_icon_slider_about, R.color.branded_drawer_icon, MenuEnum.ABOUT_ITEM, R.id.slidingMenu_about_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_TwitterPosition", this.getString(R.string.homeScreen_twitter_text), R.drawable.brandable_icon_slider_twitter, R.color.branded_drawer_icon, MenuEnum.TWITTER_ITEM, R.id.slidingMenu_twitter_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_ReceiptsPosition", this.getString(R.string.homeScreen_receipts_text), R.drawable.brandable_icon_slider_receipts, R.color.branded_drawer_receipts_icon, MenuEnum.RECEIPT_ITEM, R.id.slidingMenu_receipts_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_WriteReviewPosition", this.getString(R.string.homeScreen_writeAReview_text), R.drawable.brandable_icon_slider_write_a_review, R.color.branded_drawer_icon, MenuEnum.WRITE_A_REVIEW, R.id.slidingMenu_writeReview_relativeLayout));
        allMenuItems.add(new GenericMenuItemConfiguration("P2G_TellAFriendPosition", this.getString(R.string.homeScreen_tellFriend_text), R.drawable.brandable_icon_slider_tell_a_friend, R.color.branded_drawer_icon, MenuEnum.TELL_FRIEND, R.id.slidingMenu_tellFriend_relativeLayout));
	
		if(this.config.isAppPropertySet("GroceryDeliveryURL")) {
			allMenuItems.add(new GenericMenuItemConfiguration("P2G_GroceryDeliveryPosition", this.getString(R.string.homeScreen_grocery_delivery_text), R.drawable.brandable_icon_slider_grocery_delivery, R.color.branded_drawer_icon, MenuEnum.GROCERY_DELIVERY, R.id.slidingMenu_grocery_delivery_relativeLayout));
		}
		
		if(this.config.isAppPropertySet("PharmacyIntentName")){
			allMenuItems.add(new GenericMenuItemConfiguration("P2G_PharmacyPosition", this.getString(R.string.homeScreen_pharmacy_text), R.drawable.brandable_icon_slider_pharmacy, R.color.branded_drawer_icon, MenuEnum.PHARMACY_ITEM, R.id.slidingMenu_pharmacy_relativeLayout));
		}
		
		if(ConfigurationManager.getInstance().isAppFlagSet("FeatureFoursquareEnabled")){
			allMenuItems.add(new GenericMenuItemConfiguration("P2G_FourSquarePosition", this.getString(R.string.homeScreen_foursquare_text), R.drawable.brandable_icon_slider_foursquare, R.color.branded_drawer_icon, MenuEnum.FOURSQUARE_ITEM, R.id.slidingMenu_foursquare_relativeLayout));
		}
		
		if(!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("CalendarOfEventsURL"))){
        	allMenuItems.add(new GenericMenuItemConfiguration("P2G_CalendarOfEvents", this.getString(R.string.homeScreen_calendarOfEvents_text), R.drawable.brandable_icon_slider_calendar_of_events, R.color.branded_drawer_icon, MenuEnum.CALENDAR_OF_EVENTS_ITEM, R.id.slidingMenu_calendarOfEvents_relativeLayout));
        }
		
        // Inverted test: Shop2Grow is shown by default and left out only when the DisableS2G flag
        // is set.
        if(!this.config.isAppFlagSet("DisableS2G")) {
            allMenuItems.add(new GenericMenuItemConfiguration("P2G_MCommercePosition", this.getString(R.string.homeScreen_shop2G_text), R.drawable.brandable_icon_slider_cart, R.color.branded_drawer_s2g_icon, MenuEnum.S2G_ITEM, R.id.slidingMenu_fromHome_relativeLayout));
    	}
		
		// Without a stored user email the entry offers sign-in; with one, the same key and menu
		// type are reused with the sign-out label, so at most one of the two is ever added.
		if(!SignInManager.getInstance().hasUserEmail()) {
			allMenuItems.add(new GenericMenuItemConfiguration("P2G_SignInPosition", this.getString(R.string.sign_in_message_benefit_statement_sign_in), R.drawable.brandable_icon_slider_sign_in_register, R.color.branded_drawer_icon, MenuEnum.SIGN_IN_ITEM, R.id.slidingMenu_signInRegister_relativeLayout));	
		} else {
			// Built before the flag check but added only when SignOutEnabled is set; a signed-in
			// user without that flag gets no entry under this key.
			GenericMenuItemConfiguration signOutItem = new GenericMenuItemConfiguration("P2G_SignInPosition", this.getString(R.string.homeScreen_signOut_text), R.drawable.brandable_icon_slider_sign_in_register, R.color.branded_drawer_icon, MenuEnum.SIGN_IN_ITEM, R.id.slidingMenu_signInRegister_relativeLayout);
	
			// allow enabling/disabling of the signout button based on app properties
			if(config.isAppFlagSet("SignOutEnabled")){
				allMenuItems.add(signOutItem);
			}
						
			// Edit preferences is offered only to a signed-in user, and only when its URL property
			// is set.
			if(this.config.isAppPropertySet("EditPreferencesURL")) {
				allMenuItems.add(new GenericMenuItemConfiguration("P2G_EditPreferencesPosition", this.getString(R.string.homeScreen_editPreferences_text), R.drawable.brandable_icon_slider_edit_profile, R.color.branded_drawer_icon, MenuEnum.EDIT_PREFERENCES_ITEM, R.id.slidingMenu_editMyPreferences_relativeLayout));
			}
		}
		
		if(this.config.isAppPropertySet("MediaInstagramURL")) {
			allMenuItems.add(new GenericMenuItemConfiguration("P2G_InstagramPosition", this.getString(R.string.homeScreen_instagram_text), R.drawable.brandable_icon_slider_instagram, R.color.branded_drawer_icon, MenuEnum.INSTAGRAM_ITEM, R.id.slidingMenu_instagram_relativeLayout));
		}
		
		if(this.config.isAppPropertySet("MediaPinterestURL")) {
			allMenuItems.add(new GenericMenuItemConfiguration("P2G_PinterestPosition", this.getString(R.string.homeScreen_pinterest_text), R.drawable.brandable_icon_slider_pinterest, R.color.branded_drawer_icon, MenuEnum.PINTEREST_ITEM, R.id.slidingMenu_pinterest_relativeLayout));
		}
		
		if(this.config.isAppPropertySet("MediaYouTubeURL")) {
			allMenuItems.add(new GenericMenuItemConfiguration("P2G_YouTubePosition", this.getString(R.string.homeScreen_youtube_text), R.drawable.brandable_icon_slider_youtube, R.color.branded_drawer_icon, MenuEnum.YOUTUBE_ITEM, R.id.slidingMenu_youtube_relativeLayout));
		}
		// Blog is added unconditionally, after the optional media entries.
		allMenuItems.add(new GenericMenuItemConfiguration("P2G_BlogPosition", this.getString(R.string.homeScreen_blog_text), R.drawable.brandable_icon_slider_blog, R.color.branded_drawer_icon, MenuEnum.BLOG_ITEM, R.id.slidingMenu_freshPress_relativeLayout));
		
		// The rewards label comes straight from the RewardsNavigationText property rather than
		// from a string resource, so a blank property leaves the entry out entirely.
		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getAppProperty("RewardsNavigationText"))) {
			GenericMenuItemConfiguration rewardsItem = new GenericMenuItemConfiguration("P2G_RewardsPosition", ConfigurationManager.getInstance().getAppProperty("RewardsNavigationText"), R.drawable.brandable_icon_slider_gas_station, R.color.branded_drawer_clipped_coupons_icon, MenuEnum.REWARDS_ITEM, R.id.slidingMenu_rewards_relativeLayout);
			allMenuItems.add(rewardsItem);
		}

		// All entries are handed over at once; onCreateView sorts this.menuItems only after this
		// call returns.
		this.loadMenuItems(allMenuItems);
	}
	
    /**
     * Despite its name this method shows no alert: it recomputes the shopping list label from the
     * current count and writes it into the matching row's text view. If no row of that type was
     * created, nothing changes.
     */
    public void shouldShowS2GAlert() {
        int count = ShoppingListManager.getInstance().getItemCount();
        String shoppingListText = String.format(this.getString(R.string.homeScreen_shoppingList_text), count); 
        for (View v : this.menuViews) {
        	// Each row's tag is cast to the GenericMenuItem it represents; the cast fails if a row
        	// carries any other kind of tag.
        	GenericMenuItem menuItem = (GenericMenuItem) v.getTag();
        	MenuEnum menuEnum = menuItem.getMenuType();
			if(menuEnum == MenuEnum.SHOPPING_LIST_ITEM) {
				TextView label = (TextView) v.findViewById(R.id.slide_menu_entry_text);
				label.setText(shoppingListText);
        	}
        }
    }
	
}
