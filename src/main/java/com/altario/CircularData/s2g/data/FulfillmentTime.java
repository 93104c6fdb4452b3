/*
 * Holds one fulfillment time slot, with its start, end and cutoff times, slot id and fulfillment
 * type, and formats the start-to-end range for display through toString.
 */
package com.altario.CircularData.s2g.data;

import com.altario.util.DateFormatUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * A fulfillment time slot: its times, slot id and fulfillment type.
 */
public class FulfillmentTime implements Serializable {
	private Date startTime;
	private Date endTime;
	private Date cutoffTime;
	private long slotId;
	private String fulfillmentType;

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getCutoffTime() {
		return cutoffTime;
	}

	public void setCutoffTime(Date cutoffTime) {
		this.cutoffTime = cutoffTime;
	}

	public long getSlotId() {
		return slotId;
	}

	public void setSlotId(long slotId) {
		this.slotId = slotId;
	}

	public String getFulfillmentType() {
		return fulfillmentType;
	}

	public void setFulfillmentType(String fulfillmentType) {
		this.fulfillmentType = fulfillmentType;
	}

	/** The slot as the time list shows it, e.g. "10:00 AM - 12:00 PM". */
	@Override
	public String toString() {
		// Formats start and end with the same hour-and-minute pattern and joins them with a dash,
		// so a 14:30 to 16:00 slot prints as "2:30 PM - 4:00 PM". The cutoff time is not shown.
		return DateFormatUtils.formatDate(startTime, "h:mm a") + " - " + DateFormatUtils.formatDate(endTime, "h:mm a");
	}
}
