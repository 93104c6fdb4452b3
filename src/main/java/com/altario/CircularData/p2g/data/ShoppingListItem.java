package com.altario.CircularData.p2g.data;

import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;

import java.io.Serializable;

/**
 * Base of every shopping list entry (coupon, reward, circular item, featured product). quantity
 * carries the item type (0 coupon, 1 reward, 2 circular item, 5 featured product); localId is the
 * local row id (the coupon id for coupons).
 */
public class ShoppingListItem implements Serializable {

	protected int quantity;
	protected long categoryId;
	protected String localId;
	protected String name;
	protected String category;
	protected String source;
	private boolean visible = true;

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * The item type, kept in quantity.
	 */
	public void setType(int type) {
		this.quantity = type;
	}

	public long getCategoryId() {
		return categoryId;
	}

	/**
	 * The id_sl_category / category_id column.
	 */
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	/**
	 * The server id of a coupon is its local id (coupon_id). ProductItem keeps the list item id in
	 * its server item id instead.
	 */
	public void setId(String id) {
		this.localId = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * The long description of a coupon or reward is stored in category (the description column).
	 */
	public void setDetails(String details) {
		this.category = details;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Visible is the checked_on column: 1 while the item is still to buy (a new item starts so),
	 * 0 once it is checked off.
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The group an item sorts in between sources: coupons, rewards, the user's own products
	 * (customer defined and recipe) and all other products.
	 */
	public SortingTypeBySourceEnum getSortingType() {
		switch (quantity) {
			case 0:
				return SortingTypeBySourceEnum.COUPONS;
			case 1:
				return SortingTypeBySourceEnum.REWARDS;
			default:
				return "CustomerDefined".equals(source) || "Recipe".equals(source)
						? SortingTypeBySourceEnum.PRODUCT_USER : SortingTypeBySourceEnum.PRODUCT_ITEMS;
		}
	}

	/**
	 * The row view type of ShoppingListExpandableAdapter: 0 coupon, 1 customer defined item,
	 * 2 circular item, 3 product, 4 recipe ingredient, 5 reward (Reward gives 6 for points).
	 */
	public int getSourceIndex() {
		switch (quantity) {
			case 0:
				return 0;
			case 1:
				return 5;
			case 5:
				return 3;
			default:
				if ("Recipe".equals(source)) {
					return 4;
				}
				return "Circular".equals(source) ? 2 : 1;
		}
	}
}
