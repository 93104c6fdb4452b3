/*
 * Bundles one order's id, status, date, total, delivery window, link map, products and invoice
 * lines into a single Serializable value. Every field stays null until its setter runs, and no
 * setter checks or converts what it is given.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * An online order. attributes maps link relations (self) to URIs; total is the order total as formatted by the server, invoices its lines of totals.
 */
public class Order implements Serializable {
	private String orderId;
	private String status;
	private Date orderDate;
	/**
	 * Text as the server formats it, not a number, so any arithmetic needs parsing first.
	 */
	private String total;
	private String deliveryWindow;
	/**
	 * Keyed by link relation, so attributes.get("self") gives the URI that identifies this order.
	 */
	private HashMap<String, String> attributes;
	private ArrayList<Product> products;
	/**
	 * Each Invoice may hold sub-lines, so these totals form a tree rather than a flat list.
	 */
	private ArrayList<Invoice> invoices;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getDeliveryWindow() {
		return deliveryWindow;
	}

	public void setDeliveryWindow(String deliveryWindow) {
		this.deliveryWindow = deliveryWindow;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public ArrayList<Invoice> getInvoices() {
		return invoices;
	}

	public void setInvoices(ArrayList<Invoice> invoices) {
		this.invoices = invoices;
	}
}
