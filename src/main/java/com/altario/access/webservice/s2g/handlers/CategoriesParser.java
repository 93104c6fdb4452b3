package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Category;
import com.altario.access.webservice.s2g.callback.CategoryDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a level of categories, [{"Name":"Dairy","ProductCount":12,"Links":[{"Rel":"Products","Uri":"…"}]}].
 * The first link's Rel (Subcategories or Products) goes into imageUrl and its Uri into description,
 * which is how CategoriesBrowse tells a branch from a leaf; the product count goes into position.
 */
public class CategoriesParser extends MainJSONParser {

	private CategoryDelegate delegate;

	public CategoriesParser(CategoryDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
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
		// handled by the authentication delegate
		case HttpStatus.SC_FORBIDDEN:
			break;
		default:
			delegate.onCategories(null, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			JSONArray array = new JSONArray(readStream(response.getEntity().getContent()));
			ArrayList<Category> categories = new ArrayList<Category>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Category category = new Category();
				category.setName(json.optString("Name"));
				category.setPosition(json.optInt("ProductCount", 0));
				category.setProductCount(json.optInt("ProductCount", 0));
				JSONArray links = json.optJSONArray("Links");
				if (links != null && links.length() > 0) {
					JSONObject link = links.getJSONObject(0);
					category.setRel(link.optString("Rel"));
					category.setUri(link.optString("Uri"));
				} else {
					category.setRel("");
				}
				categories.add(category);
			}
			delegate.onCategories(categories, null, position);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class (null when the body
			// has no Text); a 403 already went to the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onCategories(null, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onCategories(null, null, position);
	}
}
