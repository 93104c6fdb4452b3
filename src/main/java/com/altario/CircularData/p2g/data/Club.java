/*
 * A club record with its groups, enrollment date and enrollment details. The status text passed to
 * setEnrollmentStatus decides the numeric enrollment code. Sort order and the status text can be
 * written but not read back here.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class Club {

	private int clubId;
	private String name;
	private String description;
	private List<ClubGroup> groups;
	private String dateEnrolled;
	private int enrollmentCode;
	private int sortOrder;
	private String enrollmentStatus;

	public int getClubId() {
		return clubId;
	}
	public void setClubId(int clubId) {
		this.clubId = clubId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getEnrollmentCode() {
		return enrollmentCode;
	}
	public void setEnrollmentCode(int enrollmentCode) {
		this.enrollmentCode = enrollmentCode;
	}
	/**
	 * Maps "NotEnrolled" to 0, "Enrolled" to 1 and any other text to 2. A null status throws.
	 * Calling setEnrollmentCode directly afterwards can leave the code and the status text out of
	 * step.
	 */
	public void setEnrollmentStatus(String enrollmentStatus) {
		if (enrollmentStatus.equals("NotEnrolled"))
			setEnrollmentCode(0);
		else if (enrollmentStatus.equals("Enrolled"))
			setEnrollmentCode(1);
		else
			setEnrollmentCode(2);
		this.enrollmentStatus = enrollmentStatus;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public List<ClubGroup> getGroups() {
		return groups;
	}
	public void setGroups(List<ClubGroup> groups) {
		this.groups = groups;
	}
	public String getDateEnrolled() {
		return dateEnrolled;
	}
	public void setDateEnrolled(String dateEnrolled) {
		this.dateEnrolled = dateEnrolled;
	}


}
