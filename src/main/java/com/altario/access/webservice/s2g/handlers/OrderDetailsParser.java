/*
 * Turns the reply to a single-order request into an OrderDelegate callback. handleStatus chooses
 * by the status held in position: 200, 400, 404 and 500 go to handleResponse, which on 200 builds
 * the order with OrdersParser.parseOrder and attaches the products read by
 * ProductsParser.parseProduct. Other statuses but 403, and a JSONException while reading, end in
 * onOrderPlaced with a null order and a null message.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.OrderDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one order with its products: the form of OrdersParser.parseOrder plus "Items":[product…].
 */
public class OrderDetailsParser extends MainJSONParser {

	private OrderDelegate delegate;

	public OrderDetailsParser(OrderDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		// An IOException from handleResponse is not caught here and leaves handleStatus to its
		// caller.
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
			// Statuses such as 201 or 401 report a failure that carries only the status.
			delegate.onOrderPlaced(null, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
			Order order = OrdersParser.parseOrder(json);
			ArrayList<Product> products = new ArrayList<Product>();
			JSONArray items = json.optJSONArray("Items");
			// A missing or null Items gives no array, so the order gets an empty product list; two
			// item objects give two products in the order listed.
			for (int i = 0; items != null && i < items.length(); i++) {
				products.add(ProductsParser.parseProduct(items.getJSONObject(i)));
			}
			order.setProducts(products);
			delegate.onOrderPlaced(order, null, position);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class (null when the body
			// has no Text); a 403 already went to the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onOrderPlaced(null, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onOrderPlaced(null, null, position);
	}
}
