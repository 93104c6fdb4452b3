package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * One value of a product facet; value is what the product URL's filter parameter carries.
 */
public class FacetOption implements Serializable {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
