/*
 * Holds one named total, kept as the text the server formats, together with its own list of
 * Invoice sub-lines. Because of that list, invoices nest into a tree of any depth, and every field
 * is null until its setter runs.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One line of a checkout or order total, with optional sub-lines.
 */
public class Invoice implements Serializable {
	private String name;
	private String total;
	/**
	 * Null until setSubInvoices runs, so code that walks the tree checks for null before
	 * iterating.
	 */
	private ArrayList<Invoice> subInvoices;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<Invoice> getSubInvoices() {
		return subInvoices;
	}

	public void setSubInvoices(ArrayList<Invoice> subInvoices) {
		this.subInvoices = subInvoices;
	}
}
