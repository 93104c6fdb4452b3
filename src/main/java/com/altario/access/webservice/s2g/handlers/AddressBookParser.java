/*
 * Parses the XML address book reply into an AddressBook that holds a list of Address objects, and
 * reports it through UserDelegate.onAddressBook. handleResponse records the status and SAX-parses
 * a 200 body. startElement opens a new book, list or address as each element begins and starts
 * collecting text for field elements. endElement writes that text to the current address or book
 * and links each finished level into its parent. The callback fires when AddressBook closes; other
 * statuses and parse exceptions report null with the status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.UserDelegate;

import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressBookParser extends XMLParser {
    private UserDelegate delegate;
    private int statusCode = -1;
    private final String addressBookTag = "AddressBook";
    private final String addressesTag = "Addresses";
    private final String addressTag = "Address";
    private final String idTag = "Id";
    private final String street1Tag = "Street1";
    private final String street2Tag = "Street2";
    private final String street3Tag = "Street3";
    private final String cityTag = "City";
    private final String regionTag = "Region";
    private final String countryCodeTag = "CountryCode";
    private final String postalCodeTag = "PostalCode";
    private final String phone1Tag = "Phone1";
    private final String phone2Tag = "Phone2";
    private final String phone1IsMobileTag = "Phone1IsMobile";
    private final String phone2IsMobileTag = "Phone2IsMobile";
    private final String firstNameTag = "FirstName";
    private final String lastNameTag = "LastName";
    private final String defaultBillingIdTag = "DefaultBillingId";
    private final String defaultShippingIdTag = "DefaultShippingId";

    /**
     * These are the objects under construction: address is the Address being filled, addresses is
     * the list it joins at its end tag, and addressBook is the book that receives the list.
     */
    private Address address;
    private ArrayList<Address> addresses;
    private AddressBook addressBook;

    public AddressBookParser(UserDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void handleResponse(HttpResponse response) {
        statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == 200) {
            HttpEntity httpEntity = response.getEntity();
            // A 200 with no entity makes no callback.
            if (httpEntity != null) {
                try {
                    super.parseEntity(httpEntity);
                } catch (IllegalStateException e) {
                    onFailure();
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    onFailure();
                    e.printStackTrace();
                } catch (SAXException e) {
                    onFailure();
                    e.printStackTrace();
                } catch (FactoryConfigurationError e) {
                    onFailure();
                    e.printStackTrace();
                }
            }
        } else {
            delegate.onAddressBook(null, statusCode);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Opening AddressBook, Addresses or Address replaces the current object at that level, so
        // each Address element begins from a fresh Address.
        if (localName.equals(addressBookTag)) {
            addressBook = new AddressBook();
        } else if (localName.equals(addressesTag)) {
            addresses = new ArrayList<>();
        } else if (localName.equals(addressTag)) {
            address = new Address();
        } else if (localName.equals(idTag) ||
                localName.equals(street1Tag) ||
                localName.equals(street2Tag) ||
                localName.equals(street3Tag) ||
                localName.equals(cityTag) ||
                localName.equals(regionTag) ||
                localName.equals(countryCodeTag) ||
                localName.equals(postalCodeTag) ||
                localName.equals(regionTag) ||
                localName.equals(phone1Tag) ||
                localName.equals(phone2Tag) ||
                localName.equals(phone1IsMobileTag) ||
                localName.equals(phone2IsMobileTag) ||
                localName.equals(firstNameTag) ||
                localName.equals(lastNameTag) ||
                localName.equals(defaultBillingIdTag) ||
                localName.equals(defaultShippingIdTag)) {
            // Starting collection clears accumulatedText, so each field gets only its own text,
            // which endElement reads back.
            collecting = true;
            accumulatedText = "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The whole book is reported only at its closing tag, so a body with no AddressBook
        // element gives no callback.
        if (localName.equals(addressBookTag)) {
            delegate.onAddressBook(addressBook, statusCode);

        } else if (localName.equals(addressesTag)) {
            // Links the list to the book, so Addresses must sit inside AddressBook.
            addressBook.setAddresses(addresses);
        } else if (localName.equals(addressTag)) {
            // Each Address is added at its end tag, so the list keeps document order.
            addresses.add(address);
        } else if (localName.equals(idTag)) {
            collecting = false;
            // Field elements write to the current address, so they must sit inside an Address
            // element, and a second Id in the same Address overwrites the first.
            address.setAddressId(accumulatedText);
        } else if (localName.equals(street1Tag)) {
            collecting = false;
            address.setAddress1(accumulatedText);
        } else if (localName.equals(street2Tag)) {
            collecting = false;
            address.setAddress2(accumulatedText);
        } else if (localName.equals(street3Tag)) {
            collecting = false;
            address.setStreet3(accumulatedText);
        } else if (localName.equals(cityTag)) {
            collecting = false;
            address.setCity(accumulatedText);
        } else if (localName.equals(regionTag)) {
            collecting = false;
            // Region is stored as the state, CountryCode as the country and PostalCode as the zip
            // code.
            address.setState(accumulatedText);
        } else if (localName.equals(countryCodeTag)) {
            collecting = false;
            address.setCountry(accumulatedText);
        } else if (localName.equals(postalCodeTag)) {
            collecting = false;
            address.setZipCode(accumulatedText);
        } else if (localName.equals(phone1Tag)) {
            collecting = false;
            address.setPhone1(accumulatedText);
        } else if (localName.equals(phone2Tag)) {
            collecting = false;
            address.setPhone2(accumulatedText);
        } else if (localName.equals(phone1IsMobileTag)) {
            collecting = false;
            // parseBoolean gives true only for "true", in any case; "1" or "yes" gives false.
            address.setPhone1Mobile(Boolean.parseBoolean(accumulatedText));
        } else if (localName.equals(phone2IsMobileTag)) {
            collecting = false;
            address.setPhone2Mobile(Boolean.parseBoolean(accumulatedText));
        } else if (localName.equals(firstNameTag)) {
            collecting = false;
            address.setFirstName(accumulatedText);
        } else if (localName.equals(lastNameTag)) {
            collecting = false;
            address.setLastName(accumulatedText);
        } else if (localName.equals(defaultBillingIdTag)) {
            collecting = false;
            // The two default ids belong to the book, not to an address, and are stored as the raw
            // id text.
            addressBook.setDefaultBillingAddressId(accumulatedText);
        } else if (localName.equals(defaultShippingIdTag)) {
            collecting = false;
            addressBook.setDefaultShippingAddressId(accumulatedText);
        }

    }

    @Override
    public void onFailure() {
        // Called from the parse catch blocks, so statusCode is 200 here, and the partly built book
        // is not delivered.
        delegate.onAddressBook(null, statusCode);
    }
}
