/*
 * A serializable category record with an id, a name and an item count. The no-argument constructor
 * leaves the name null and both numbers at zero.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class Category implements Serializable {

	private long categoryId;
	private String name;
	private int itemCount;


	public Category() {
	}

	public Category(long categoryId, String name, int itemCount) {
		this.categoryId = categoryId;
		this.name = name;
		this.itemCount = itemCount;
	}

	public long getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemCount() {
		return this.itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}


	/**
	 * Returns the bare name, which is null when the name was never set.
	 */
	@Override
	public String toString() {
		return name;
	}
}
