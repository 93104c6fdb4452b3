package com.altario.CircularData.p2g.data;

public class ClubGroupElement {

	private int elementId;
	private int typeCode;
	private String typeName;
	private int sortOrder;
	private String label;
	private String placeholder;
	private String hint;
	private String errorMessage;
	private String defaultValue;
	private boolean required;
	private int maxLength;
	private int width;
	private String pattern;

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
	 * Maps "Boolean" to 4, "Text" to 2 and "Date" to 3. Any other name leaves typeCode unchanged,
	 * and null throws NullPointerException. Calling setTypeCode afterwards overrides the mapping.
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
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getPlaceholder() {
		return placeholder;
	}
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getMaxLength() {
		return maxLength;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

}
