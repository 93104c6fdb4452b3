/*
 * Builds the rows of a navigation drawer from menu configurations and sends each tapped row to the
 * screen, browser page, dialog or outside app it stands for. loadMenuItems and createMenuItem turn
 * configurations plus semicolon-separated retailer values into GenericMenuItem objects.
 * createRowView inflates one row per item and tags the row with that item, and onClick reads the
 * tag back, clears pending state held in several manager singletons and hands the menu type to
 * openMenuItem. Flows that need sign-in or a store record a pending target class or menu in
 * SignInManager or StoreManager, and onResume later replays a pending S2G_ITEM by clicking its
 * row. The host activity must implement ScanNavigationCallback, and many items also cast it to
 * BaseActivity or NavigationActivity.
 */
package com.altario.common.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.Category;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.common.activities.BaseActivity;
import com.altario.common.activities.NavigationActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.AboutActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.ClippedCouponsActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.FsnBarcodeActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.MyMixxActivity;
import com.altario.p2g.activities.ReceiptListingActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RewardsPointsActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.activities.callback.ScanNavigationCallback;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.s2g.activities.Cart;
import com.altario.s2g.activities.CategoriesBrowse;
import com.altario.s2g.activities.Lists;
import com.altario.s2g.activities.OrderListing;
import com.altario.s2g.activities.ProductListing;
import com.altario.s2g.activities.ProductSearch;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.activities.StoreLocatorActivity;
import com.altario.s2g.activities.StoreLocatorModalActivity;
import com.altario.s2g.activities.UserDefined;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.BrowserUtils;
import com.altario.util.DataUtils;
import com.altario.util.TintUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A base implementation class for the navigation drawer menu: builds the menu
 * rows and opens the screen that belongs to a clicked menu item.
 * 
 */
