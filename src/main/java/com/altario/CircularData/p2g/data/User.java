/*
 * Carries a user's account, contact and preference fields between the user services and the
 * screens, with no logic beyond storing fields. Several setters write the same field under another
 * name: setId and setGuid both set guid, setCustomerAdGuid fills externalGuid, setAcceptTerms and
 * setOptIn both set optIn, and setState writes region, which getState returns. Whichever setter of
 * a pair is called last wins.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

/**
 * A signed-in or registering user of the p2g services. The GUID is kept in the pref UserGuid, the
 * FSN is the loyalty card number, the state is sent as the region and getOptIn holds the accepted
 * terms.
 */
public class User {

	private String guid;
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private String fsn;
	private String externalGuid;
	/**
	 * Starts false, so a user whose terms were never set reads as not accepted.
	 */
	private boolean optIn;
	private String homePhone;
	private String mobilePhone;
	private String workPhone;
	private String address1;
	private String address2;
	private String city;
	private String region;
	private String zipCode;
	private String preferredStoreId;
	private boolean subscribed;
	private List<EmailCampaign> emailCampaigns;
	/**
	 * The error of a reply, if one was set. It is null by default, so callers check it before
	 * reading its code.
	 */
	private UserError error;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Writes the same guid as setGuid; when a reply sets both, the last call is kept.
	 */
	public void setId(String id) {
		this.guid = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getFsn() {
		return fsn;
	}

	public void setFsn(String fsn) {
		this.fsn = fsn;
	}

	public String getExternalGuid() {
		return externalGuid;
	}

	public void setCustomerAdGuid(String customerAdGuid) {
		this.externalGuid = customerAdGuid;
	}

	public boolean getOptIn() {
		return optIn;
	}

	public void setOptIn(boolean optIn) {
		this.optIn = optIn;
	}

	/**
	 * Unboxes the Boolean into the primitive field, so a null argument throws a
	 * NullPointerException instead of clearing the flag.
	 */
	public void setAcceptTerms(Boolean acceptTerms) {
		this.optIn = acceptTerms;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return region;
	}

	/**
	 * Stores the state in region; there is no separate state field.
	 */
	public void setState(String region) {
		this.region = region;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPreferredStoreId() {
		return preferredStoreId;
	}

	public void setPreferredStoreId(String preferredStoreId) {
		this.preferredStoreId = preferredStoreId;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public List<EmailCampaign> getEmailCampaigns() {
		return emailCampaigns;
	}

	public void setEmailCampaigns(List<EmailCampaign> emailCampaigns) {
		this.emailCampaigns = emailCampaigns;
	}

	public UserError getError() {
		return error;
	}

	public void setError(UserError error) {
		this.error = error;
	}
}
