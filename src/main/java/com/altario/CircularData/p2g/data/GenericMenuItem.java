package com.altario.CircularData.p2g.data;

import com.altario.CircularData.p2g.data.enums.MenuEnum;

/**
 * One entry of a menu as BaseMenuFragment builds it: title, icon drawable, the colour its icon is
 * tinted with, what it opens, its row's view id, and the retailer's sortOrder,
 * columns, hidden and enabled values.
 */
public class GenericMenuItem {

	private String title;
	private int iconId;
	private int iconTint;
	private MenuEnum menuType;
	private int menuId;
	private int sortOrder;
	private int columns;
	private boolean hidden;
	private boolean enabled;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getIconTint() {
		return iconTint;
	}

	public void setIconTint(int iconTint) {
		this.iconTint = iconTint;
	}

	public MenuEnum getMenuType() {
		return menuType;
	}

	public void setMenuType(MenuEnum menuType) {
		this.menuType = menuType;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
