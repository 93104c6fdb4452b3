package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * When a circular runs: the date it starts, the short text of its end date
 * (DisplayEndDateShort) and its end date (InternationalEndDate), as CircularIndexParser reads them.
 */
public class RunDate implements Serializable {

	private String name;
	private Date date;
	private Date internationalEndDate;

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

	public void setInternationalEndDate(Date internationalEndDate) {
		this.internationalEndDate = internationalEndDate;
	}

	public Date getInternationalEndDate() {
		return internationalEndDate;
	}
}
