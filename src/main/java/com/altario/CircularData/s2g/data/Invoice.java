package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One line of a checkout or order total, with optional sub-lines.
 */
public class Invoice implements Serializable {
	private String invoiceNumber;
	private String total;
	private ArrayList<Invoice> subInvoices;

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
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
