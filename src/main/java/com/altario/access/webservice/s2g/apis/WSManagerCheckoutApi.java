/*
 * Builds and sends the checkout, fulfillment, address and list requests for a store through the
 * shared WebServiceManager. Each method builds a WSHandler around a response parser made with the
 * caller's CheckoutDelegate and passes it, with the URL, store id and header or token, to a get,
 * put or post call. The method then returns with no result. The JSON bodies for fulfillment time,
 * addresses and lists are built by hand with StringBuilder, so the code itself must keep field
 * order, commas and braces correct. The class holds no state besides its singleton instance.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.access.webservice.s2g.handlers.BillingAddressParser;
import com.altario.access.webservice.s2g.handlers.CheckoutParser;
import com.altario.access.webservice.s2g.handlers.CreateListParser;
import com.altario.access.webservice.s2g.handlers.DeliveryAddressParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentDatesParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentOptionsParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentPutTimeParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentTimesParser;
import com.altario.access.webservice.s2g.handlers.PopulateListParser;
import com.altario.access.webservice.s2g.handlers.PutCheckoutParser;
import com.altario.util.DataUtils;

import org.json.JSONObject;

public class WSManagerCheckoutApi {

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static WSManagerCheckoutApi instance = null;

    private WSManagerCheckoutApi() {
    }

    /**
     * Creates the instance on the first call, while the field is still null, and returns the
     * stored one on later calls.
     */
    public static WSManagerCheckoutApi getInstance() {
        if(instance == null) {
            instance = new WSManagerCheckoutApi();
        }
        return instance;
    }

    /**
     * Sends a GET for the checkout at url, and the reply is handled by a WSHandler wrapping
     * CheckoutParser.
     */
    public void getCheckout(CheckoutDelegate checkoutDelegate, String url, String storeId, String header) {
        WSHandler wsHandler = new WSHandler(new CheckoutParser(checkoutDelegate));
        WebServiceManager.getInstance().get(url, storeId, header, wsHandler);
    }

    /**
     * Sends a PUT with an empty body, passing contentType on unchanged, and PutCheckoutParser
     * handles the reply.
     */
    public void putCheckout(CheckoutDelegate checkoutDelegate, String url, String storeId, String header, String contentType) {
        WSHandler wsHandler = new WSHandler(new PutCheckoutParser(checkoutDelegate));
        WebServiceManager.getInstance().put(url, storeId, header, contentType, "", wsHandler);
    }

    /**
     * The request URL is params[0].toString(), so params needs at least one element; other
     * elements are not read.
     */
    public void getFulfillmentOptions(CheckoutDelegate checkoutDelegate, Object[] params, String storeId, String token) {
        WSHandler wsHandler = new WSHandler(new FulfillmentOptionsParser(checkoutDelegate));
        WebServiceManager.getInstance().get(params[0].toString(), storeId, token, wsHandler);
    }

    /**
     * Uses the same URL rule as getFulfillmentOptions, but the reply goes to FulfillmentParser.
     */
    public void getFulfillment(CheckoutDelegate checkoutDelegate, Object[] params, String storeId, String token) {
        WSHandler wsHandler = new WSHandler(new FulfillmentParser(checkoutDelegate));
        WebServiceManager.getInstance().get(params[0].toString(), storeId, token, wsHandler);
    }

    public void getFulfillmentDates(CheckoutDelegate checkoutDelegate, String url, String storeId, String token) {
        WSHandler wsHandler = new WSHandler(new FulfillmentDatesParser(checkoutDelegate));
        WebServiceManager.getInstance().get(url, storeId, token, wsHandler);
    }

    public void getFulfillmentTimes(CheckoutDelegate checkoutDelegate, String url, String storeId, String token) {
        WSHandler wsHandler = new WSHandler(new FulfillmentTimesParser(checkoutDelegate));
        WebServiceManager.getInstance().get(url, storeId, token ,wsHandler);
    }

    /**
     * The body is a two-member object: for timeSlotId 42 and fulfillmentType Delivery it comes out
     * as {"TimeslotId" : 42,"FulfillmentType" : "Delivery"}. The id is written as a bare number
     * and the type between literal quotes.
     */
    public void putFulfillmentTime(CheckoutDelegate checkoutDelegate, String url, String storeId, String token, long timeSlotId, String fulfillmentType) {

        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("\"TimeslotId\" : ").append(timeSlotId).append(",")
                .append("\"FulfillmentType\" : ").append("\"").append(fulfillmentType).append("\"")
                .append("}");

        WSHandler wsHandler = new WSHandler(new FulfillmentPutTimeParser(checkoutDelegate));
        // The third argument is null and token goes in the fourth place, the same order the
        // address methods use for their header.
        WebServiceManager.getInstance().put(url, storeId, null, token, builder.toString(), wsHandler);
    }

    /**
     * The body puts the contact and street fields in an "Address" object and may add a sibling
     * "Instructions" member. Name, line and city fields go through JSONObject.quote, which adds
     * the surrounding quotes and escapes the text. Phone numbers, State and Zip are placed between
     * literal quotes as they are.
     */
    public void putDeliveryAddress(CheckoutDelegate checkoutDelegate, String url, String storeId, String header, Address address) {
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("\"Address\" : {")
                .append("\"FirstName\" : ").append(JSONObject.quote(address.getFirstName())).append(",")
                .append(" \"LastName\" : ").append(JSONObject.quote(address.getLastName())).append(",")
                .append("\"Phone1\" : { \"Number\": \"").append(address.getPhone1()).append("\",")
                .append("\"IsMobile\" :").append(Boolean.toString(address.isPhone1Mobile()))
                .append("},");

        // Phone2 is written only when the getPhone2 value is not blank. It carries its own trailing
        // comma, so leaving it out still gives valid JSON, because a required member always
        // follows.
        if(!DataUtils.isBlank(address.getPhone2())) {
            builder.append("\"Phone2\" : { \"Number\": \"").append(address.getPhone2()).append("\",")
                    .append("\"IsMobile\" :").append(Boolean.toString(address.isPhone2Mobile()))
                    .append("},");
        }

        builder.append("\"Line1\" : ").append(JSONObject.quote(address.getAddress1())).append(",")
                .append("\"Line2\" : ").append(JSONObject.quote(address.getAddress2())).append(",")
                .append(" \"City\" : ").append(JSONObject.quote(address.getCity())).append(",");

        // State, like Phone2, is optional and ends with its own comma, since Zip is always written
        // after it.
        if(!DataUtils.isBlank(address.getState())){
            builder.append("\"State\" : \"").append(address.getState()).append("\",");
        }

        // Zip is the last member and closes the Address object, so it carries no trailing comma.
        // With no Phone2, a blank State and null instructions, the body ends ..."City" : "X","Zip"
        // : "Z"}} once the outer brace is added.
        builder.append("\"Zip\" : \"").append(address.getZipCode()).append("\"")
                .append("}");

        // This checks for null, not blank, so empty delivery instructions still send "Instructions" : "". The
        // leading comma separates it from the Address object.
        if(address.getDeliveryInstructions()  != null) {
            builder.append(",")
                    .append("\"Instructions\" : ").append(JSONObject.quote(address.getDeliveryInstructions()));
        }

        // Closes the outer object opened at the start, after Address and any Instructions.
        builder.append("}");

        WSHandler wsHandler = new WSHandler(new DeliveryAddressParser(checkoutDelegate));
        WebServiceManager.getInstance().put(url, storeId, null, header, builder.toString(), wsHandler);
    }

    /**
     * Uses the same fields and the same optional Phone2 and State rules as putDeliveryAddress. The
     * fields are written flat at the top level, with no Address wrapper and no Instructions
     * member.
     */
    public void putBillingAddress(CheckoutDelegate checkoutDelegate, String url, String storeId, String header, Address address) {
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("\"FirstName\" : ").append(JSONObject.quote(address.getFirstName())).append(",")
                .append(" \"LastName\" : ").append(JSONObject.quote(address.getLastName())).append(",")
                .append("\"Phone1\" : { \"Number\": \"").append(address.getPhone1()).append("\",")
                .append("\"IsMobile\" :").append(Boolean.toString(address.isPhone1Mobile()))
                .append("},");

        if(!DataUtils.isBlank(address.getPhone2())) {
            builder.append("\"Phone2\" : { \"Number\": \"").append(address.getPhone2()).append("\",")
                    .append("\"IsMobile\" :").append(Boolean.toString(address.isPhone2Mobile()))
                    .append("},");
        }

        builder.append("\"Line1\" : ").append(JSONObject.quote(address.getAddress1())).append(",")
                .append("\"Line2\" : ").append(JSONObject.quote(address.getAddress2())).append(",")
                .append(" \"City\" : ").append(JSONObject.quote(address.getCity())).append(",");

        if(!DataUtils.isBlank(address.getState())){
            builder.append("\"State\" : \"").append(address.getState()).append("\",");
        }

        builder.append("\"Zip\" : \"").append(address.getZipCode()).append("\"")
                .append("}");

        WSHandler wsHandler = new WSHandler(new BillingAddressParser(checkoutDelegate));
        WebServiceManager.getInstance().put(url, storeId, null, header, builder.toString(), wsHandler);
    }

    /**
     * The body is {"Name" : <quoted listName>}; contentType and the final false are passed to post
     * as given.
     */
    public void createList(CheckoutDelegate checkoutDelegate, String url, String storeId, String header, String contentType, String listName) {
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("\"Name\" : ").append(JSONObject.quote(listName))
                .append("}");

        WSHandler wsHandler = new WSHandler(new CreateListParser(checkoutDelegate));
        WebServiceManager.getInstance().post(url, storeId, header, contentType, builder.toString(), wsHandler, false);
    }

    /**
     * params is inserted as raw JSON text, so it must already be a valid JSON value; "[1,2]" gives
     * {"Items" : [1,2]}. Unlike createList, null takes the third argument place and header the
     * fourth.
     */
    public void populateList(CheckoutDelegate checkoutDelegate, String url, String storeId, String header, String params) {
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("\"Items\" : ").append(params)
                .append("}");

        WSHandler wsHandler = new WSHandler(new PopulateListParser(checkoutDelegate));
        WebServiceManager.getInstance().post(url, storeId, null, header, builder.toString(), wsHandler, false);
    }
}
