/*
 * Turns a cart response into a ShoppingCart and hands it, or the failure, to
 * CartDelegate.onCartLoaded along with the update flag given at construction. handleStatus lets
 * the base class record the status in position, then sends 200, 400, 404 and 500 to
 * handleResponse. It drops 403 and reports any other status as a null cart with no error. The
 * static parseSummary is shared with CartSummaryParser.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cart: {"Links":[{"Rel":"self"|"substitutions"|"comments","Uri"}],
 * "Summary":{…as CartSummaryParser…},"Categories":[{"Name","Items":[product…]}]}. Each product takes
 * its category's name; the links become the cart's custom attributes, the self link its own link.
 * (The cart's storeId is left for the comments, which CartManager keeps there.)
 */
public class CartParser extends MainJSONParser {

	private CartDelegate delegate;
	/**
	 * Passed back unchanged on every onCartLoaded call, success or failure.
	 */
	private Boolean update;

	public CartParser(CartDelegate delegate, Boolean update) {
		super(delegate);
		this.delegate = delegate;
		this.update = update;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		switch (position) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_BAD_REQUEST:
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			try {
				handleResponse(response);
			} catch (JSONException e) {
				// A body that is not the expected JSON ends as a null cart with no error, the same
				// as an unknown status.
				notifyFailure();
				e.printStackTrace();
			}
			break;
		// handled by the authentication delegate
		case HttpStatus.SC_FORBIDDEN:
			break;
		default:
			delegate.onCartLoaded(null, null, position, update);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
			ShoppingCart cart = new ShoppingCart();
			// The same map serves as the custom attributes and as the source of the self link, so
			// a cart without a self link gets a null self link.
			HashMap<String, String> links = ProductsParser.parseLinks(json.optJSONArray("Links"));
			cart.setCustomAttributes(links);
			cart.setSelfLink(links.get("self"));
			// A missing or JSON null Summary leaves the cart without a summary rather than
			// failing.
			if (json.has("Summary") && !json.isNull("Summary")) {
				cart.setSummary(parseSummary(json.getJSONObject("Summary")));
			}
			HashMap<String, List<Product>> productsByCategory = new HashMap<String, List<Product>>();
			JSONArray categories = json.optJSONArray("Categories");
			for (int i = 0; categories != null && i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				String name = category.optString("Name");
				List<Product> products = new ArrayList<Product>();
				JSONArray items = category.optJSONArray("Items");
				for (int j = 0; items != null && j < items.length(); j++) {
					Product product = ProductsParser.parseProduct(items.getJSONObject(j));
					product.setCategoryName(name);
					products.add(product);
				}
				// Keyed by category name, so when two categories share a Name only the later one's
				// products survive. For example, two "Dairy" entries with 2 and 3 items leave the
				// 3. A missing Name gives the key "".
				productsByCategory.put(name, products);
			}
			cart.setProductsByCategory(productsByCategory);
			delegate.onCartLoaded(cart, null, position, update);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class; a 403 already went to
			// the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onCartLoaded(null, errorMessage, position, update);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onCartLoaded(null, null, position, update);
	}

	/**
	 * {"Subtotal","Total","ItemCount"}, each kept as the text the server formats.
	 */
	public static CartSummary parseSummary(JSONObject json) throws JSONException {
		// Missing keys become null, and a number such as ItemCount 3 comes back as the text "3".
		CartSummary summary = new CartSummary();
		summary.setSubtotal(json.optString("Subtotal", null));
		summary.setTotal(json.optString("Total", null));
		summary.setItemCount(json.optString("ItemCount", null));
		return summary;
	}
}
