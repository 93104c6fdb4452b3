package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * Uses default serialization, so RunDate must itself be Serializable. notes can be set but not
 * read back here.
 */
public class Circular implements Serializable {

	private String title;
	private String subtitle;
	private RunDate runDate;
	private String notes;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public RunDate getRunDate() {
		return runDate;
	}

	public void setRunDate(RunDate runDate) {
		this.runDate = runDate;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
