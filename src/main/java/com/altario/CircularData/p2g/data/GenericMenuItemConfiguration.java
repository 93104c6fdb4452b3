package com.altario.CircularData.p2g.data;

import com.altario.CircularData.p2g.data.enums.MenuEnum;

/**
 * What a menu screen offers for one entry before the retailer settings are read: the retailer
 * key that holds its "sortOrder;columns;hidden;enabled" value, its title, its icon drawable, the
 * colour its icon is tinted with, what it opens and the view id of its row.
 */
public class GenericMenuItemConfiguration {

	private final String retailerKey;
	private final String title;
	private final int iconId;
	private final int iconTint;
	private final MenuEnum menuType;
	private final int viewId;

	public GenericMenuItemConfiguration(String retailerKey, String title, int iconId, int iconTint, MenuEnum menuType) {
		this(retailerKey, title, iconId, iconTint, menuType, 0);
	}

	public GenericMenuItemConfiguration(String retailerKey, String title, int iconId, int iconTint, MenuEnum menuType, int viewId) {
		this.retailerKey = retailerKey;
		this.title = title;
		this.iconId = iconId;
		this.iconTint = iconTint;
		this.menuType = menuType;
		this.viewId = viewId;
	}

	public String getRetailerKey() {
		return retailerKey;
	}

	public String getTitle() {
		return title;
	}

	public int getIconId() {
		return iconId;
	}

	public int getIconTint() {
		return iconTint;
	}

	public MenuEnum getMenuType() {
		return menuType;
	}

	public int getViewId() {
		return viewId;
	}
}
