package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * The Class SortLink.
 */
public class SortLink implements Serializable {
	/**
	 * Both fields stay null until set, because the empty constructor gives no defaults, unlike
	 * ProductLabel.
	 */
	private String label;
	private String url;

	/**
	 * Instantiates a new sort link.
	 */
	public SortLink() {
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
	 * Sets the label.
	 *
	 * @param label the new label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the url.
	 *
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the url.
	 *
	 * @param url the new url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
