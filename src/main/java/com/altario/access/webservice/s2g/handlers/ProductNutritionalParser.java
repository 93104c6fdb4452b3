package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.ProductDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

/**
 * Reads a product's nutrition facts, an HTML fragment, into the product it was created with
 * (regularPrice, which ProductDetailsFragment shows as the nutrition information). onProduct
 * carries no error message, so failures report only the status.
 */
public class ProductNutritionalParser extends MainJSONParser {

	private ProductDelegate delegate;
	private Product product;

	public ProductNutritionalParser(ProductDelegate delegate, Product product) {
		super(delegate);
		this.delegate = delegate;
		this.product = product;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		switch (position) {
		case HttpStatus.SC_OK:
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
			delegate.onProduct(null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		if (position == HttpStatus.SC_OK) {
			product.setNutritionHtml(readStream(response.getEntity().getContent()));
			delegate.onProduct(product, position);
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onProduct(null, position);
	}
}
