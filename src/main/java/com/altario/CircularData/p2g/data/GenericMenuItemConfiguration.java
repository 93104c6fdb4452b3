package com.altario.CircularData.p2g.data;

import com.altario.CircularData.p2g.data.enums.MenuEnum;

/**
 * What a menu screen offers for one entry before the retailer settings are read: the retailer
 * key that holds its "sortOrder;columns;hidden;enabled" value (name), its title (description),
 * its icon drawable (width), the colour its icon is tinted with (height), what it opens and the
 * view id of its row (priority).
 */
public class GenericMenuItemConfiguration {

	private final String name;
	private final String description;
	private final int width;
	private final int height;
	private final MenuEnum menuType;
	private final int priority;

	public GenericMenuItemConfiguration(String name, String description, int width, int height, MenuEnum menuType) {
		this(name, description, width, height, menuType, 0);
	}

	public GenericMenuItemConfiguration(String name, String description, int width, int height, MenuEnum menuType, int priority) {
		this.name = name;
		this.description = description;
		this.width = width;
		this.height = height;
		this.menuType = menuType;
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public MenuEnum getMenuType() {
		return menuType;
	}

	public int getPriority() {
		return priority;
	}
}
