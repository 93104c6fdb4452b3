/*
 * Holds one store's identity, address, hours, location and service flags. Setters fill it and
 * getters read it back with no logic between them; the one exception is setTags, which copies its
 * list. getStoreKey and getPseudoStoreId return the same field, so code that reads either one sees
 * a single value. The two S2G flags and the services list are each set on their own, and nothing
 * here keeps them consistent with each other.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store of the chain. The pseudo store id is the key of a STORES row; hours is the Schedule.
 * supportsS2G is set by a "Shop2Gro" service, hasS2GSisterStore by an "S2GSisterStore" service;
 * tags are the names of the store's services (store_services).
 */
public class Store implements Serializable {

	private String chainId;
	private String storeId;
	private String pseudoStoreId;
	private String name;
	private String hours;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String phone;
	/**
	 * The sister ids are separate from the store's own ids and stay null until their setters are
	 * called.
	 */
	private String sisterPseudoStoreId;
	private String sisterStoreId;
	/**
	 * A plain double with no unit set here. It stays 0 until setDistance is called, so a store
	 * that was never measured reads as distance 0.
	 */
	private double distance;
	private double latitude;
	private double longitude;
	/**
	 * Both S2G flags start false, so a store whose services were never read reports neither
	 * Shop2Gro support nor an S2G sister store.
	 */
	private boolean supportsS2G;
	private boolean hasS2GSisterStore;
	private List<MwgService> services;
	private ArrayList<String> tags;

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setPseudoStoreId(String pseudoStoreId) {
		this.pseudoStoreId = pseudoStoreId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHours(String hours) {
		this.hours = hours;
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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSisterPseudoStoreId() {
		return sisterPseudoStoreId;
	}

	public void setSisterPseudoStoreId(String sisterPseudoStoreId) {
		this.sisterPseudoStoreId = sisterPseudoStoreId;
	}

	public String getSisterStoreId() {
		return sisterStoreId;
	}

	public void setSisterStoreId(String sisterStoreId) {
		this.sisterStoreId = sisterStoreId;
	}

	/**
	 * The store's opening hours (the Schedule).
	 */
	public String getHours() {
		return hours;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getPseudoStoreId() {
		return pseudoStoreId;
	}

	/**
	 * The key the product services know a store by is its pseudo store id.
	 */
	public String getStoreKey() {
		return pseudoStoreId;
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

	public void setSupportsS2G(boolean supportsS2G) {
		this.supportsS2G = supportsS2G;
	}

	public boolean supportsS2G() {
		return supportsS2G;
	}

	public void setHasS2GSisterStore(boolean hasS2GSisterStore) {
		this.hasS2GSisterStore = hasS2GSisterStore;
	}

	public boolean hasS2GSisterStore() {
		return hasS2GSisterStore;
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
		// Copies the given list into a new ArrayList, so the store keeps its own list and later
		// adds or removes on the caller's list do not reach it. A null argument leaves tags null,
		// so getTags can return null and callers must check for it.
		this.tags = tags != null ? new ArrayList<String>(tags) : null;
	}
}
