package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Coupon extends ShoppingListItem implements Serializable {


	private String couponCode;
	private String description;
	private String terms;
	private Date expirationDate;
	private String discountText;
	private String validity;
	private String disclaimer;
	private String imageUrl;
	private String barcode;
	private int discountAmount;
	private int usageLimit;
	private String headline;
	private String brand;


	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponCode() {
		return this.couponCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getTerms() {
		return this.terms;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getDiscountText() {
		return discountText;
	}

	public void setDiscountText(String discountText){
		this.discountText = discountText;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
	public void setValidity(String validity) {
		this.validity  = validity;
	}

	public String getValidity() {
		return this.validity;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public String getDisclaimer() {
		return this.disclaimer;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getBarcode() {
		return this.barcode;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setDiscountAmount(int discountAmount) {
		this.discountAmount = discountAmount;
	}
	public int getDiscountAmount() {
		return this.discountAmount;
	}
	public void setUsageLimit(int usageLimit) {
		this.usageLimit = usageLimit;
	}
	public int getUsageLimit() {
		return usageLimit;
	}

	public String getBrand() {
		return this.brand;
	}

	/**
	 * Hash and equality depend only on the inherited note. Coupons with different codes but the
	 * same note are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder accepts a null note, unlike equals below.
		return new HashCodeBuilder().append(this.localId).toHashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == null)
			return false;
		if (object == this )
			return true;
		if (!(object instanceof Coupon))
			return false;

		Coupon coupon = (Coupon)object;
		// This coupon's note must be non-null, or NullPointerException is thrown.
		return localId.equals(coupon.getLocalId());
	}

}
