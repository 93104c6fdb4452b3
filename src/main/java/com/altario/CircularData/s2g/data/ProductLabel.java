package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * The Class ProductLabel.
 */
public class ProductLabel implements Serializable {
	/**
	 * Both fields start as empty strings, so the getters return "" rather than null unless a
	 * setter is passed null.
	 */
	private String label;
	private String value;

	/**
	 * Instantiates a new product label.
	 */
	public ProductLabel() {
		this.label = "";
		this.value = "";
	}

	/**
	 * Sets the label.
	 *
	 * @param label the new label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
