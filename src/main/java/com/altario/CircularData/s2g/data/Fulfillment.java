package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fulfillment information: its message (name) and the district options offered.
 */
public class Fulfillment implements Serializable {
	private String name;
	private ArrayList<DistrictOption> districts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<DistrictOption> getDistricts() {
		return districts;
	}

	public void setDistricts(ArrayList<DistrictOption> districts) {
		this.districts = districts;
	}
}
