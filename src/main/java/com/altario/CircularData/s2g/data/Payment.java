package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A payment method. token and reference hold the vendor's success and cancel callback URIs, cardholderName the card number and billingZip the amount to charge; notes holds the card image URL.
 */
public class Payment implements Serializable {
	private String paymentId;
	private String name;
	private String notes;
	private String accountNumber;
	private String token;
	private String reference;
	private String cardholderName;
	private String billingZip;
	private boolean requiresCvv;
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

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getCardholderName() {
		return cardholderName;
	}

	public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	public String getBillingZip() {
		return billingZip;
	}

	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}

	public boolean isRequiresCvv() {
		return requiresCvv;
	}

	public void setRequiresCvv(boolean requiresCvv) {
		this.requiresCvv = requiresCvv;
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
