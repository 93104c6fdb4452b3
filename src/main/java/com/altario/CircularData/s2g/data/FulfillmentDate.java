/*
 * Holds one calendar day for fulfillment: its date, the URI for its times, and four separate flags
 * for availability, expiry, preference and selection. The flags all start false and nothing here
 * ties them together, so a date can be both expired and selected unless callers prevent it.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A date offered for fulfillment and the URI of its available times.
 */
public class FulfillmentDate implements Serializable {
	private Date date;
	private String timesUri;
	private boolean available;
	private boolean expired;
	private boolean preferred;
	private boolean selected;

	/**
	 * Leaves date null until setDate is called.
	 */
	public FulfillmentDate() {
	}

	/**
	 * A calendar cell's date, as CalendarGridCellAdapter builds its month.
	 */
	public FulfillmentDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getTimesUri() {
		return timesUri;
	}

	public void setTimesUri(String timesUri) {
		this.timesUri = timesUri;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isPreferred() {
		return preferred;
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
