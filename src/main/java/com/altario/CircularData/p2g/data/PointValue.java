package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * An amount of reward points and the date they expire (POINTS). points is the reward row the
 * value belongs to.
 */
public class PointValue implements Serializable {

	private Double amount = 0d;
	private Date date;
	private int points;

	public Double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getDate() {
		return date;
	}

	public Date getExpirationDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setPoints(int points) {
		this.points = points;
	}
}
