/*
 * A mutable record of one email campaign's name, display name, description and opt-in state, with
 * no validation on any setter.
 */
package com.altario.CircularData.p2g.data;

/**
 * Campaign settings. editDisplay, registrationDisplay and sort can be set but not read back
 * through this class.
 */
public class EmailCampaign {


	private String description;
	private String displayName;
	private String name;
	private boolean editDisplay;
	/**
	 * The only flag here with a getter, through isOptedIn.
	 */
	private boolean optedIn;
	private boolean registrationDisplay;
	private int sort;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setEditDisplay(boolean editDisplay) {
		this.editDisplay = editDisplay;
	}
	public boolean isOptedIn() {
		return optedIn;
	}
	public void setOptedIn(boolean optedIn) {
		this.optedIn = optedIn;
	}
	public void setRegistrationDisplay(boolean registrationDisplay) {
		this.registrationDisplay = registrationDisplay;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}

}
