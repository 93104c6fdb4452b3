package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A product of the shopping app (item type 5). Besides the ProductItem columns it fills unit_price
 * (brand2), regular_price (category3), sku (headline), size (price) and price (unitPrice).
 */
public class FeaturedProduct extends ProductItem implements Serializable {

	private String brand2;
	private String category3;
	private String headline;
	private String price;
	private String unitPrice;
	private String searchedSku;

	public String getBrand2() {
		return brand2;
	}

	public void setBrand2(String brand2) {
		this.brand2 = brand2;
	}

	/**
	 * The unit price is kept in brand2, the unit_price column.
	 */
	public void setPricePerUnit(String pricePerUnit) {
		this.brand2 = pricePerUnit;
	}

	public String getCategory3() {
		return category3;
	}

	public void setCategory3(String category3) {
		this.category3 = category3;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * The SKU is kept in headline, the sku column.
	 */
	public void setSku(String sku) {
		this.headline = sku;
	}

	public String getUpc() {
		return headline;
	}

	public void setSearchedSku(String searchedSku) {
		this.searchedSku = searchedSku;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getProductName() {
		return name;
	}

	public void setProductName(String productName) {
		this.name = productName;
	}

	public void setProductType(int productType) {
		this.quantity = productType;
	}

	public void setDescription(String description) {
		this.category = description;
	}

	/**
	 * Large images are shown from brand (the image column), small ones from size (thumbnail).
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
