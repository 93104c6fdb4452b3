/*
 * Lists the logged event kinds, each pairing a numeric code with a description. LoggerApi writes
 * the code as the Number element and the description as the Message text, falling back to a name
 * built from the code when the description is blank.
 */
package com.altario.logging;

public enum LoggerEventId {
	/**
	 * Code 0 is not six digits, so a stored INFO record with this code reads back a code of 0 when
	 * it is uploaded.
	 */
	ERROR(0, ""),
	PLP_LOAD(270001,"Loading the ad landing page."),
	PLP_ADD(270002,"Adding products from ad landing page."),
	REGISTRATION(270003,"Registration successful."),
	SIGN_IN(270004,"Sign in successful."),
	APPLICATION_LOAD(270005,"Application Load"),
	PAGE_LOAD(270006,"Page Load"),
	APPLICATION_CLOSE(270007,"Application Close"),
	ADD_TO_LIST(270009,"Add To List"),
	LIST_ITEM_CHECKED(270010,"List Item Checked"),
	/**
	 * Entries with an empty description are sent as logMessage_ followed by their code, for
	 * example logMessage_270040.
	 */
	MCOMM_PLP_ADD(270040,""),
	MCOMM_PLP_LOAD(270041,""),
	APPLICATION_BECAME_ACTIVE(270042,""),
	APPLICATION_BECAME_INACTIVE(270043,""),
	DEEP_LINK_RECEIVED(270045,"Received deep link"),
	GROCERY_DELIVERY_LINKS_SELECTED(270055, "User selected the Grocery Delivery link"),
	//Geofencing log Events
	SCAN_COMPLETE(142002,""),
	SCAN_ADD_TO_LIST(141001,""),
	GEOFENCE_ENTRY(141003,""),
	GEOFENCE_EXIT(141004,""),
	BEACON_PROXIMITY(141007,""),
	MENU_GIFT_CARDS(270046,"Loading the Gift Cards Page"),
	MENU_VIRTUAL_PANTRY(270048,"VirtualPantryLinkSelected"),
	MENU_COUPONS_WEBSITE(270049,"CouponLinkSelected"),
	ACCOUNT_LINKED(270047,"Account Linked"),
	NOTIFICATION_RECEIVED(270053,"NotificationReceived"),
	NOTIFICATION_ACK(270054,"NotificationAcknowledged"),
	/**
	 * This entry has the same code, 270045, as DEEP_LINK_RECEIVED, so both send the same Number
	 * and differ only in their Message text.
	 */
	DEEPLINK_RECEIVED(270045, "DeepLinkReceived"),
	DELILINK_SELECTED(271013, "Deli link was selected"),
	STORE_LOCATOR_GAS_ICON_SELECTED(270056, "Gas Stations Link Selected"),
	SUMMART_CONTAINER_SELECTED(270057, "Summary container selected"),
	SUMMARY_RECOMMENDED_VIEW_ALL_SELECTED(270058, "Summary recommended view all selected"),
	SUMMARY_REWARDS_INFO_LINK_SELECTED(270059, "Rewards info link selected"),
	SUMMARY_REWARDS_GAS_STATION_LOCATOR_SELECTED(270060, "Rewards gas station locator selected"),
	MY_MYXX_SELECTED(270061, "The MyMixx Naviagation was selected"),
	REWARDS_SELECTED(270062, "The Rewards Naviagation was selected"),
	NEW_APP_MESSAGE_DISPLAYED(270063, "A message informing the user they must download a new app.  This is not just a new version, this is a different app"),
	LICENSE_INFORMATION_SELECTED(270064,"The License Information was selected"),
	USER_RETRIEVE_ATTEMPT(270065,"Attempting user retrieve"),
	//Start Analytics EventIds
	PAGE_VIEW(100001,""),
	ANALYTICS(100002,""),
	LOTAME_SIGNED_IN(100003,""),
	LOTAME_REGISTERED(100004, ""),
	LOTAME_BROWSE_CIRCULAR(100005, ""),
	LOTAME_BROWSE_APP(100006, ""),
	LOTAME_ADD_TO_CART(100007, ""),
	LOTAME_ADD_TO_LIST(100008, ""),
	LOTAME_SEARCH(100009, ""),
	;

	/**
	 * Sent as the event Number and, for info uploads, passed to logInfo as the event code.
	 */
	private final int code;
	/**
	 * An empty value switches the Message text to the built fallback name.
	 */
	private final String description;

	private LoggerEventId(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() { return this.code; }
	public String getDescription() { return this.description; }
}
