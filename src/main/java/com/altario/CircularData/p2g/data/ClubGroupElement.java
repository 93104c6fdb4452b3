/*
 * A single club form field with a name, value, type, validation pattern, numeric limits and
 * display details. The type name text sets the numeric type code, and validation data is only
 * stored here, never applied.
 */
package com.altario.CircularData.p2g.data;

public class ClubGroupElement {

	private int elementId;
	private int typeCode;
	private String typeName;
	private int sortOrder;
	private String placeholder;
	/**
	 * A pattern and its failure message, both kept as plain strings; nothing here compiles or
	 * checks them.
	 */
	private String regex;
	private String regexFailMessage;
	private String value;
	private String name;
	private boolean required;
	/**
	 * Ceiling and floor are independent ints, with no check that the floor is at or below the
	 * ceiling.
	 */
	private int ceilingLimit;
	private int floorLimit;
	private String description;

	public int getElementId() {
		return elementId;
	}
	public void setElementId(int elementId) {
		this.elementId = elementId;
	}
	public int getTypeCode() {
		return typeCode;
	}
	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	/**
	 * "Boolean" sets code 4, "Text" sets 2 and "Date" sets 3. Any other name leaves the previous
	 * type code unchanged, and a null name throws.
	 */
	public void setTypeName(String typeName) {
		if (typeName.equals("Boolean"))
			setTypeCode(4);
		else if (typeName.equals("Text"))
			setTypeCode(2);
		else if (typeName.equals("Date"))
			setTypeCode(3);
		this.typeName = typeName;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getRegex() {
		return regex;
	}
	public void setRegex(String regex) {
		this.regex = regex;
	}
	public String getRegexFailMessage() {
		return regexFailMessage;
	}
	public void setRegexFailMessage(String regexFailMessage) {
		this.regexFailMessage = regexFailMessage;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getFloorLimit() {
		return floorLimit;
	}
	public void setFloorLimit(int floorLimit) {
		this.floorLimit = floorLimit;
	}
	public int getCeilingLimit() {
		return ceilingLimit;
	}
	public void setCeilingLimit(int ceilingLimit) {
		this.ceilingLimit = ceilingLimit;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPlaceholder() {
		return placeholder;
	}
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

}
