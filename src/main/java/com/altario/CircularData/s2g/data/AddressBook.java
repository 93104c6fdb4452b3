/*
 * Groups the user's addresses with the ids of the default billing and shipping addresses. Nothing
 * here checks that those ids match an address in the list, so callers look them up by addressId
 * themselves.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's addresses with the default billing and shipping address ids.
 */
public class AddressBook implements Serializable {
	private String defaultBillingAddressId;
	private String defaultShippingAddressId;
	/**
	 * Stored and returned as given, not copied.
	 */
	private ArrayList<Address> addresses;

	public String getDefaultBillingAddressId() {
		return defaultBillingAddressId;
	}

	public void setDefaultBillingAddressId(String defaultBillingAddressId) {
		this.defaultBillingAddressId = defaultBillingAddressId;
	}

	public String getDefaultShippingAddressId() {
		return defaultShippingAddressId;
	}

	public void setDefaultShippingAddressId(String defaultShippingAddressId) {
		this.defaultShippingAddressId = defaultShippingAddressId;
	}

	public ArrayList<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<Address> addresses) {
		this.addresses = addresses;
	}
}
