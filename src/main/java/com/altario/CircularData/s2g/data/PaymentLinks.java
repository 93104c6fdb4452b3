package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * The payment vendor's page to open.
 */
public class PaymentLinks implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
