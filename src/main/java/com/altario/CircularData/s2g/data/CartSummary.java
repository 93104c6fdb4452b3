package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * The cart's totals as the server formats them ($0.00) and its item count.
 */
public class CartSummary implements Serializable {
	private String total;
	private String subtotal;
	private String itemCount;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getItemCount() {
		return itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}
}
