package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A service a store offers (MwgServices): its name, e.g. "Shop2Gro" or "S2GSisterStore", and URI.
 */
public class MwgService implements Serializable {

	private String serviceName;
	private String serviceUrl;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
}
