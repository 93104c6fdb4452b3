/*
 * Holds one points transaction of a reward: when it happened, at which retailer, and the points,
 * which are kept as text, so no arithmetic is done here.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A points transaction of a reward (TRANSACTIONS).
 */
public class Transaction implements Serializable {

	private Date date;
	private String retailer;
	private String points;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getRetailer() {
		return retailer;
	}

	public void setRetailer(String retailer) {
		this.retailer = retailer;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
