package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * An ingredient of a recipe: its id (the product id its list item is recorded with), quantity,
 * unit and name. A name that ended with ":" in the recipe is a heading of the list, not something
 * to buy.
 */
public class Ingredient implements Serializable {

	private String id;
	private String quantity;
	private String unit;
	private String name;
	private boolean heading;
	private int sortIndex;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return id;
	}

	/**
	 * Recipe ingredients go on the list without a category (category 0).
	 */
	public long getCategoryId() {
		return 0L;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Quantity, unit and name as one text, e.g. "2 cups flour"; null when there is no quantity or
	 * unit to add to the name.
	 */
	public String getDisplayName() {
		StringBuilder builder = new StringBuilder();
		if (quantity != null && quantity.trim().length() > 0) {
			builder.append(quantity.trim()).append(' ');
		}
		if (unit != null && unit.trim().length() > 0) {
			builder.append(unit.trim()).append(' ');
		}
		return builder.length() == 0 ? null : builder.append(name).toString();
	}

	public boolean isHeading() {
		return heading;
	}

	public void setHeading(Boolean heading) {
		this.heading = heading;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	/**
	 * The name, by which recipe items are matched on the list.
	 */
	@Override
	public String toString() {
		return name;
	}
}
