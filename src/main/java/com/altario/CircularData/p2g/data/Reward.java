/*
 * Holds one loyalty reward as a shopping list item, with its amounts and labels as display text
 * and its points and transactions as lists. Several getters are second names for the same field
 * (getType and getProgramType, getLinkUrl and getProgramLink, getPointValues and getPoints), so
 * either name returns the same value. The program type set here also picks the source row through
 * getSourceIndex.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A loyalty reward on the shopping list (item type 1, SL_REWARDS). programType is the reward
 * group: 0 balance, 1 points, 3 benefit.
 */
public class Reward extends ShoppingListItem implements Serializable {

	private String message;
	/**
	 * Dates are kept as Date objects and are null until set.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Amounts and their labels are text for display; any arithmetic on them needs parsing first.
	 */
	private String totalAmount;
	private String totalAmountLabel;
	private String expirationAmount;
	private String expirationAmountLabel;
	private String limitValue;
	private String limitLabel;
	private String text;
	private String programLink;
	private String linkText;
	private String imageUrl;
	/**
	 * It is 0 until setProgramType is called, which makes getSourceIndex return 5.
	 */
	private int programType;
	/**
	 * Both start as empty lists, so a reward never given points or transactions returns an empty
	 * list, not null, unless a setter passes null.
	 */
	private List<PointValue> points = new ArrayList<PointValue>();
	private List<Transaction> transactions = new ArrayList<Transaction>();

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Every reward has the reward item type.
	 */
	public void setRewardType(int rewardType) {
		// The type goes into the inherited quantity field, where shopping list items keep their
		// item type, not into a field of its own.
		this.quantity = rewardType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getTotalAmountLabel() {
		return totalAmountLabel;
	}

	public void setTotalAmountLabel(String totalAmountLabel) {
		this.totalAmountLabel = totalAmountLabel;
	}

	public String getExpirationAmount() {
		return expirationAmount;
	}

	public void setExpirationAmount(String expirationAmount) {
		this.expirationAmount = expirationAmount;
	}

	public String getExpirationAmountLabel() {
		return expirationAmountLabel;
	}

	public void setExpirationAmountLabel(String expirationAmountLabel) {
		this.expirationAmountLabel = expirationAmountLabel;
	}

	public String getLimitValue() {
		return limitValue;
	}

	public void setLimitValue(String limitValue) {
		this.limitValue = limitValue;
	}

	public String getLimitLabel() {
		return limitLabel;
	}

	public void setLimitLabel(String limitLabel) {
		this.limitLabel = limitLabel;
	}

	public String getText() {
		return text;
	}

	public void setTextString(String textString) {
		this.text = textString;
	}

	public void setProgramLink(String programLink) {
		this.programLink = programLink;
	}

	public String getProgramLink() {
		return programLink;
	}

	public String getLinkUrl() {
		return programLink;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public String getLinkText() {
		return linkText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setProgramType(int programType) {
		this.programType = programType;
	}

	/**
	 * The reward group (program type) decides the program page and the analytics page.
	 */
	public int getType() {
		return programType;
	}

	public int getProgramType() {
		return programType;
	}

	public List<PointValue> getPoints() {
		return points;
	}

	public List<PointValue> getPointValues() {
		return points;
	}

	/**
	 * Replaces the list as a whole; getPoints and getPointValues then return the new list.
	 */
	public void setPoints(List<PointValue> points) {
		this.points = points;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	/**
	 * Points rewards (status 1) use the points row; every other reward the rewards row.
	 */
	@Override
	public int getSourceIndex() {
		// For example, programType 1 gives 6, while 0 and 3 both give 5.
		return programType == 1 ? 6 : 5;
	}
}
