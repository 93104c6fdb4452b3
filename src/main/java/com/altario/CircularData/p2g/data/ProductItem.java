package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A product on the shopping list (SL_PRODUCTS). The sync status is the dirty_bit column: 0 synced,
 * 1 deleted locally, 2 updated locally, 3 added locally.
 */
public class ProductItem extends ShoppingListItem implements Serializable {

	private int amount;
	private int syncStatus;
	private long listItemId;
	private long productId;
	private String brand;
	private String imageUrl;
	private String thumbnailUrl;
	private String serverItemId;
	private Date dateModified;
	private String pseudoStoreId;
	private String storeId;
	private String syncResult;
	private String categoryName;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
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

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageFile(String imageFile) {
		this.imageUrl = imageFile;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailUrl = thumbnailFile;
	}

	public String getServerItemId() {
		return serverItemId;
	}

	public void setServerItemId(String serverItemId) {
		this.serverItemId = serverItemId;
	}

	/**
	 * A product's server id is its list item id, kept as the server item id (id_pig).
	 */
	@Override
	public void setId(String id) {
		this.serverItemId = id;
	}

	/**
	 * The client id sent with a sync is the local row id.
	 */
	public void setClientId(String clientId) {
		this.localId = clientId;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public String getPseudoStoreId() {
		return pseudoStoreId;
	}

	public void setPseudoStoreId(String pseudoStoreId) {
		this.pseudoStoreId = pseudoStoreId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getSyncResult() {
		return syncResult;
	}

	public void setSyncResult(String syncResult) {
		this.syncResult = syncResult;
	}

	/**
	 * The name of the product's category, the section it is listed under.
	 */
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Products are the same list entry when they carry the same server list item id; products not
	 * yet on the server (no server item id) are the same when their local row id is.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof ProductItem))
			return false;

		ProductItem other = (ProductItem) object;
		if (serverItemId != null || other.serverItemId != null)
			return serverItemId != null && serverItemId.equals(other.serverItemId);
		return localId != null && localId.equals(other.localId);
	}

	@Override
	public int hashCode() {
		return serverItemId != null ? serverItemId.hashCode() : (localId != null ? localId.hashCode() : 0);
	}
}
