package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A shop category. description holds the URL to follow and imageUrl the kind of that link (Subcategories or Products); position is the number of products shown beside it.
 */
public class Category implements Serializable {
	private String name;
	private String description;
	private String imageUrl;
	private int position;
	private int productCount;
	private int totalCount;
	private int shopPage;
	private int listPage;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getShopPage() {
		return shopPage;
	}

	public void setShopPage(int shopPage) {
		this.shopPage = shopPage;
	}

	public int getListPage() {
		return listPage;
	}

	public void setListPage(int listPage) {
		this.listPage = listPage;
	}
}
