package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A fulfillment district and the URI of its available dates.
 */
public class DistrictOption implements Serializable {
	private String name;
	private String datesUri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatesUri() {
		return datesUri;
	}

	public void setDatesUri(String datesUri) {
		this.datesUri = datesUri;
	}
}
