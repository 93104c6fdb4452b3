/*
 * Holds an integer code and a text message for a failed web service call; only the message can be
 * read back.
 */
package com.altario.logging.access;

import java.io.Serializable;

public class ErrorMessage implements Serializable {
	private int code;
	private String message;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public ErrorMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}
	public ErrorMessage() {
	}

}
