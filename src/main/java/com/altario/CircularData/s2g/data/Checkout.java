/*
 * Holds a checkout reply as two string-to-string maps, options and links, plus its invoices.
 * Values are stored and returned as given, so callers read entries by key and get null for a key
 * that is absent.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The checkout: options and links map relations to URIs; invoices are its totals.
 */
public class Checkout implements Serializable {
	private HashMap<String, String> options;
	private HashMap<String, String> links;
	private ArrayList<Invoice> invoices;

	public HashMap<String, String> getOptions() {
		return options;
	}

	public void setOptions(HashMap<String, String> options) {
		this.options = options;
	}

	public HashMap<String, String> getLinks() {
		return links;
	}

	public void setLinks(HashMap<String, String> links) {
		this.links = links;
	}

	public ArrayList<Invoice> getInvoices() {
		return invoices;
	}

	public void setInvoices(ArrayList<Invoice> invoices) {
		this.invoices = invoices;
	}
}
