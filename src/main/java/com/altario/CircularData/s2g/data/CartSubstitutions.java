package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * The cart's substitution policy: whether substitutions are allowed, and its note.
 */
public class CartSubstitutions implements Serializable {
	private boolean enabled;
	private String note;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
