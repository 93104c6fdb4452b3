package com.altario.CircularData.p2g.data;

/**
 * One message of a user service reply: its code (e.g. 10340 bad credentials) and description.
 */
public class UserError {

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
