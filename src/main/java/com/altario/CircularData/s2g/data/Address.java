/*
 * Holds one postal address and its two phones for the user service, with getters, setters and one
 * derived check, isEmpty. isEmpty looks only at the eleven text fields. addressId,
 * deliveryInstructions and the two mobile flags do not count, so an address that has only an id or
 * instructions still reads as empty.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A postal address as the user service keeps it. The state is the service's Region, the zip code
 * its PostalCode; phone1Mobile and phone2Mobile are the phones' IsMobile flags.
 */
public class Address implements Serializable {
	private String addressId;
	private String firstName;
	private String lastName;
	private String address1;
	private String address2;
	private String street3;
	private String city;
	private String state;
	private String country;
	private String zipCode;
	private String phone1;
	private String phone2;
	private String deliveryInstructions;
	/**
	 * Both flags start false, so a phone whose flag was never set reads as not mobile.
	 */
	private boolean phone1Mobile;
	private boolean phone2Mobile;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getStreet3() {
		return street3;
	}

	public void setStreet3(String street3) {
		this.street3 = street3;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getDeliveryInstructions() {
		return deliveryInstructions;
	}

	public void setDeliveryInstructions(String deliveryInstructions) {
		this.deliveryInstructions = deliveryInstructions;
	}

	public boolean isPhone1Mobile() {
		return phone1Mobile;
	}

	public void setPhone1Mobile(boolean phone1Mobile) {
		this.phone1Mobile = phone1Mobile;
	}

	public boolean isPhone2Mobile() {
		return phone2Mobile;
	}

	public void setPhone2Mobile(boolean phone2Mobile) {
		this.phone2Mobile = phone2Mobile;
	}

	/**
	 * True when none of the text fields holds anything but blanks.
	 */
	public boolean isEmpty() {
		// Builds a fresh array of the fields on each call and checks them in order, returning at
		// the first field that is not blank.
		for (String value : new String[] { firstName, lastName, address1, address2, street3, city, state, country, zipCode, phone1, phone2 }) {
			// Null and whitespace-only values are both skipped. For example, city "  " trims to
			// length 0 and counts as empty, while zipCode "12345" returns false at once.
			if (value != null && value.trim().length() > 0) {
				return false;
			}
		}
		// Reached only when every listed field was null or blank, which includes a new Address
		// where all of them are null.
		return true;
	}
}
