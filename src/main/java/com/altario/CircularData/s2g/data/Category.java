package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A shop category. uri is the URL to follow and rel the kind of that link (Subcategories or
 * Products); position is the number of products shown beside it.
 */
public class Category implements Serializable {
	private String name;
	private String uri;
	private String rel;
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

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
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
