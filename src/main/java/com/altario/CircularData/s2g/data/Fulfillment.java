/*
 * Holds a fulfillment reply's message and the district options to choose from; each DistrictOption
 * carries its own dates URI for the next lookup.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fulfillment information: its message and the district options offered.
 */
public class Fulfillment implements Serializable {
	private String message;
	private ArrayList<DistrictOption> districts;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<DistrictOption> getDistricts() {
		return districts;
	}

	public void setDistricts(ArrayList<DistrictOption> districts) {
		this.districts = districts;
	}
}
