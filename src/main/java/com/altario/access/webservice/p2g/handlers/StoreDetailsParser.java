/*
 * Builds one Store from a store-details JSON object. Identifier fields are copied when present,
 * and the Services names become the store's tags. MwgServices entries become MwgService objects
 * and also set the Shop2Gro and sister-store flags. Name, schedule, phone, address and coordinates
 * come from a Sections entry typed Store. JSONException reaches the caller when a required key is
 * missing or a value has the wrong type.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailsParser {
	public static Store parseStoreDetails(JSONObject jsonObject) throws JSONException {
		Store store = new Store();
		
		if(jsonObject.has("ChainId")) {
			store.setChainId(jsonObject.getString("ChainId"));
		}
		
		if(jsonObject.has("StoreId")) {
			store.setStoreId(jsonObject.getString("StoreId"));
		}
		
		if(jsonObject.has("PseudoStoreId")) {
			store.setPseudoStoreId(jsonObject.getString("PseudoStoreId"));
		}
		
		// A Services key that is present but JSON null is skipped like a missing one; each entry
		// must be an object with a Name, or getJSONObject or getString throws JSONException.
		if(jsonObject.has("Services") && jsonObject.isNull("Services") == false) {
			JSONArray services = jsonObject.getJSONArray("Services");
			List<String> servicesList = new ArrayList<String>();
			
			for(int i = 0; i < services.length(); i++){
				JSONObject service = services.getJSONObject(i);
				servicesList.add(service.getString("Name"));
			}
			
			store.setTags(servicesList);
		}
		
		// The Services names are the store's tags; MwgServices are its services.
		if(jsonObject.has("MwgServices") && jsonObject.isNull("MwgServices") == false) {
			JSONArray mwgServices = jsonObject.getJSONArray("MwgServices");
			List<MwgService> mwgServicesList = new ArrayList<MwgService>();
			
			for(int i = 0; i < mwgServices.length(); i++){
				JSONObject mwgService = mwgServices.getJSONObject(i);
				
				MwgService list = new MwgService();
				
				if(mwgService.has("ServiceName")) {
					list.setServiceName(mwgService.getString("ServiceName"));
					
					// Matching ignores case and the flags are only ever set to true, so one entry
					// named shop2gro is enough; a service with neither ServiceName nor Uri is
					// still added, empty.
					if(mwgService.getString("ServiceName").equalsIgnoreCase("Shop2Gro"))
						store.setSupportsS2G(true);
					
					if(mwgService.getString("ServiceName").equalsIgnoreCase("S2GSisterStore"))
						store.setHasS2GSisterStore(true);
				}
				
				if(mwgService.has("Uri")) {
					list.setServiceUrl(mwgService.getString("Uri"));
				}
				
				mwgServicesList.add(list);
			}
			
			store.setServices((List) mwgServicesList);
		}
		
		if(jsonObject.has("Sections") && jsonObject.isNull("Sections") == false) {
			JSONArray sections = jsonObject.getJSONArray("Sections");
			for(int i = 0; i < sections.length(); i++){
				JSONObject section = sections.getJSONObject(i);
				// Every section whose TypeIdentifier equals Store, ignoring case, overwrites the
				// store fields, so with two such sections the later one wins; inside a match Name,
				// Schedule, Phone, Latitude and Longitude are required.
				if(section.has("TypeIdentifier") && section.getString("TypeIdentifier").equalsIgnoreCase("Store")) {
					store.setName(section.getString("Name"));
					store.setHours(section.getString("Schedule"));
					store.setPhone(section.getString("Phone"));
					
					if(section.has("Address") && section.isNull("Address") == false) {
						JSONObject address = section.getJSONObject("Address");
						if(address.has("Address1")) {
							store.setAddress(address.getString("Address1"));
						}
						if(address.has("City")) {
							store.setCity(address.getString("City"));
						}
						if(address.has("State")) {
							store.setState(address.getString("State"));
						}
						if(address.has("PostalCode")) {
							store.setZip(address.getString("PostalCode"));
						}
					}
					
					store.setLatitude(section.getDouble("Latitude"));
					store.setLongitude(section.getDouble("Longitude"));
				}
			}
		}
		
		return store;
	}
}
