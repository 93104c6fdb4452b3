package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

/**
 * An amount of reward points and the date they expire (POINTS). rewardId is the reward row the
 * value belongs to.
 */
public class PointValue implements Serializable {

	private Double amount = 0d;
	private Date expirationDate;
	private int rewardId;

	public Double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setRewardId(int rewardId) {
		this.rewardId = rewardId;
	}
}
