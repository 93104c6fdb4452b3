/*
 * Holds one fuel rewards summary entirely as strings. Each value is set as text and read back
 * unchanged, with no parsing or arithmetic, so its format is whatever the caller supplied. Each
 * amount has its own label field, so a display can show a value and its label side by side.
 */
package com.altario.CircularData.p2g.data;

/**
 * A fuel rewards summary as FuelRewardsParser fills it from the rewards service; the MyMixx
 * header shows its values and labels as text.
 */
public class FuelReward {

	private String lastUpdated;
	private String programName;
	/**
	 * Points are kept as text, so summing or comparing them needs the caller to parse them first.
	 * The value is null if the setter was never called.
	 */
	private String totalPoints;
	private String totalPointsLabel;
	private String available;
	private String availableLabel;
	private String expiringThisMonth;
	private String expiringThisMonthLabel;

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}

	public String getTotalPointsLabel() {
		return totalPointsLabel;
	}

	public void setTotalPointsLabel(String totalPointsLabel) {
		this.totalPointsLabel = totalPointsLabel;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getAvailableLabel() {
		return availableLabel;
	}

	public void setAvailableLabel(String availableLabel) {
		this.availableLabel = availableLabel;
	}

	public String getExpiringThisMonth() {
		return expiringThisMonth;
	}

	public void setExpiringThisMonth(String expiringThisMonth) {
		this.expiringThisMonth = expiringThisMonth;
	}

	public String getExpiringThisMonthLabel() {
		return expiringThisMonthLabel;
	}

	public void setExpiringThisMonthLabel(String expiringThisMonthLabel) {
		this.expiringThisMonthLabel = expiringThisMonthLabel;
	}
}
