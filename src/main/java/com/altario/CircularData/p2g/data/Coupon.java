/*
 * A coupon entry built on ShoppingListItem, adding offer text, vendor, expiration, target, brand,
 * state, count and disclaimer. Identity comes from the inherited local id through hashCode and
 * equals, so hash-based collections treat coupons with the same id as one.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Coupon extends ShoppingListItem implements Serializable {


	private String value;
	private String summary;
	private String vendor;
	/**
	 * Stored and returned as the same Date object, so changing the returned Date changes this
	 * coupon.
	 */
	private Date expirationDate;
	private String target;
	private String imageUrl;
	private String brand;
	private String state;
	/**
	 * Held as text rather than a boolean; this class does not interpret it.
	 */
	private String removable;
	private int count;
	private int syncStatus;
	private String disclaimer;
	private String brandName;


	public String getDisclaimer() {
		return disclaimer;
	}
	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVendor() {
		return this.vendor;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target){
		this.target = target;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl  = imageUrl;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand() {
		return this.brand;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
	}

	public void setRemovable(String removable) {
		this.removable = removable;
	}
	public String getRemovable() {
		return this.removable;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return this.count;
	}
	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}
	public int getSyncStatus() {
		return syncStatus;
	}

	public String getBrandName() {
		return this.brandName;
	}

	/**
	 * Hash and equality depend only on the inherited local id. Coupons with different values but
	 * the same local id are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder accepts a null local id, unlike equals below.
		return new HashCodeBuilder().append(this.localId).toHashCode();
	}

	@Override
	public boolean equals(Object object) {
		// Because the check is instanceof, any Coupon subclass with the same local id also
		// compares equal.
		if (object == null)
			return false;
		if (object == this )
			return true;
		if (!(object instanceof Coupon))
			return false;

		Coupon coupon = (Coupon)object;
		// This coupon's local id must be non-null, or NullPointerException is thrown.
		return localId.equals(coupon.getLocalId());
	}

}
