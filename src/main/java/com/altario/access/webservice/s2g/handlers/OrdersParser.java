package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Order;
import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the order history, [{"Id","Status","OrderDate":"yyyy-MM-ddTHH:mm:ss","Total","DeliveryWindow",
 * "Links":[{"Rel":"self","Uri"}]}], grouped by status in the order the server lists them. Used on
 * the Volley path, so it gets the body text rather than the HTTP response.
 */
public class OrdersParser {

	public HashMap<String, ArrayList<Order>> parse(String response) throws JSONException, IOException {
		HashMap<String, ArrayList<Order>> orders = new HashMap<String, ArrayList<Order>>();
		JSONArray array = new JSONArray(response);
		for (int i = 0; i < array.length(); i++) {
			Order order = parseOrder(array.getJSONObject(i));
			if (!orders.containsKey(order.getStatus())) {
				orders.put(order.getStatus(), new ArrayList<Order>());
			}
			orders.get(order.getStatus()).add(order);
		}
		return orders;
	}

	/**
	 * One order. The total goes into deliveryDate, the field the order rows and the order review
	 * show as the total; the links (self among them) become its attributes, Invoices its invoices.
	 */
	public static Order parseOrder(JSONObject json) throws JSONException {
		Order order = new Order();
		order.setOrderId(json.optString("Id"));
		order.setStatus(json.optString("Status"));
		if (json.has("OrderDate") && !json.isNull("OrderDate")) {
			order.setOrderDate(DateFormatUtils.parseDate(json.getString("OrderDate"), "yyyy-MM-dd'T'HH:mm:ss"));
		}
		order.setTotal(json.optString("Total", null));
		order.setDeliveryWindow(json.optString("DeliveryWindow", null));
		order.setAttributes(ProductsParser.parseLinks(json.optJSONArray("Links")));
		if (json.has("Invoices") && !json.isNull("Invoices")) {
			order.setInvoices(new MainJSONParser(null).parseInvoices(json.getJSONArray("Invoices")));
		}
		return order;
	}
}
