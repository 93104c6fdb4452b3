package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A fulfillment district; code holds the URI of its available dates.
 */
public class DistrictOption implements Serializable {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
