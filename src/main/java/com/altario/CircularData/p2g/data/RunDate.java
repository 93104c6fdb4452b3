package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * When a circular runs: the date it starts and the short text of its end date
 * (DisplayEndDateShort), as CircularIndexParser reads them.
 */
public class RunDate implements Serializable {

	private String name;
	private Date date;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The end date as display text.
	 */
	public String getEndDate() {
		return name;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getStartDate() {
		return date;
	}
}
