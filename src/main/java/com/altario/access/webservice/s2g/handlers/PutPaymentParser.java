/*
 * Turns the reply to a payment submission into a delegate callback. handleStatus first runs the
 * base class's handling, then switches on position. On 200 it calls handleResponse, which reads
 * the body and reports either a vendor link or the bare status. A 403 is left to the
 * authentication delegate, and any other status reports position directly. Malformed JSON falls
 * back to notifyFailure, which also reports only the status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to sending the chosen payment methods. A 200 whose body links a vendor page,
 * {"Links":[{"Rel":"payment.vendor","Uri":"…"}]}, reports those links; a 200 without one reports
 * the status only, as does every failure.
 */
public class PutPaymentParser extends MainJSONParser {

	private PaymentDelegate delegate;

	public PutPaymentParser(PaymentDelegate delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public void handleStatus(HttpResponse response) throws IOException {
		super.handleStatus(response);

		switch (position) {
		case HttpStatus.SC_OK:
			try {
				// A JSONException here means the 200 body was not valid JSON; the delegate still
				// hears the status through notifyFailure.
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
			delegate.onPaymentStatus(position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		if (position == HttpStatus.SC_OK) {
			// A missing entity or a blank body gives an empty map rather than a JSON parse
			// failure, so for example a 200 with an empty body ends in onPaymentStatus(200).
			String body = response.getEntity() == null ? "" : readStream(response.getEntity().getContent());
			HashMap<String, String> links = body.trim().length() == 0 ? new HashMap<String, String>()
					: ProductsParser.parseLinks(new JSONObject(body).optJSONArray("Links"));
			if (links.containsKey("payment.vendor")) {
				PaymentLinks paymentLinks = new PaymentLinks();
				paymentLinks.setUrl(links.get("payment.vendor"));
				delegate.onPaymentLinks(paymentLinks, null, position);
			} else {
				delegate.onPaymentStatus(position);
			}
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onPaymentStatus(position);
	}
}
