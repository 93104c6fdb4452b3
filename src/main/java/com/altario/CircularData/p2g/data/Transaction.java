package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A points transaction of a reward (TRANSACTIONS): reference is the retailer, type the points.
 */
public class Transaction implements Serializable {

	private Date date;
	private String reference;
	private String type;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
