package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A loyalty reward on the shopping list (item type 1, SL_REWARDS). statusCode is the reward group:
 * 0 balance, 1 points, 3 benefit. As the shopping list parser fills it, rewardId holds the
 * message, barcode the image, description the program link, terms the program link label and
 * title the text string.
 */
public class Reward extends ShoppingListItem implements Serializable {

	private String rewardId;
	private Date startDate;
	private Date endDate;
	private String redemptionUrl;
	private String expirationText;
	private String category4;
	private String status;
	private String code;
	private String imageUrl;
	private String title;
	private String description;
	private String terms;
	private String barcode;
	private int statusCode;
	private List<PointValue> points = new ArrayList<PointValue>();
	private List<Transaction> transactions = new ArrayList<Transaction>();

	public String getRewardId() {
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public String getMessage() {
		return rewardId;
	}

	/**
	 * Every reward has the reward item type.
	 */
	public void setRewardType(int rewardType) {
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

	public String getRedemptionUrl() {
		return redemptionUrl;
	}

	public void setRedemptionUrl(String redemptionUrl) {
		this.redemptionUrl = redemptionUrl;
	}

	public String getExpirationText() {
		return expirationText;
	}

	public void setExpirationText(String expirationText) {
		this.expirationText = expirationText;
	}

	public String getCategory4() {
		return category4;
	}

	public void setCategory4(String category4) {
		this.category4 = category4;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return title;
	}

	public void setTextString(String textString) {
		this.title = textString;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProgramLink() {
		return description;
	}

	public String getLinkUrl() {
		return description;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getLinkText() {
		return terms;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * The reward group (status code) decides the program page and the analytics page.
	 */
	public int getType() {
		return statusCode;
	}

	public int getProgramType() {
		return statusCode;
	}

	public List<PointValue> getPoints() {
		return points;
	}

	public List<PointValue> getPointValues() {
		return points;
	}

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
		return statusCode == 1 ? 6 : 5;
	}
}
