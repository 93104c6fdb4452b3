package com.altario.CircularData.p2g.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter or sort choice of the coupon, receipt and shopping list screens: its name, the label
 * sent to the service or shown, how many entries it matches, the category id it stands for
 * (timestamp, as on shopping list items) and whether it is selected.
 */
public class Facet implements Parcelable {

	private String name;
	private String label;
	private String description;
	private int count;
	private long timestamp;
	private boolean selected;

	public Facet() {
	}

	protected Facet(Parcel in) {
		name = in.readString();
		label = in.readString();
		description = in.readString();
		count = in.readInt();
		timestamp = in.readLong();
		selected = in.readByte() != 0;
	}

	public static final Creator<Facet> CREATOR = new Creator<Facet>() {
		@Override
		public Facet createFromParcel(Parcel in) {
			return new Facet(in);
		}

		@Override
		public Facet[] newArray(int size) {
			return new Facet[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(label);
		dest.writeString(description);
		dest.writeInt(count);
		dest.writeLong(timestamp);
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Facets are the same choice when they have the same name and stand for the same category
	 * (timestamp), so coupons of one category make one facet.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof Facet))
			return false;

		Facet other = (Facet) object;
		return timestamp == other.timestamp && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return 31 * (int) (timestamp ^ (timestamp >>> 32)) + (name == null ? 0 : name.hashCode());
	}
}
