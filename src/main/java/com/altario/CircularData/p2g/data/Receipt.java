/*
 * Carries one purchase receipt as a plain holder. Setters store, and getters return, the very
 * objects they were given, so the tender map and the per-category item map are shared with whoever
 * set them, and changes made on either side show on both. Money values are kept as display text;
 * savings alone is also kept as a number.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase receipt. The item count, savings, total, subtotal and tax total are formatted text;
 * savingsAmount is the savings as a number.
 */
public class Receipt implements Serializable {

	private String receiptId;
	private String detailsUrl;
	private String emailUrl;
	private String itemCount;
	private String savings;
	private String total;
	private String subtotal;
	private String taxTotal;
	/**
	 * This is set apart from the savings text, and neither setter updates the other, so a caller
	 * that fills one must fill both to keep them in step.
	 */
	private double savingsAmount;
	private Date purchaseDate;
	/**
	 * It is declared as HashMap rather than Map, so only a HashMap can be passed to the setter. It
	 * is null until set.
	 */
	private HashMap<String, String> tenders;
	/**
	 * Receipt lines are grouped under a category name string; each line appears under whichever
	 * key the caller put it.
	 */
	private Map<String, List<ReceiptItem>> itemsByCategory;

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	public String getDetailsUrl() {
		return detailsUrl;
	}

	public void setDetailsUrl(String detailsUrl) {
		this.detailsUrl = detailsUrl;
	}

	public String getEmailUrl() {
		return emailUrl;
	}

	public void setEmailUrl(String emailUrl) {
		this.emailUrl = emailUrl;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public String getItemCount() {
		return itemCount;
	}

	public void setSavings(String savings) {
		this.savings = savings;
	}

	public String getSavings() {
		return savings;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	/**
	 * The formatted total amount.
	 */
	public String getTotal() {
		return total;
	}

	public void setSavingsAmount(double savingsAmount) {
		this.savingsAmount = savingsAmount;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setTaxTotal(String taxTotal) {
		this.taxTotal = taxTotal;
	}

	public String getTaxTotal() {
		return taxTotal;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public HashMap<String, String> getTenders() {
		return tenders;
	}

	public void setTenders(HashMap<String, String> tenders) {
		this.tenders = tenders;
	}

	public Map<String, List<ReceiptItem>> getItemsByCategory() {
		return itemsByCategory;
	}

	public void setItemsByCategory(Map<String, List<ReceiptItem>> itemsByCategory) {
		this.itemsByCategory = itemsByCategory;
	}
}
