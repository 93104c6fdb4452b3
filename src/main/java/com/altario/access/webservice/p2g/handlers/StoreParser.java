/*
 * Turns a store-search JSON response into a list of Store objects, one per entry of its Stores
 * array, in array order. Each entry's fields are copied only when their keys exist, and its
 * MwgServices list both fills the store's services and sets the Shop2Gro and sister-store flags. A
 * missing or null Stores array gives an empty list; a JSONException from a malformed entry
 * propagates, so no list is returned.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParser {
	public static List<Store> parseStores(JSONObject jsonObject) throws JSONException {
		List<Store> stores = new ArrayList<Store>();
		
		if(jsonObject.has("Stores") && jsonObject.isNull("Stores") == false) {
			JSONArray storesArray = jsonObject.getJSONArray("Stores");
			
			for(int i = 0; i < storesArray.length(); i++){
				JSONObject storeObject = storesArray.getJSONObject(i);
				Store store = new Store();
				
				if(storeObject.has("ChainId")) {
					store.setChainId(storeObject.getString("ChainId"));
				}
				
				if(storeObject.has("StoreId")) {
					store.setStoreId(storeObject.getString("StoreId"));
				}
				
				if(storeObject.has("PseudoStoreId")) {
					store.setPseudoStoreId(storeObject.getString("PseudoStoreId"));
				}
				
				if(storeObject.has("Name")) {
					store.setName(storeObject.getString("Name"));
				}
				
				if(storeObject.has("MwgServices") && storeObject.isNull("MwgServices") == false) {
					JSONArray mwgServices = storeObject.getJSONArray("MwgServices");
					List<MwgService> mwgServicesList = new ArrayList<MwgService>();
					
					for(int j = 0; j < mwgServices.length(); j++){
						JSONObject mwgService = mwgServices.getJSONObject(j);
						
						MwgService list = new MwgService();
						
						if(mwgService.has("ServiceName")) {
							list.setServiceName(mwgService.getString("ServiceName"));
							
							// Matching ignores case, and the flags are only set to true, never
							// reset, so the order of the services does not matter.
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
					
					store.setServices(mwgServicesList);
				}
				
				if(storeObject.has("Schedule")) {
					store.setHours(storeObject.getString("Schedule"));
				}
				
				// Address, Phone and Schedule are read from the store object itself, with each
				// address part optional.
				if(storeObject.has("Address")  && storeObject.isNull("Address") == false) {
					JSONObject address = storeObject.getJSONObject("Address");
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
				
				if(storeObject.has("Phone")) {
					store.setPhone(storeObject.getString("Phone"));
				}
				
				// Distance alone is checked for JSON null; a store without it keeps its distance
				// unset.
				if(storeObject.has("Distance") && storeObject.isNull("Distance") == false) {
					store.setDistance(storeObject.getDouble("Distance"));
				}
				
				// Latitude and Longitude are checked only for presence, so a JSON null value there
				// makes getDouble throw JSONException.
				if(storeObject.has("Latitude")) {
					store.setLatitude(storeObject.getDouble("Latitude"));
				}
				
				if(storeObject.has("Longitude")) {
					store.setLongitude(storeObject.getDouble("Longitude"));
				}
				
				// Every entry is added, even one with none of the known keys.
				stores.add(store);
			}
		}
		
		return stores;
	}
}
