package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A product of the shopping app (item type 5). Besides the ProductItem columns it fills unit_price,
 * regular_price, sku, size and price.
 */
public class FeaturedProduct extends ProductItem implements Serializable {

	private String pricePerUnit;
	private String regularPrice;
	private String sku;
	private String size;
	private String price;
	private String searchedSku;

	public String getPricePerUnit() {
		return pricePerUnit;
	}

	/**
	 * The unit_price column.
	 */
	public void setPricePerUnit(String pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
	}

	public String getRegularPrice() {
		return regularPrice;
	}

	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * The sku column.
	 */
	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setSearchedSku(String searchedSku) {
		this.searchedSku = searchedSku;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProductName() {
		return name;
	}

	public void setProductName(String productName) {
		this.name = productName;
	}

	public void setDescription(String description) {
		this.category = description;
	}

	/**
	 * Large images are shown from the image URL (the image column), small ones from the thumbnail
	 * URL.
	 */
	public void setLargeImageUrl(String largeImageUrl) {
		setImageUrl(largeImageUrl);
	}

	public void setSmallImageUrl(String smallImageUrl) {
		setThumbnailUrl(smallImageUrl);
	}

	/**
	 * The quantity a first add puts on the list: the amount already chosen, at least one.
	 */
	public int getDefaultQuantity() {
		return getAmount() > 0 ? getAmount() : 1;
	}
}
