package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ShoppingCart.
 */
public class ShoppingCart implements Serializable {	
	/**
	 * Starts as an empty map, so getProductsByCategory returns non-null unless the setter is given
	 * null. Serializing a cart runs each Product's own writeObject, so product images are not
	 * carried.
	 */
	private HashMap<String, List<Product>> productsByCategory = new HashMap<>();
	private CartSummary summary;
	private CartSubstitutions substitutions;
	private String storeId;
	private HashMap<String, String> customAttributes;
	private boolean loaded;
	private String zipCode;
	/**
	 * The cart's own link, sent as the items of a list saved from the cart.
	 */
	private String selfLink;
	
	/**
	 * Returns the live map, not a copy, so callers' edits change this cart.
	 */
	public Map<String, List<Product>> getProductsByCategory() {
		return productsByCategory;
	}

	/**
	 * @param productsByCategory the productsByCategory to set
	 */
	public void setProductsByCategory(HashMap<String, List<Product>> productsByCategory) {
		this.productsByCategory = productsByCategory;
	}

	/**
	 * @return the summary
	 */
	public CartSummary getSummary() {
		return summary;
	}

	/**
	 * @param summary the summary to set
	 */
	public void setSummary(CartSummary summary) {
		this.summary = summary;
	}

	/**
	 * @return the substitutions
	 */
	public CartSubstitutions getSubstitutions() {
		return substitutions;
	}

	/**
	 * @param substitutions the substitutions to set
	 */
	public void setSubstitutions(CartSubstitutions substitutions) {
		this.substitutions = substitutions;
	}

	/**
	 * @return the storeId
	 */
	public String getStoreId() {
		return storeId;
	}

	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	/**
	 * @return the customAttributes
	 */
	public HashMap<String, String> getCustomAttributes() {
		return customAttributes;
	}

	/**
	 * @param customAttributes the customAttributes to set
	 */
	public void setCustomAttributes(HashMap<String, String> customAttributes) {
		this.customAttributes = customAttributes;
	}
	
	public boolean getLoaded() {
		return loaded;
	}
	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public String getZipCode() {
		return zipCode;
	}
	
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getSelfLink() {
		return selfLink;
	}

	public void setSelfLink(String selfLink) {
		this.selfLink = selfLink;
	}
}
