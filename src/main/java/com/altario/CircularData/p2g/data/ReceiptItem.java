package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A line of a receipt's details. It is added to the shopping list as a customer defined circular
 * item, so it is one. The ...Text fields are formatted text; regularPrice, purchasedPrice and
 * amountSaved are the same values as numbers.
 */
public class ReceiptItem extends CircularItem implements Serializable {

	private String quantityText;
	private String regularPriceText;
	private String purchasedPriceText;
	private String amountSavedText;
	private double regularPrice;
	private double purchasedPrice;
	private double amountSaved;

	public String getQuantityText() {
		return quantityText;
	}

	public void setQuantityText(String quantityText) {
		this.quantityText = quantityText;
	}

	public String getRegularPriceText() {
		return regularPriceText;
	}

	public void setRegularPriceText(String regularPriceText) {
		this.regularPriceText = regularPriceText;
	}

	public String getPurchasedPriceText() {
		return purchasedPriceText;
	}

	public void setPurchasedPriceText(String purchasedPriceText) {
		this.purchasedPriceText = purchasedPriceText;
	}

	public String getAmountSavedText() {
		return amountSavedText;
	}

	public void setAmountSavedText(String amountSavedText) {
		this.amountSavedText = amountSavedText;
	}

	public void setRegularPrice(double regularPrice) {
		this.regularPrice = regularPrice;
	}

	public void setPurchasedPrice(double purchasedPrice) {
		this.purchasedPrice = purchasedPrice;
	}

	public double getAmountSaved() {
		return amountSaved;
	}

	public void setAmountSaved(double amountSaved) {
		this.amountSaved = amountSaved;
	}
}
