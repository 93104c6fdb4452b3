package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * When a circular runs: the date it starts, the short text of its end date
 * (DisplayEndDateShort) and its end date (InternationalEndDate), as CircularIndexParser reads them.
 */
public class RunDate implements Serializable {

	private String displayEndDate;
	private Date startDate;
	private Date endDate;

	public void setDisplayEndDate(String displayEndDate) {
		this.displayEndDate = displayEndDate;
	}

	/**
	 * The end date as display text.
	 */
	public String getDisplayEndDate() {
		return displayEndDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
