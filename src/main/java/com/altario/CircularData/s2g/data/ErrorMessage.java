/*
 * Pairs a numeric error code with its message text. The no-argument constructor leaves code 0 and
 * message null for the setters to fill; the other constructor sets both at once.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * The Class ErrorMessage.
 */
public class ErrorMessage implements Serializable {
	private int code;
	private String message;

	public ErrorMessage() {
	}

	public ErrorMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
