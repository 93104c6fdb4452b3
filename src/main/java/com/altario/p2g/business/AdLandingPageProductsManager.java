/*
 * Keeps one app-wide list of featured ad products. loadProducts empties the list and asks the ad
 * web service for a new one, and the service answers through onProductsReceived. That callback
 * either stores the result and broadcasts success, or broadcasts failure and logs a reason.
 * Callers wait for one of the two broadcasts, then read the list through getProducts or look up
 * one item with getProductById.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.p2g.apis.WSManagerAdApi;
import com.altario.access.webservice.p2g.callback.AdsDelegate;
import com.altario.logging.Logger;
import com.altario.util.DataUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

public class AdLandingPageProductsManager implements AdsDelegate {

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static AdLandingPageProductsManager instance;
	private ArrayList<FeaturedProduct> products;
	private Context context;
	
	private AdLandingPageProductsManager() {
		// Takes the application context from DataUtils; it is used only to send the success and
		// failure broadcasts.
		context = DataUtils.getAppContext();
		products = new ArrayList<FeaturedProduct>();
	}
	
	public static AdLandingPageProductsManager getInstance() {
		if (instance == null) {
			instance = new AdLandingPageProductsManager();
		}
		return instance;
	}
	
	public void loadProducts(String itemGroup, String dateStart) {
		// Clearing first means that if the fetch fails, the list stays empty instead of holding
		// products from an earlier load.
		products.clear();
		WSManagerAdApi.getInstance().fetchAdProducts(this, itemGroup, dateStart);
	}
	
	// from AdsDelegate
	@Override
	public void onProductsReceived(ArrayList<FeaturedProduct> featuredProductsResult, int responseCode, boolean noConnection) {
		String description = "";
		
		// A missing connection counts as failure even when the code is 200; on failure the list
		// keeps whatever loadProducts left, normally empty.
		if (responseCode != HttpURLConnection.HTTP_OK || noConnection) {
			// error while loading data
			Intent errorIntent = new Intent(BusinessConstants.GET_AD_PRODUCTS_FAILED);
			context.sendBroadcast(errorIntent);
			
			// log the issue
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				description = String.format(Locale.ENGLISH, "%d Bad request", responseCode);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				description = "Resource not found";
			} else {
				// Reached only for codes other than 400 and 404, so a 404 with no connection logs
				// "Resource not found", not the connection message.
				if (noConnection) {
					description = "No Internet connection";
				} else {
					description = String.format(Locale.ENGLISH, "%d Unexpected response code", responseCode);
				}
			}
			Logger.getInstance().logError(description);
			
			return;
		}
		
		// Replaces the field with the service's own list object rather than copying the items into
		// the existing list.
		products = featuredProductsResult;
		
		// send broadcast to notify that the products are loaded
		Intent adLandingPageProductsIntent = new Intent(BusinessConstants.GET_AD_PRODUCTS_SUCCESS);
		context.sendBroadcast(adLandingPageProductsIntent);
	}
	
	/**
	 * Linear search that returns the first product with a matching id, or null when none match or
	 * the list is empty; with ids 5, 7, 7, a lookup of 7 returns the second entry.
	 */
	public ProductItem getProductById(long productId) {
		for (FeaturedProduct product : products) {
			if (product.getProductId() == productId) {
				return product;
			}
		}
		return null;
	}

	public ArrayList<FeaturedProduct> getProducts() {
		return products;
	}
	
	
}
