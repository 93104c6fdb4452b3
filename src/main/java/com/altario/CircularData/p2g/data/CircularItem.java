/*
 * A circular product item that adds dates, a description, price text and a page area to
 * ProductItem. Serialization is custom: writeObject writes the inherited state first, through
 * getters and inherited fields, then this class's own fields. readObject restores them in the same
 * order, using setters for the inherited part.
 */
package com.altario.CircularData.p2g.data;

import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class CircularItem extends ProductItem implements Serializable, Cloneable {


	private String comments;
	/**
	 * These plain dates are stored and returned as the same Date objects, with no copying.
	 */
	private Date startDate;
	private Date endDate;

	/**
	 * Kept as a Date, with a formatted text form derived from it in setInternationalStartDate.
	 */
	private Date internationalStartDate;
	private String description;
	private String internationalStartDateText;
	/**
	 * Held only as text, with no Date counterpart.
	 */
	private String internationalEndDate;

	private String priceText;


	/**
	 * Not written by writeObject, so a deserialized item has no area.
	 */
	private AreaCoordinates area;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}



	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The international end date text ("yyyy-MM-dd HH:mm:ss Z").
	 */
	public String getInternationalEndDate() {
		return internationalEndDate;
	}

	public void setInternationalEndDate(String internationalEndDate) {
		this.internationalEndDate = internationalEndDate;
	}

	/**
	 * The international end date text, like getInternationalEndDate.
	 */
	public String getStartDateText() {
		return internationalEndDate;
	}

	public Date getInternationalStartDate() {
		return internationalStartDate;
	}

	public void setInternationalStartDate(Date internationalStartDate) {
		this.internationalStartDate = internationalStartDate;
		// internationalStartDateText is only derived here. readObject sets internationalStartDate
		// directly, leaving the text null after deserialization.
		internationalStartDateText = DateFormatUtils.formatDate(internationalStartDate, "MM/dd/yy");
	}

	public String getPriceText() {
		return priceText;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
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

	/**
	 * Gives a two-digit month/day/year text, or null if setInternationalStartDate was never called
	 * on this object.
	 */
	public String getInternationalStartDateText() {
		return internationalStartDateText;
	}

	/**
	 * Order and types must match readObject one for one. area and internationalStartDateText are
	 * not written, so they come back null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		// Inherited state that has getters is written through those getters.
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
		// These inherited values are written straight from fields, with no getter.
		out.writeInt(quantity);
		out.writeLong(categoryId);
		out.writeObject(localId);
		out.writeObject(name);
		out.writeObject(category);
		out.writeObject(source);
		out.writeObject(comments);
		out.writeObject(startDate);
		out.writeObject(endDate);
		out.writeObject(description);
		out.writeObject(internationalEndDate);
		out.writeObject(internationalStartDate);
		out.writeObject(priceText);
	}

	/**
	 * Reads each value back with the matching primitive or object call. A stream with a different
	 * layout fails with a ClassCastException or a stream exception.
	 */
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
		// Inherited fields are assigned directly here, mirroring how writeObject read them.
		quantity = in.readInt();
		categoryId = in.readLong();
		localId = (String)in.readObject();
		name = (String)in.readObject();
		category = (String)in.readObject();
		source = (String)in.readObject();
		comments = (String)in.readObject();
		startDate = (Date)in.readObject();
		endDate = (Date)in.readObject();
		description = (String)in.readObject();
		internationalEndDate = (String)in.readObject();
		internationalStartDate = (Date)in.readObject();
		priceText = (String)in.readObject();
	}

}
