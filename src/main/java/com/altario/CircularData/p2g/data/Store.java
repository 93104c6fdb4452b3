package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store of the chain. The field names follow the store parsers and the STORES table, not the
 * service's keys: code is the ChainId, fax the StoreId, phone the PseudoStoreId (the key of a
 * STORES row), country the Schedule (hours), zip the Phone, imageUrl the PostalCode, website and
 * logoUrl the sister store's pseudo id and store id. open is set by a "Shop2Gro" service (the
 * store supports S2G), enabled by an "S2GSisterStore" service; tags are the names of the store's
 * services (store_services).
 */
public class Store implements Serializable {

	private String code;
	private String fax;
	private String phone;
	private String name;
	private String country;
	private String address;
	private String city;
	private String state;
	private String imageUrl;
	private String zip;
	private String website;
	private String logoUrl;
	private double distance;
	private double latitude;
	private double longitude;
	private boolean open;
	private boolean enabled;
	private List<MwgService> services;
	private ArrayList<String> tags;

	public void setCode(String code) {
		this.code = code;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/**
	 * The store's opening hours (the Schedule), kept in country.
	 */
	public String getHours() {
		return country;
	}

	public String getStoreId() {
		return fax;
	}

	public String getPseudoStoreId() {
		return phone;
	}

	/**
	 * The key the product services know a store by is its pseudo store id.
	 */
	public String getStoreKey() {
		return phone;
	}

	public String getWelcomeMessage() {
		return name;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean supportsS2G() {
		return open;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean hasS2GSisterStore() {
		return enabled;
	}

	public List<MwgService> getServices() {
		return services;
	}

	public void setServices(List<MwgService> services) {
		this.services = services;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags != null ? new ArrayList<String>(tags) : null;
	}
}
