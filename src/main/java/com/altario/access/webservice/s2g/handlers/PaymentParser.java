/*
 * Turns the reply listing payment methods into a PaymentMethods object for
 * PaymentDelegate.onPaymentMethods. handleStatus chooses by the status held in position: 200, 400,
 * 404 and 500 go to handleResponse, 403 gets no callback here, and any other status reports null
 * methods with no message. On 200 each method becomes a Payment and an optional promo code is
 * attached; a JSONException while reading falls back to notifyFailure, which also reports null
 * methods and no message.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularData.s2g.data.PromoCode;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payment methods offered for the chosen slot:
 * {"PaymentMethods":[{"Id":1,"Name","AccountNumber","ImageUri","SuccessCallbackUri","CancelCallbackUri",
 * "CardNumber","Amount","RequiresCallback","Preferred","Enabled"}],"PromoCode":{"Label","Description","Value"}}.
 * The fields go where WSManagerPaymentApi reads them back when it sends the choice.
 */
public class PaymentParser extends MainJSONParser {

	private PaymentDelegate delegate;

	public PaymentParser(PaymentDelegate delegate) {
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
				// An IOException from reading the body is not caught and propagates to the caller
				// of handleStatus.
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
			delegate.onPaymentMethods(null, null, position);
			break;
		}
	}

	@Override
	public void handleResponse(HttpResponse response) throws JSONException, IOException {
		super.handleResponse(response);

		switch (position) {
		case HttpStatus.SC_OK: {
			JSONObject json = new JSONObject(readStream(response.getEntity().getContent()));
			PaymentMethods paymentMethods = new PaymentMethods();
			ArrayList<Payment> payments = new ArrayList<Payment>();
			// Without a PaymentMethods array the loop does not run, and an empty payment list is
			// still set.
			JSONArray methods = json.optJSONArray("PaymentMethods");
			for (int i = 0; methods != null && i < methods.length(); i++) {
				JSONObject method = methods.getJSONObject(i);
				Payment payment = new Payment();
				// optString without a fallback turns a numeric Id such as 1 into "1" and gives an
				// empty string when the key is missing, whereas the fields below that pass null as
				// fallback stay null when absent.
				payment.setPaymentId(method.optString("Id"));
				payment.setName(method.optString("Name"));
				payment.setAccountNumber(method.optString("AccountNumber", null));
				payment.setImageUrl(method.optString("ImageUri", null));
				payment.setSuccessCallbackUri(method.optString("SuccessCallbackUri", null));
				payment.setCancelCallbackUri(method.optString("CancelCallbackUri", null));
				payment.setCardNumber(method.optString("CardNumber", null));
				payment.setAmount(method.optString("Amount", null));
				// Flags absent from a method read as false, so a method sent without Enabled
				// counts as disabled.
				payment.setRequiresCallback(method.optBoolean("RequiresCallback", false));
				payment.setPreferred(method.optBoolean("Preferred", false));
				payment.setEnabled(method.optBoolean("Enabled", false));
				payments.add(payment);
			}
			paymentMethods.setPayments(payments);
			JSONObject promo = json.optJSONObject("PromoCode");
			// With no PromoCode object, no promo code is set on the result.
			if (promo != null) {
				PromoCode promoCode = new PromoCode();
				promoCode.setLabel(promo.optString("Label"));
				promoCode.setDescription(promo.optString("Description"));
				promoCode.setValue(promo.optString("Value"));
				paymentMethods.setPromoCode(promoCode);
			}
			delegate.onPaymentMethods(paymentMethods, null, position);
			break;
		}
		default:
			// 400, 404 and 500, with errorMessage parsed by the base class (null when the body
			// has no Text); a 403 already went to the authentication delegate.
			if (position != HttpStatus.SC_FORBIDDEN) {
				delegate.onPaymentMethods(null, errorMessage, position);
			}
			break;
		}
	}

	@Override
	public void notifyFailure() {
		delegate.onPaymentMethods(null, null, position);
	}
}
