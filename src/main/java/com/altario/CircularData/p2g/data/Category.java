package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class Category implements Serializable {

	private long categoryId;
	private String name;
	private int position;


	public Category() {
	}

	public Category(long categoryId, String name, int position) {
		this.categoryId = categoryId;
		this.name = name;
		this.position = position;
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

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	/**
	 * Returns the bare name, which is null after the no-argument constructor until setName is
	 * called.
	 */
	@Override
	public String toString() {
		return name;
	}
}
