/*
 * Describes one payment method: its id, display name and image, its account and card numbers, the
 * URIs called back on the vendor's success or cancel, and the amount to charge. All strings start
 * null and all three flags start false until set. Setters store values as given, with no checking
 * or conversion.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A payment method, with the vendor's success and cancel callback URIs and the amount to charge.
 */
public class Payment implements Serializable {
	private String paymentId;
	private String name;
	private String imageUrl;
	private String accountNumber;
	private String successCallbackUri;
	private String cancelCallbackUri;
	private String cardNumber;
	/**
	 * Kept as text, so the amount travels in whatever format it was set with and is never rounded
	 * here.
	 */
	private String amount;
	/**
	 * Defaults to false, so a Payment never marked as requiring a callback reads as not needing
	 * one even when callback URIs are set.
	 */
	private boolean requiresCallback;
	private boolean preferred;
	private boolean enabled;

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getSuccessCallbackUri() {
		return successCallbackUri;
	}

	public void setSuccessCallbackUri(String successCallbackUri) {
		this.successCallbackUri = successCallbackUri;
	}

	public String getCancelCallbackUri() {
		return cancelCallbackUri;
	}

	public void setCancelCallbackUri(String cancelCallbackUri) {
		this.cancelCallbackUri = cancelCallbackUri;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean isRequiresCallback() {
		return requiresCallback;
	}

	public void setRequiresCallback(boolean requiresCallback) {
		this.requiresCallback = requiresCallback;
	}

	public boolean isPreferred() {
		return preferred;
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
