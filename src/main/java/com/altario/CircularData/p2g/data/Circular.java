package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * Uses default serialization, so RunDate must itself be Serializable. thumbnailUrl can be set but not
 * read back here.
 */
public class Circular implements Serializable {

	private String id;
	private String imageUrl;
	private RunDate runDate;
	private String thumbnailUrl;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public RunDate getRunDate() {
		return runDate;
	}

	public void setRunDate(RunDate runDate) {
		this.runDate = runDate;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