public class BaseMenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Only createHeaderView uses this field, so it must hold an inflater before that method runs;
	 * createRowView takes its inflater as a parameter instead.
	 */
	protected LayoutInflater inflater;
	/**
	 * Set in onAttach from the host activity; startScan forwards both scan menu items to it.
	 */
	public ScanNavigationCallback scanCallback;
	/**
	 * The menu type that launched the hosting activity, read in onCreate from the "Menu Item
	 * Clicked" extra that openMenuItem puts in each bundle. It is null when the intent lacks that
	 * extra, and then no clicked item matches it.
	 */
	private MenuEnum clickedMenu;
	protected View rootView;
	/**
	 * Filled by loadMenuItems in configuration order; sortByOrder and sortByTitle reorder a list
	 * in place.
	 */
	protected List<GenericMenuItem> menuItems;
	/**
	 * Cached in onAttach for the string and dimension lookups made while the fragment is attached.
	 */
	protected Resources resources;

	/**
	 * Row views that onResume scans by their GenericMenuItem tags. It starts empty in onCreate and
	 * createRowView does not add to it, so rows must be put here for the sign-in relabel and the
	 * pending S2G replay to find them.
	 */
	protected List<View> menuViews;
	protected ConfigurationManager config = ConfigurationManager.getInstance();

	/**
	 * Analytics values that onClick passes to the host's logging calls. menuUrl is set only for
	 * GROCERY_DELIVERY and is emptied by the default case.
	 */
	protected String gaCategory = "";
	protected String menuUrl = "";
	protected String biLabel = "";
	
	/**
	 * Application preferences shared by the OnShop2Grow flag, the S2G alert counter, the stored
	 * store ids and the UserFSN value read below.
	 */
	final SharedPreferences prefs = DataUtils.getAppPreferences();

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		resources = getResources();
		// Resources are cached before this check. A host that is not a ScanNavigationCallback
		// makes the attach fail with IllegalStateException, so the cast below always succeeds.
		if (!(activity instanceof ScanNavigationCallback)) { throw new IllegalStateException(
		    "you must implement ScanNavigationCallback to attach this Fragment to your Activity."); }
		scanCallback = (ScanNavigationCallback) activity;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onResume runs, so onResume always finds a list, even if it is
		// empty.
		menuViews = new ArrayList<View>();
		// A missing extra yields null; the value is written by openMenuItem into the bundle of the
		// activity it launches.
		clickedMenu = (MenuEnum) getActivity().getIntent().getSerializableExtra("Menu Item Clicked");
	}

	@Override
	public void onResume() {
		// Everything below runs only when the user counts as signed in, either through the
		// OnShop2Grow preference or through a stored email. The first row tagged SIGN_IN_ITEM is
		// hidden when the SignOutEnabled flag is unset and relabelled as sign-out otherwise, and
		// then the loop stops.
		super.onResume();

		// Update the sign in/sign out label
		if (prefs.getBoolean("OnShop2Grow", false) || SignInManager.getInstance().hasUserEmail()) {
			// The cast and the getMenuType call run on each view until the sign-in row is found,
			// so every view in menuViews must carry a GenericMenuItem tag.
			for (View v : menuViews) {
				GenericMenuItem menu = (GenericMenuItem) v.getTag();
				if (menu.getMenuType() == MenuEnum.SIGN_IN_ITEM) {
					if (!config.isAppFlagSet("SignOutEnabled")) {
						// Only allow sign-out if it is enabled
						v.setVisibility(View.GONE);
					} else {
						TextView entry = (TextView) v.findViewById(R.id.slide_menu_entry_text);
						entry.setText(getString(R.string.homeScreen_signOut_text));
					}
					// reset the menu unless another entry is still pending
					if (SignInManager.getInstance().getMenu() == MenuEnum.SIGN_IN_ITEM) {
						// signInOrOut records SIGN_IN_ITEM as pending before sign-in. Clearing
						// only that value leaves other pending menus, such as S2G_ITEM, for the
						// switch below.
						SignInManager.getInstance().setMenu(null);
					}
					break;
				}
			}

			// A pending S2G_ITEM comes from openShoppingList or from the store-locator button in
			// showS2GEntryAlert. On HomeActivity its row is clicked in code, which runs onClick
			// and opens the shopping list flow again now that the user is signed in; the pending
			// menu is then cleared and the method returns. On other hosts, or when no row matches,
			// the pending menu stays for a later resume.
			if (SignInManager.getInstance().getMenu() != null) {
				switch (SignInManager.getInstance().getMenu()) {
				case S2G_ITEM:
					for (View v : menuViews) {
						GenericMenuItem menu = (GenericMenuItem) v.getTag();
						if (menu.getMenuType() == MenuEnum.S2G_ITEM) {
							if (getActivity() instanceof HomeActivity) {
								v.performClick();
								// reset the menu
								SignInManager.getInstance().setMenu(null);
								return;
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(final View view) {
		// Pending state from any earlier flow is cleared before the new item opens. The open
		// methods then set their own target class or pending menu, so moving this reset after
		// openMenuItem would erase what they just recorded.
		SignInManager.getInstance().setTargetClass(null);
		StoreManager.getInstance().setTargetClass(null);
		ProductManager.getInstance().resetAll();
		SignInManager.getInstance().setSignedIn(false);
		ServicesApiEntryManager.getInstance().clearPendingCalls();

		VolleyWebServiceManager.getInstance().setPendingRequest(null);

		// A view without a GenericMenuItem tag gets only the reset above; rows built by
		// createRowView carry their item as their tag.
		GenericMenuItem menu = (GenericMenuItem) view.getTag();

		if (menu != null) {
			MenuEnum menuType = menu.getMenuType();
			// Tapping the item whose screen is already showing only closes the drawer, because
			// clickedMenu holds the type that launched the current activity.
			if (clickedMenu == menuType) {
				((NavigationActivity) this.getActivity()).closeDrawer();
			} else {
				// The destination is opened first, and the analytics event is logged afterwards
				// with gaCategory, the title and menuUrl.
				openMenuItem(menuType);
				String menuTitle = null;
				// The logged title is the item's HTML title reduced to plain text.
				// GROCERY_DELIVERY instead logs a fixed title together with the configured
				// delivery URL, and MY_MIXX logs a BI event and leaves menuTitle null.
				switch (menuType) {
				case GROCERY_DELIVERY:
					menuUrl = ConfigurationManager.getInstance().getAppProperty("GroceryDeliveryURL");
					menuTitle = "GroceryDelivery";
					break;
				case REWARDS_ITEM:
					((BaseActivity) this.getActivity()).logMenuBIEvent(LoggerEventId.REWARDS_SELECTED, biLabel);
					menuTitle = Html.fromHtml(menu.getTitle()).toString();
					break;
				case MY_MIXX:
					((BaseActivity) this.getActivity()).logMenuBIEvent(LoggerEventId.MY_MYXX_SELECTED, biLabel);
					break;
				default:
					menuUrl = "";
					menuTitle = Html.fromHtml(menu.getTitle()).toString();
					break;
				}
				((BaseActivity) this.getActivity()).logCategoryMenuGAEvent(gaCategory, menuTitle, menuUrl);
			}
		}

	}

	public void loadMenuItems(final ArrayList<GenericMenuItemConfiguration> menuConfig) {
		// This replaces any earlier list and keeps the order of menuConfig, with one item per
		// entry. Each item's retailer value is looked up by its configuration's retailer key.
		menuItems = new ArrayList<GenericMenuItem>();
		for (GenericMenuItemConfiguration menuConf : menuConfig) {
			GenericMenuItem item = null;
			// A blank or absent retailer value leaves the item with only the fields copied from
			// its configuration.
			String menuInfo = config.getRetailerProperty(menuConf.getRetailerKey());
			item = createMenuItem(menuInfo, menuConf);
			menuItems.add(item);
		}
	}

	/**
	 * Copies title, icon, type, view id and tint from the configuration, then reads up to four
	 * semicolon-separated integers by position: sort order, columns, hidden and enabled. For
	 * example, "3;2;1;0" gives sort order 3, columns 2 and hidden true, while the final 0 leaves
	 * enabled untouched, because only the value 1 sets a flag. Tokens past the fourth are ignored,
	 * missing ones leave their fields unset, and a non-numeric token throws NumberFormatException
	 * from Integer.parseInt.
	 */
	protected GenericMenuItem createMenuItem(final String retailerConfiguration, final GenericMenuItemConfiguration menuItemConf) {

		GenericMenuItem menuItem = new GenericMenuItem();
		menuItem.setTitle(menuItemConf.getTitle());
		// loadIcon uses the icon tint as a color resource for tinting.
		menuItem.setIconId(menuItemConf.getIconId());
		menuItem.setMenuType(menuItemConf.getMenuType());
		menuItem.setMenuId(menuItemConf.getViewId());
		menuItem.setIconTint(menuItemConf.getIconTint());

		if (!(DataUtils.isBlank(retailerConfiguration))) {
			// load retailer config
			StringTokenizer configTokens = new StringTokenizer(retailerConfiguration, ";");
			// StringTokenizer skips empty fields, so "3;;1" yields only two tokens and the 1 lands
			// in columns rather than hidden.
			int tokenIndex = 0;
			while (configTokens.hasMoreTokens()) {
				String currentToken = configTokens.nextToken();

				switch (tokenIndex) {
				case 0:
					// Sort Order
					menuItem.setSortOrder(Integer.parseInt(currentToken));
					break;
				case 1:
					// Retailer-configured order
					menuItem.setColumns(Integer.parseInt(currentToken));
					break;
				case 2:
					// Hidden
					if (Integer.parseInt(currentToken) == 1) {
						menuItem.setHidden(true);
					}
					break;
				case 3:
					// Enabled
					if (Integer.parseInt(currentToken) == 1) {
						menuItem.setEnabled(true);
					}
					break;
				default:
					break;
				}

				tokenIndex++;
			}
		}

		return menuItem;
	}

	/**
	 * Every bundle starts with the menu type under "Menu Item Clicked", the same key onCreate
	 * reads, so a screen hosting this fragment knows which item opened it. Types without a case,
	 * such as SCAN_AND_SEARCH_BUTTON, do nothing here.
	 */
	public void openMenuItem(final MenuEnum menuType) {
		final Bundle menuID = new Bundle();
		menuID.putSerializable("Menu Item Clicked", menuType);
		switch (menuType) {
		case S2G_ITEM:
			openShoppingList(menuID);
			break;
		// signInOrOut chooses between the sign-in screen and a sign-out confirmation based on the
		// stored email.
		case SIGN_IN_ITEM:
			signInOrOut();
			break;
		case GROCERY_DELIVERY:
			this.openGroceryDelivery(menuID);
			break;
		case REWARDS_ITEM:
			((NavigationActivity) this.getActivity()).checkShoppingListAvailability(MyMixxActivity.class);
			break;
		case MY_MIXX:
			((NavigationActivity) this.getActivity()).checkShoppingListAvailability(MyMixxActivity.class);
			break;
		case HOME_ITEM:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), HomeActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case SHOPPING_LIST_ITEM:
			((NavigationActivity) this.getActivity()).checkShoppingListAvailability(ShoppingListActivity.class);
			break;
		case YOUR_POINTS_ITEM:
			openRewards(menuID);
			break;
		case COUPONS_ITEM:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), CouponListingActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case SPECIAL_ITEM:
			this.openSpecialCircular(menuID);
			break;
		case RECIPES_ITEM:
			this.openRecipes(menuID);
			break;
		case FOURSQUARE_ITEM:
			this.openFoursquare();
			break;
		case WRITE_A_REVIEW:
			writeReview();
			break;
		case TY_CARD_ITEM:
			this.openFsnBarcode(menuID);
			break;
		case FACEBOOK_LIKE_ITEM:
			openFacebook(menuID);
			break;
		case TWITTER_ITEM:
			openTwitter(menuID);
			break;
		case LOCATOR_ITEM:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), StoreLocatorActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case ABOUT_ITEM:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), AboutActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case PHARMACY_ITEM:
			this.openPharmacy();
			break;
		case EDIT_PREFERENCES_ITEM:
			Logger.getInstance().logPageView("/general/EditPreferences/");
			// When UserManager reports Facebook sign-in as enabled, the EditPreferencesURL
			// property is opened as a URL; otherwise the in-app browser shows the
			// EDIT_PREFERENCES_ITEM page.
			if (UserManager.getInstance().isFacebookSignInEnabled()) {
				ActivityUtil.viewUrl(getActivity(), ConfigurationManager.getInstance().getAppProperty("EditPreferencesURL"));
			} else {
				menuID.putSerializable("browser.Page", BrowserEnum.EDIT_PREFERENCES_ITEM);
				ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			}
			break;
		case CIRCULAR_PAGE_VIEW_ITEM:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), CircularPageViewActivity.class, true, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case RECEIPT_ITEM:
			this.openReceipts();
			break;
		case CLIPPED_COUPONS:
			((NavigationActivity) this.getActivity()).checkShoppingListAvailability(ClippedCouponsActivity.class);
			break;
		case INSTAGRAM_ITEM:
			openInstagram(menuID);
			break;
		// Both scan items go through startScan, which does not use the bundle.
		case SCAN_TO_LIST_ITEM:
			startScan(menuID);
			break;
		case CALENDAR_OF_EVENTS_ITEM:
			openCalendar(menuID);
			break;
		case QR_CODE_READER_ITEM:
			startScan(menuID);
			break;
		case PINTEREST_ITEM:
			openPinterest(menuID);
			break;
		case YOUTUBE_ITEM:
			openYoutube(menuID);
			break;
		case TELL_FRIEND:
			Logger.getInstance().logPageView("/general/TellAFriend/");
			this.shareApp();
			break;
		case MAIN_MENU:
			((BaseActivity) getActivity()).showP2GNavigationAlert();
			break;
		case CART:
			openCart(menuID);
			break;
		case BROWSE_SPECIALS:
			openSpecials(menuID);
			break;
		case MY_LISTS:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), Lists.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case BROWSE_CATEGORIES:
			openBrowseCategories(menuID);
			break;
		case CANT_FIND_IT:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), UserDefined.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case PAST_PURCHASES:
			openPastPurchases(menuID);
			break;
		case ORDERS:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), OrderListing.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case S2G_HOME_ITEM:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), S2GFeaturedActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
			break;
		case BLOG_ITEM:
			openBlog(menuID);
			break;
		case SEARCH:
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), ProductSearch.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);

			break;
		case GIFT_CARDS_ITEM:
			openGiftCards(menuID);
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates a header row with no parent, using the inflater field, which must already be set.
	 * This method sets no tag and no click listener on the header.
	 */
	protected TextView createHeaderView(final String headerName) {
		final TextView header = (TextView) inflater.inflate(R.layout.common_menu_header_section, null);
		header.setText(headerName);
		return header;
	}

	/**
	 * The scan-and-search type gets a special row whose scan button and search field both send
	 * their clicks to this fragment; its icon goes on the button and its title is not shown. Every
	 * other type gets a standard row with a tinted icon, an HTML title and the given text colour.
	 * An enabled item's icon also gets a left margin taken from the menu_row_divider_marginLeft
	 * dimension.
	 */
	protected View createRowView(final GenericMenuItem menuItem, final LayoutInflater inflater, final int textColor) {
		View rowView = null;

		if (menuItem.getMenuType() == MenuEnum.SCAN_AND_SEARCH_BUTTON) {
			rowView = inflater.inflate(R.layout.s2g_slide_scan_and_search_row, null);
			final ImageButton scanButton = (ImageButton) rowView.findViewById(R.id.slide_home_btn_scan);
			final EditText search = (EditText) rowView.findViewById(R.id.slide_home_row_search_btn);
			// This method sets no tag on the button or the field, only on the row, so their clicks
			// reach onClick with the item read from their own tag.
			scanButton.setOnClickListener(BaseMenuFragment.this);
			search.setOnClickListener(BaseMenuFragment.this);
			final Drawable icon = this.loadIcon(menuItem);
			scanButton.setImageDrawable(icon);
		} else {
			rowView = inflater.inflate(R.layout.common_item_drawer, null);
			final ImageView image = (ImageView) rowView.findViewById(R.id.slide_menu_entry_image);
			final Drawable icon = this.loadIcon(menuItem);
			image.setImageDrawable(icon);
			final TextView itemName = (TextView) rowView.findViewById(R.id.slide_menu_entry_text);
			itemName.setText(Html.fromHtml(menuItem.getTitle()));
			itemName.setTextColor(textColor);

			if (menuItem.isEnabled()) {
				RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
				iconParams.leftMargin = resources.getDimensionPixelSize(R.dimen.menu_row_divider_marginLeft);
				image.setLayoutParams(iconParams);
			}
		}

		// onClick and onResume read this tag back; the id comes from the configuration's view id.
		rowView.setTag(menuItem);
		rowView.setId(menuItem.getMenuId());

		return rowView;
	}

	/**
	 * Sorts the given list in place by ascending getColumns value; for example, items with columns
	 * 3, 1 and 2 end up in the order 1, 2, 3.
	 */
	protected void sortByOrder(final List<GenericMenuItem> menuItems) {

		Collections.sort(menuItems, new Comparator<GenericMenuItem>() {

			@Override
			public int compare(GenericMenuItem lhs, GenericMenuItem rhs) {
				return (lhs.getColumns() < rhs.getColumns()) ? -1 : 1;
			}
		});
	}

	/**
	 * Sorts the given list in place by ascending getSortOrder value, which is the first retailer
	 * token parsed in createMenuItem.
	 */
	protected void sortByTitle(final List<GenericMenuItem> menuItems) {

		Collections.sort(menuItems, new Comparator<GenericMenuItem>() {

			@Override
			public int compare(GenericMenuItem lhs, GenericMenuItem rhs) {
				return (lhs.getSortOrder() < rhs.getSortOrder()) ? -1 : 1;
			}
		});
	}

	/**
	 * Marks the page as GROCERY_LINK in the caller's bundle and opens BrowserActivity. This launch
	 * uses the helper variant without the trailing flag argument.
	 */
	protected void openGroceryDelivery(final Bundle bundle) {
		bundle.putSerializable("browser.Page", BrowserEnum.GROCERY_LINK);
		ActivityUtil.launchActivityWithBundleTransition(getActivity(), BrowserActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The drawable is resolved against the activity's theme, so the fragment must be attached.
	 * resources.getColor reads the tint id as a color resource.
	 */
	private Drawable loadIcon(final GenericMenuItem menuItem) {
		final Resources resources = getResources();
		final Drawable icon = ResourcesCompat.getDrawable(resources, menuItem.getIconId(), getActivity().getTheme());
		// The tint is applied only when TintUtils reports that the icon tint resource is a tint;
		// otherwise the drawable is returned as loaded.
		return TintUtils.hasTint(resources, menuItem.getIconTint()) ? TintUtils.tint(icon, resources.getColor(menuItem.getIconTint())) : icon;
	}

	/**
	 * Browser pages are chosen by the BrowserEnum stored under "browser.Page", in the same bundle
	 * that already names the clicked item.
	 */
	private void openTwitter(final Bundle menuID) {
		menuID.putSerializable("browser.Page", BrowserEnum.TWITTER_ITEM);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	private void openFacebook(final Bundle menuID) {
		menuID.putSerializable("browser.Page", BrowserEnum.FACEBOOK_ITEM);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * Logs the page view and opens the MARKET_MIXX browser page. Like openGroceryDelivery, it uses
	 * the launch variant without the flag argument.
	 */
	private void openBlog(final Bundle menuID) {
		Logger.getInstance().logPageView("/general/blog/");
		menuID.putSerializable("browser.Page", BrowserEnum.MARKET_MIXX);
		ActivityUtil.launchActivityWithBundleTransition(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * A new empty Category becomes the selected category, and ProductListing receives the
	 * past-purchases service URL with "PastPurchases" as its content mode.
	 */
	private void openPastPurchases(final Bundle menuID) {
		final Category OrdersListCategory = new Category();
		CategoryManager.getInstance().setSelectedCategory(OrdersListCategory);
		menuID.putString("Url", DataUtils.getServiceUrl("list.past-purchases"));
		menuID.putString("ActivityContent", "PastPurchases");
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), ProductListing.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * CategoriesBrowse serves both this item and openSpecials; the "ActivityContent" value,
	 * "Categories" or "CategoriesSpecials", tells them apart.
	 */
	private void openBrowseCategories(final Bundle menuID) {
		menuID.putString("ActivityContent", "Categories");
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), CategoriesBrowse.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	private void openSpecials(final Bundle menuID) {
		menuID.putString("ActivityContent", "CategoriesSpecials");
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), CategoriesBrowse.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * Cart receives "FromSlideMenu" under "ActivityStartMode" along with the menu type.
	 */
	private void openCart(final Bundle menuID) {
		menuID.putString("ActivityStartMode", "FromSlideMenu");
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), Cart.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * StoreManager's target is set to HomeActivity before any check runs. The checks run in order.
	 * With neither a store nor an email, or with a store but no email, S2G_ITEM is recorded as
	 * pending and a sign-in alert is shown, with its message and last argument depending on
	 * whether a store exists. With an email but no store, only the select-store alert appears and
	 * nothing is pending. Passing all three checks guarantees a selected store for
	 * showS2GEntryAlert, which dereferences it.
	 */
	private void openShoppingList(final Bundle menuID) {
		StoreManager.getInstance().setTargetClass(HomeActivity.class);
		// The builder is not cancelable, so every alert built from it closes only through one of
		// its buttons.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		/**
		 * No store selected and not signed in: ask the user to sign in and
		 * remember the S2G menu as pending.
		 */
		if (this.needsStoreSelection()) {
			SignInManager.getInstance().setMenu(MenuEnum.S2G_ITEM);
			((BaseActivity) this.getActivity()).showSignInMessageAlert(false, resources.getString(R.string.signInAlert_shoppingList_noStore), true);
			return;
		}

		/**
		 * A store is selected but the user is not signed in.
		 */
		if (!SignInManager.getInstance().hasUserEmail()) {
			SignInManager.getInstance().setMenu(MenuEnum.S2G_ITEM);
			((BaseActivity) this.getActivity()).showSignInMessageAlert(false, resources.getString(R.string.signInAlert_shoppingList_withStore), false);
			return;
		}

		/**
		 * Signed in, but no store is selected yet.
		 */
		if (this.hasNoSelectedStore()) {
			((BaseActivity) this.getActivity()).showPleaseSelectStoreAlert();
			return;
		}

		this.showS2GEntryAlert(menuID, builder);
	}

	/**
	 * Enters the S2G section, first showing the alert that fits the selected
	 * store: sister store change, store without S2G support or the S2G entry
	 * message.
	 */
	private void showS2GEntryAlert(final Bundle menuID, final AlertDialog.Builder builder) {
		// The branches are tried in order. A store without S2G support that has a sister store
		// always gets the sister-store offer, so reaching the second branch means an unsupported
		// store with no sister store.
		String alertMessage;
		// check if user is switching to Sister Store
		if (this.isSisterStoreChange()) {
			// The message names the currently selected store first and the stored selected store
			// second.
			alertMessage = String.format(this.getString(R.string.message_sisterStoreChange), StoreManager.getInstance().getSelectedStore().getName(), StoreManager
					.getInstance().getStoredSelectedStore().getName());

			builder.setMessage(alertMessage).setPositiveButton(resources.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					// Update the preferences to reflect new information
					SharedPreferences.Editor editor = prefs.edit();
					// Yes stores the S2G flag and the selected store's pseudo id and store id,
					// then opens the featured screen with a new bundle that only sets menuVisible,
					// so the menu-type extra is not passed.
					editor.putBoolean("OnShop2Grow", true);
					editor.putString("PseudoStoreId", StoreManager.getInstance().getSelectedStore().getPseudoStoreId());
					editor.putString("StoreId", StoreManager.getInstance().getSelectedStore().getStoreId());
					editor.apply();

					Bundle param = new Bundle();
					param.putBoolean("menuVisible", true);
					ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), S2GFeaturedActivity.class, false, param, R.anim.slide_in_right, R.anim.slide_out_left, true);

				}
			}).setNegativeButton(resources.getString(R.string.alert_no), null);
			builder.show();
		} else if (!StoreManager.getInstance().getSelectedStore().supportsS2G()) {
			alertMessage = this.getString(R.string.message_storeDoesntSupportS2G);
			builder.setMessage(alertMessage).setPositiveButton(this.getString(R.string.alert_storeLocator), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Recording S2G_ITEM as pending lets onResume replay the S2G entry once the
					// user is back on HomeActivity after choosing a store.
					SignInManager.getInstance().setMenu(MenuEnum.S2G_ITEM);
					ActivityUtil.launchActivityWithTransitionFlag(getActivity(), StoreLocatorModalActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
			}).setNegativeButton(this.getString(R.string.alert_cancel), null);
			builder.show();
			// Check if alert needs to be shown, if yes, build and show it.
		} else if (this.shouldShowS2GAlert()) {
			// Count how often the message has been shown
			int messageCounter = prefs.getInt("S2GAlertMessageCounter", 0);
			// The counter is bumped when the alert is shown, before the user answers. Starting
			// from 0, the alert appears while the stored value is 0 through 4, which is five
			// times. After that the stored 5 fails the check and entry goes straight to the last
			// branch.
			prefs.edit().putInt("S2GAlertMessageCounter", messageCounter + 1).apply();

			alertMessage = this.getString(R.string.message_enterS2GSection);
			builder.setMessage(alertMessage).setPositiveButton(resources.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					// Update the preferences to reflect we're S2G
					prefs.edit().putBoolean("OnShop2Grow", true).apply();

					Bundle param = new Bundle();
					param.putBoolean("menuVisible", true);
					ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), S2GFeaturedActivity.class, false, param, R.anim.slide_in_right, R.anim.slide_out_left, true);

				}
			}).setNegativeButton(resources.getString(R.string.alert_no), null);
			builder.show();
		} else {
			// Update the preferences to reflect we're S2G and open the S2G
			// section with its menu visible
			prefs.edit().putBoolean("OnShop2Grow", true).apply();

			// Unlike the alert paths, this path reuses menuID, so the featured screen also
			// receives the menu-type extra.
			menuID.putBoolean("menuVisible", true);
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), S2GFeaturedActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
		}
	}

	// The S2G entry alert is shown until the counter has passed 4
	private boolean shouldShowS2GAlert() {
		// Reads the same key that showS2GEntryAlert increments, defaulting to 0 when nothing is
		// stored.
		int messageCounter = prefs.getInt("S2GAlertMessageCounter", 0);
		return (messageCounter <= 4);
	}

	private boolean hasNoSelectedStore() {
		return StoreManager.getInstance().getSelectedStore() == null;
	}

	/**
	 * True only when StoreManager has no selected store and SignInManager has no stored email.
	 */
	private boolean needsStoreSelection() {
		return this.hasNoSelectedStore() && !SignInManager.getInstance().hasUserEmail();
	}

	private void shareApp() {
		// A message/rfc822 intent resolves only to apps that declare they handle it. When none
		// does, the user gets a plain OK alert and startActivity is not called.
		Intent sendIntent = this.buildShareIntent();

		// Launch Intent if email is available on device.
		if (!getActivity().getPackageManager().queryIntentActivities(sendIntent, 0).isEmpty()) {
			startActivity(sendIntent);
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.message_131);
			builder.setPositiveButton(R.string.alert_ok, null);
			builder.show();
		}
	}

	/**
	 * The subject fills the title string with the chain name. The body fills its HTML template
	 * with the chain name, the chain name again, the AppStoreLink property and the chain name a
	 * third time, in that argument order, and is converted from HTML before it is attached.
	 */
	private Intent buildShareIntent() {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(this.getString(R.string.more_friendEmail_title), this.getString(R.string.retailerConfig_chainName)));
		sendIntent.putExtra(
		    Intent.EXTRA_TEXT,
		    Html.fromHtml(String.format(this.getString(R.string.more_friendEmail_body), this.getString(R.string.retailerConfig_chainName), this
		        .getString(R.string.retailerConfig_chainName), ConfigurationManager.getInstance().getAppProperty("AppStoreLink"), this
		        .getString(R.string.retailerConfig_chainName))));
		return sendIntent;
	}

	private void openYoutube(final Bundle menuID) {
		Logger.getInstance().logPageView("/general/youtube/");
		// The map is an anonymous HashMap subclass filled in its initializer block. It carries the
		// event id, the same screen path as the page view and the retailer's ChainID, the pattern
		// shared by the other logged items below.
		Logger.getInstance().logEventMap(new HashMap<String, Object>() {
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/youtube/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});
		menuID.putSerializable("browser.Page", BrowserEnum.YOUTUBE_ITEM);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	private void openPinterest(final Bundle menuID) {
		Logger.getInstance().logPageView("/general/pinterest/");
		Logger.getInstance().logEventMap(new HashMap<String, Object>() {
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/pinterest/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});
		menuID.putSerializable("browser.Page", BrowserEnum.PINTEREST_ITEM);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * Forwards the request to the host's scan callback with -1; the bundle argument is not read.
	 */
	private void startScan(final Bundle bundle) {
		this.scanCallback.onScanRequested(-1);
	}

	private void openInstagram(final Bundle menuID) {
		Logger.getInstance().logPageView("/general/Instagram/");
		Logger.getInstance().logEventMap(new HashMap<String, Object>() {
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/Instagram/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});
		menuID.putSerializable("browser.Page", BrowserEnum.INSTAGRAM_ITEM);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * Signed-in users go straight through the host's launchActivityFromDrawer. Others get a
	 * sign-in alert, with ReceiptListingActivity recorded as SignInManager's target.
	 */
	private void openReceipts() {
		if (SignInManager.getInstance().hasUserEmail()) {
			((NavigationActivity) this.getActivity()).launchActivityFromDrawer(ReceiptListingActivity.class);
		} else {
			SignInManager.getInstance().setTargetClass(ReceiptListingActivity.class);
			((BaseActivity) this.getActivity()).showSignInMessageAlert(true, this.getString(R.string.signInAlert_receipts), false);
		}
	}

	/**
	 * The pharmacy app is looked up as a package by the PharmacyIntentName property. When no
	 * launch intent exists, its store page opens instead, and a launch that still fails is caught
	 * and its stack trace printed.
	 */
	private void openPharmacy() {
		Logger.getInstance().logPageView("/general/RX/");
		Logger.getInstance().logEventMap(new HashMap<String, Object>() {
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/RX/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});
		final Intent intent = this.getActivity().getPackageManager()
				.getLaunchIntentForPackage(ConfigurationManager.getInstance().getAppProperty("PharmacyIntentName"));
		if (intent == null) {
			BrowserUtils.openStorePage(this.getActivity(), ConfigurationManager.getInstance().getAppProperty("PharmacyIntentName"));
		} else {
			try {
				startActivity(intent);
			} catch (final ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void openCalendar(final Bundle menuID) {
		menuID.putSerializable("browser.Page", BrowserEnum.CALENDAR_OF_EVENTS_ITEM);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * Without an email, HomeActivity becomes the target and SIGN_IN_ITEM becomes the pending menu
	 * that onResume clears after sign-in. With an email, a non-cancelable confirmation appears;
	 * only OK signs out through UserManager and relaunches HomeActivity.
	 */
	private void signInOrOut() {
		if (!SignInManager.getInstance().hasUserEmail()) {
			SignInManager.getInstance().setTargetClass(HomeActivity.class);
			SignInManager.getInstance().setMenu(MenuEnum.SIGN_IN_ITEM);
			((BaseActivity) BaseMenuFragment.this.getActivity()).launchSignIn(null);
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(this.getString(R.string.message_signOut, this.getString(R.string.retailerConfig_appDisplayName)))
			    .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(final DialogInterface dialog, final int which) {
					    UserManager.getInstance().signOut();
					    ActivityUtil.launchActivityWithTransitionFlag(getActivity(), HomeActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
				    }
			    }).setNegativeButton(R.string.alert_cancel, null).setCancelable(false).create().show();
		}
	}

	/**
	 * A non-blank UserFSN preference opens the barcode screen. Otherwise FsnBarcodeActivity
	 * becomes SignInManager's target and a sign-in alert is shown.
	 */
	private void openFsnBarcode(final Bundle menuID) {
		final String userFSN = prefs.getString("UserFSN", "");
		if (!(DataUtils.isBlank(userFSN))) {
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), FsnBarcodeActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
		} else {
			SignInManager.getInstance().setTargetClass(FsnBarcodeActivity.class);
			((BaseActivity) this.getActivity()).showSignInMessageAlert(false, this.getString(R.string.signInAlert_card), false);
		}
	}

	/**
	 * After logging, opens the store page for this app's own package name.
	 */
	private void writeReview() {
		Logger.getInstance().logPageView("/general/WriteaReview/");
		Logger.getInstance().logEventMap(new HashMap<String, Object>() {
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/WriteaReview/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});
		BrowserUtils.openStorePage(this.getActivity(), this.getActivity().getPackageName());
	}

	/**
	 * Launches the installed app for a fixed package name when a launch intent resolves, and opens
	 * that package's store page otherwise.
	 */
	private void openFoursquare() {
		Logger.getInstance().logPageView("/general/foursquare/");
		Logger.getInstance().logEventMap(new HashMap<String, Object>() {
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/foursquare/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getRetailerProperty("ChainID"));
			}
		});
		final Intent launch = this.getActivity().getPackageManager().getLaunchIntentForPackage("com.joelapenna.foursquared");
		if (launch == null) {
			BrowserUtils.openStorePage(this.getActivity(), "com.joelapenna.foursquared");
		} else {
			this.startActivity(launch);
		}
	}

	/**
	 * RecipesCategoriesActivity receives a SCREEN_ID extra of 1 along with the menu type.
	 */
	private void openRecipes(final Bundle menuID) {
		menuID.putInt("SCREEN_ID", 1);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), RecipesCategoriesActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}

	/**
	 * Without a selected store, CircularPageViewActivity is recorded as StoreManager's target and
	 * the select-store alert is shown instead of the circular.
	 */
	private void openSpecialCircular(final Bundle menuID) {
		if (this.hasNoSelectedStore()) {
			StoreManager.getInstance().setTargetClass(CircularPageViewActivity.class);
			((BaseActivity) this.getActivity()).showPleaseSelectStoreAlert();
		} else {
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), CircularPageViewActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
		}
	}

	/**
	 * Without an email, RewardsPointsActivity is recorded as StoreManager's target, not
	 * SignInManager's, and a sign-in alert is shown.
	 */
	private void openRewards(final Bundle menuID) {
		if (!SignInManager.getInstance().hasUserEmail()) {
			StoreManager.getInstance().setTargetClass(RewardsPointsActivity.class);
			((BaseActivity) BaseMenuFragment.this.getActivity()).showSignInMessageAlert(false, getString(R.string.signInAlert_shoppingList_noStore), true);
		} else {
			ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), RewardsPointsActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
		}
	}

	/**
	 * Both calls dereference the selected store, so one must exist. The result is true only when
	 * that store lacks S2G support and has an S2G sister store.
	 */
	private boolean isSisterStoreChange() {
		return !StoreManager.getInstance().getSelectedStore().supportsS2G() && StoreManager.getInstance().getSelectedStore().hasS2GSisterStore();
	}

	/**
	 * Open custom browser activity to display gift card content
	 */
	public void openGiftCards(final Bundle menuID) {
		// Adds the GIFT_CARD_ITEM page to the caller's bundle, which openMenuItem has already
		// filled with the menu type.
		menuID.putSerializable("browser.Page", BrowserEnum.GIFT_CARD_ITEM);
		ActivityUtil.launchActivityWithBundleTransitionFlag(getActivity(), BrowserActivity.class, false, menuID, R.anim.slide_in_right, R.anim.slide_out_left, true);
	}
}
