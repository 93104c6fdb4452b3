/*
 * Groups ClubGroupElement entries under one id and label within a Club. The element list is stored
 * and returned as the same list object.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

/**
 * Only id, label and elements can be read back. Orientation, display order and selection limits
 * are write-only here.
 */
public class ClubGroup {


	private int groupId;
	private String orientation;
	private int displayOrder;
	/**
	 * No check ties these together, so the minimum may exceed the maximum.
	 */
	private int minSelections;
	private int maxSelections;
	private String label;
	private List<ClubGroupElement> elements;

	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public void setMinSelections(int minSelections) {
		this.minSelections = minSelections;
	}
	public void setMaxSelections(int maxSelections) {
		this.maxSelections = maxSelections;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public List<ClubGroupElement> getElements() {
		return elements;
	}
	public void setElements(List<ClubGroupElement> elements) {
		this.elements = elements;
	}
}
