package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase receipt. The field names follow the receipt parsers, not the service's keys:
 * storeName holds the item count, storeCity the savings, storeAddress the total, cardNumber the
 * subtotal and paymentMethod the tax (all formatted text), receiptNumber the details link and
 * barcode the email link. total is the savings amount as a number.
 */
public class Receipt implements Serializable {

	private String receiptId;
	private String receiptNumber;
	private String barcode;
	private String storeName;
	private String storeCity;
	private String storeAddress;
	private String cardNumber;
	private String paymentMethod;
	private double total;
	private Date purchaseDate;
	private HashMap<String, String> tenders;
	private Map<String, List<ReceiptItem>> itemsByCategory;

	public void setReceiptId(String receiptId) {
		this.receiptId = receiptId;
	}

	public String getReceiptNumber() {
		return receiptNumber;
	}

	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getItemCount() {
		return storeName;
	}

	public String getStoreCity() {
		return storeCity;
	}

	public void setStoreCity(String storeCity) {
		this.storeCity = storeCity;
	}

	public String getSavings() {
		return storeCity;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	/**
	 * The formatted total amount.
	 */
	public String getTotal() {
		return storeAddress;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getSubtotal() {
		return cardNumber;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getTaxTotal() {
		return paymentMethod;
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
