package com.altario.CircularData.p2g.data;

import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Serialized through the custom writeObject and readObject below, which also carry inherited
 * ProductItem state.
 */
public class CircularItem extends ProductItem implements Serializable, Cloneable {


	private String headline;
	private Date startDate;
	private Date endDate;

	private Date issueDate;
	private String description;
	private String issueDateText;
	private String imageUrl;

	private String pageLabel;


	private AreaCoordinates area;

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}



	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Reads this class's own imageUrl, separate from the inherited getImageUrl written first in
	 * writeObject.
	 */
	public String getImageUrl2() {
		return imageUrl;
	}

	public void setImageUrl2(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The international end date text ("yyyy-MM-dd HH:mm:ss Z"), kept in imageUrl like
	 * getImageUrl2.
	 */
	public String getStartDateText() {
		return imageUrl;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
		// issueDateText is only derived here. readObject sets issueDate directly, leaving the text
		// null after deserialization.
		issueDateText = DateFormatUtils.formatDate(issueDate, "MM/dd/yy");
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public void setPageLabel(String pageLabel) {
		this.pageLabel = pageLabel;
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

	public AreaCoordinates getArea() {
		return area;
	}

	public void setArea(AreaCoordinates area) {
		this.area = area;
	}

	public String getIssueDateText() {
		return issueDateText;
	}

	/**
	 * Order and types must match readObject one for one. area and issueDateText are not written,
	 * so they come back null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		out.writeInt(getAmount());
		out.writeInt(getSyncStatus());
		out.writeLong(getListItemId());
		out.writeObject(getBrand());
		out.writeObject(getImageUrl());
		out.writeObject(getThumbnailUrl());
		out.writeObject(getServerItemId());
		out.writeObject(getDateModified());
		out.writeObject(getPseudoStoreId());
		out.writeObject(getStoreId());
		out.writeObject(getSyncResult());
		out.writeInt(quantity);
		out.writeLong(categoryId);
		out.writeObject(localId);
		out.writeObject(name);
		out.writeObject(category);
		out.writeObject(source);
		out.writeObject(headline);
		out.writeObject(startDate);
		out.writeObject(endDate);
		out.writeObject(description);
		out.writeObject(imageUrl);
		out.writeObject(issueDate);
		out.writeObject(pageLabel);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		setAmount(in.readInt());
		setSyncStatus(in.readInt());
		setListItemId(in.readLong());
		setBrand((String)in.readObject());
		setImageUrl((String)in.readObject());
		setThumbnailUrl((String)in.readObject());
		setServerItemId((String)in.readObject());
		setDateModified((Date)in.readObject());
		setPseudoStoreId((String)in.readObject());
		setStoreId((String)in.readObject());
		setSyncResult((String)in.readObject());
		quantity = in.readInt();
		categoryId = in.readLong();
		localId = (String)in.readObject();
		name = (String)in.readObject();
		category = (String)in.readObject();
		source = (String)in.readObject();
		headline = (String)in.readObject();
		startDate = (Date)in.readObject();
		endDate = (Date)in.readObject();
		description = (String)in.readObject();
		imageUrl = (String)in.readObject();
		issueDate = (Date)in.readObject();
		pageLabel = (String)in.readObject();
	}

}
