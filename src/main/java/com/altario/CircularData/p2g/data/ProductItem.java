package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A product on the shopping list (SL_PRODUCTS). The field names follow the table's columns as
 * ApplicationDatabaseAdapter writes them: quantity2 is the amount, position the sync status
 * (dirty_bit: 0 synced, 1 deleted locally, 2 updated locally, 3 added locally), name2 the brand,
 * brand the image URL, size the thumbnail URL, code the server list item id, category2 the pseudo
 * store id, department the store id, addedDate the modified date and imageUrl the sync result.
 */
public class ProductItem extends ShoppingListItem implements Serializable {

	private int quantity2;
	private int position;
	private long listItemId;
	private long productId;
	private String name2;
	private String brand;
	private String size;
	private String code;
	private Date addedDate;
	private String category2;
	private String department;
	private String imageUrl;
	private String categoryName;

	public int getQuantity2() {
		return quantity2;
	}

	public void setQuantity2(int quantity2) {
		this.quantity2 = quantity2;
	}

	public void setAmount(int amount) {
		this.quantity2 = amount;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSyncStatus(int syncStatus) {
		this.position = syncStatus;
	}

	public long getListItemId() {
		return listItemId;
	}

	public void setListItemId(long listItemId) {
		this.listItemId = listItemId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	/**
	 * The circular item id from the circular service, kept as the product id (id_mwg).
	 */
	public void setItemId(long itemId) {
		this.productId = itemId;
	}

	public void setCircularId(long circularId) {
		this.productId = circularId;
	}

	/**
	 * The item type from the service, kept in quantity like every shopping list item type.
	 */
	public void setItemType(int itemType) {
		this.quantity = itemType;
	}

	public void setTitle(String title) {
		this.name = title;
	}

	public void setPlainDescription(String description) {
		this.category = description;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getBrandName() {
		return name2;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setImageFile(String imageFile) {
		this.brand = imageFile;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.size = thumbnailFile;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A product's server id is its list item id, kept in code (id_pig).
	 */
	@Override
	public void setId(String id) {
		this.code = id;
	}

	/**
	 * The client id sent with a sync is the local row id, kept in note.
	 */
	public void setClientId(String clientId) {
		this.note = clientId;
	}

	public void setLocalId(String localId) {
		this.note = localId;
	}

	public Date getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(Date addedDate) {
		this.addedDate = addedDate;
	}

	public void setDateModified(Date dateModified) {
		this.addedDate = dateModified;
	}

	public String getCategory2() {
		return category2;
	}

	public void setCategory2(String category2) {
		this.category2 = category2;
	}

	public void setPseudoStoreId(String pseudoStoreId) {
		this.category2 = pseudoStoreId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setStoreId(String storeId) {
		this.department = storeId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The name of the product's category, the section it is listed under.
	 */
	public String getUnit() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Products are the same list entry when they carry the same server list item id; products not
	 * yet on the server (no code) are the same when their local row id (note) is.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof ProductItem))
			return false;

		ProductItem other = (ProductItem) object;
		if (code != null || other.code != null)
			return code != null && code.equals(other.code);
		return note != null && note.equals(other.note);
	}

	@Override
	public int hashCode() {
		return code != null ? code.hashCode() : (note != null ? note.hashCode() : 0);
	}
}
