package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A line of a receipt's details. It is added to the shopping list as a customer defined circular
 * item, so it is one. As ReceiptDetailsParser fills it, code2 holds the quantity, description2
 * the regular price, upc the purchased price and department2 the amount saved (formatted text);
 * unitPrice, discountAmount and lineTotal are the regular price, purchased price and amount saved.
 */
public class ReceiptItem extends CircularItem implements Serializable {

	private String code2;
	private String description2;
	private String upc;
	private String department2;
	private double unitPrice;
	private double discountAmount;
	private double lineTotal;

	public String getCode2() {
		return code2;
	}

	public void setCode2(String code2) {
		this.code2 = code2;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getDepartment2() {
		return department2;
	}

	public void setDepartment2(String department2) {
		this.department2 = department2;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public double getLineTotal() {
		return lineTotal;
	}

	public void setLineTotal(double lineTotal) {
		this.lineTotal = lineTotal;
	}
}
