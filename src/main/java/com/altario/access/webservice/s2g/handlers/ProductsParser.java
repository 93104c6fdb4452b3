package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.s2g.callback.ProductDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a page of products: {"Page":1,"TotalCount":12,"Items":[product…],"Facets":[{"Name",
 * "Options":[{"Name","Value"}]}],"SortLinks":[{"Label","Value"}]}. A 204 means no results and
 * reports empty lists on page "0" of 0. parseProduct and parseLinks are shared by the other parsers that read products.
 */
public class ProductsParser extends MainJSONParser {

	private ProductDelegate productDelegate;

	public ProductsParser(ProductDelegate delegate) {
		super(delegate);
		this.productDelegate = delegate;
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
				notifyFailure();
				e.printStackTrace();
			}
			break;
		case HttpStatus.SC_NO_CONTENT:
			productDelegate.onProductSearch(new ArrayList<Product>(), new ArrayList<Facet>(), new ArrayList<SortLink>(), "0", 0, null, position);
			break;
		// handled by the authentication delegate
		case HttpStatus.SC_FORBIDDEN:
			break;
		default:
			productDelegate.onProductSearch(null, null, null, null, 0, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
			List<Product> products = new ArrayList<Product>();
			if (json.has("Items") && !json.isNull("Items")) {
				JSONArray items = json.getJSONArray("Items");
				for (int i = 0; i < items.length(); i++) {
					products.add(parseProduct(items.getJSONObject(i)));
				}
			}
			List<Facet> facets = new ArrayList<Facet>();
			if (json.has("Facets") && !json.isNull("Facets")) {
				JSONArray facetArray = json.getJSONArray("Facets");
				for (int i = 0; i < facetArray.length(); i++) {
					JSONObject facetJson = facetArray.getJSONObject(i);
					Facet facet = new Facet();
					facet.setName(facetJson.optString("Name"));
					ArrayList<FacetOption> options = new ArrayList<FacetOption>();
					JSONArray optionArray = facetJson.optJSONArray("Options");
					for (int j = 0; optionArray != null && j < optionArray.length(); j++) {
						JSONObject optionJson = optionArray.getJSONObject(j);
						FacetOption option = new FacetOption();
						option.setName(optionJson.optString("Name"));
						option.setValue(optionJson.optString("Value"));
						options.add(option);
					}
					facet.setOptions(options);
					facets.add(facet);
				}
			}
			List<SortLink> sortLinks = new ArrayList<SortLink>();
			if (json.has("SortLinks") && !json.isNull("SortLinks")) {
				JSONArray sortArray = json.getJSONArray("SortLinks");
				for (int i = 0; i < sortArray.length(); i++) {
					JSONObject sortJson = sortArray.getJSONObject(i);
					SortLink sortLink = new SortLink();
					sortLink.setLabel(sortJson.optString("Label"));
					// The sort value is what the listing appends as its sort parameter.
					sortLink.setUrl(sortJson.optString("Value"));
					sortLinks.add(sortLink);
				}
			}
			// The page number travels as text; the manager parses it as an integer.
			String page = Integer.toString(json.optInt("Page", 1));
			productDelegate.onProductSearch(products, facets, sortLinks, page, json.optInt("TotalCount", 0), null, position);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class; 403 went to the
			// authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				productDelegate.onProductSearch(null, null, null, null, 0, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		productDelegate.onProductSearch(null, null, null, null, 0, null, position);
	}

	/**
	 * Rel to Uri; entries lacking either key are skipped, and a repeated Rel keeps the last Uri.
	 */
	public static HashMap<String, String> parseLinks(JSONArray links) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; links != null && i < links.length(); i++) {
			JSONObject link = links.getJSONObject(i);
			if (link.has("Rel") && link.has("Uri")) {
				map.put(link.getString("Rel"), link.getString("Uri"));
			}
		}
		return map;
	}

	/**
	 * One product, read into the same fields as AddUpdateProductResponseParser fills from the
	 * same keys (but InStock, and Name also as title), plus OnSale, Quantity (the quantity in the
	 * cart, 0 when absent) and Category. Links, ImageLinks and Sizes are never null afterwards.
	 */
	public static Product parseProduct(JSONObject json) throws JSONException {
		Product product = new Product();
		if (json.has("Id")) {
			product.setProductId(json.getString("Id"));
		}
		if (json.has("ItemKey")) {
			product.setProductId(json.getString("ItemKey"));
		}
		if (json.has("ItemType")) {
			product.setItemType(json.getString("ItemType"));
		}
		if (json.has("Name")) {
			// The name is kept both as name and as title.
			product.setName(json.getString("Name"));
			product.setTitle(json.getString("Name"));
		}
		if (json.has("Brand") && !json.isNull("Brand")) {
			product.setBrand(json.getString("Brand"));
		}
		// The screens read the size as productName, the description as size, the current price as
		// description and the regular price as unitOfMeasure.
		if (json.has("Size")) {
			product.setSize(json.getString("Size"));
		}
		if (json.has("Description")) {
			product.setDescription(Html.fromHtml(json.getString("Description")).toString());
		}
		if (json.has("CurrentPrice")) {
			product.setCurrentPrice(json.getString("CurrentPrice"));
		}
		if (json.has("RegularPrice")) {
			product.setRegularPrice(json.getString("RegularPrice"));
		}
		if (json.has("CurrentUnitPrice")) {
			product.setPricePerUnit(json.getString("CurrentUnitPrice"));
		}
		if (json.has("LineTotal")) {
			product.setLineTotal(json.getString("LineTotal"));
		}
		if (json.has("Sku")) {
			product.setSku(json.getString("Sku"));
		}
		// The stock flag and the sale flag.
		if (json.has("InStock")) {
			product.setInStock(Boolean.parseBoolean(json.getString("InStock")));
		}
		product.setOnSale(json.optBoolean("OnSale", false));
		int quantity = json.optInt("Quantity", 0);
		if (quantity > 0) {
			product.setConfirmedQuantity(quantity);
		}
		product.setRequestedQuantity(quantity);
		if (json.has("Note") && !json.isNull("Note")) {
			product.setNotes(json.getString("Note"));
		}
		if (json.has("Category")) {
			product.setCategoryName(json.getString("Category"));
		}
		product.setAttributes(parseLinks(json.optJSONArray("ImageLinks")));
		product.setOptions(parseLinks(json.optJSONArray("Links")));
		LinkedHashMap<String, String> sizes = new LinkedHashMap<String, String>();
		JSONArray sizeArray = json.optJSONArray("Sizes");
		for (int i = 0; sizeArray != null && i < sizeArray.length(); i++) {
			JSONObject size = sizeArray.getJSONObject(i);
			if (size.has("Size") && size.has("ItemKey")) {
				sizes.put(size.getString("Size"), size.getString("ItemKey"));
			}
		}
		product.setVariants((Map) sizes);
		return product;
	}
}
