/*
 * Handles the user's address book and password reset. getAddressBook sends a GET with no header.
 * addAddress posts an XML address document built by hand. resetPassword builds its query URL and
 * sends a GET. Each reply goes to a parser bound to the UserDelegate, through a WSHandler given to
 * WebServiceManager.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.UserDelegate;
import com.altario.access.webservice.s2g.handlers.AddAddressParser;
import com.altario.access.webservice.s2g.handlers.AddressBookParser;
import com.altario.access.webservice.s2g.handlers.ResetPasswordParser;
import com.altario.util.DataUtils;

public class WSManagerUserServiceApi {

    private static WSManagerUserServiceApi instance = null;

    public static WSManagerUserServiceApi getInstance() {
        if (instance == null) {
            instance = new WSManagerUserServiceApi();
        }

        return instance;
    }

    public void getAddressBook(UserDelegate userDelegate, String url, String storeId) {
        WSHandler wsHandler = new WSHandler(new AddressBookParser(userDelegate));

        WebServiceManager.getInstance().get(url, storeId, null, wsHandler);
    }

    /**
     * Marks the new address as the default billing address when addressType equals "billing"
     * exactly, and as the default shipping address for any other value. A null addressType throws
     * NullPointerException. Both phones are always sent with IsMobile="true". Because escapeXml
     * passes null through, StringBuilder writes a null field as the text null.
     */
    public void addAddress(UserDelegate userDelegate, String url, String storeId, Address params, String addressType) {
        StringBuilder builder = new StringBuilder();

        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        builder.append("<Address>");

        if(addressType.equals("billing")) {
            builder.append("<IsDefaultBilling>").append("true").append("</IsDefaultBilling>");
        } else {
            builder.append("<IsDefaultShipping>").append("true").append("</IsDefaultShipping>");
        }
        builder.append("<Street1>").append(escapeXml(params.getAddress1())).append("</Street1>")
        .append("<Street2>").append(escapeXml(params.getAddress2())).append("</Street2>")
                .append("<Street3>").append(escapeXml(params.getStreet3())).append("</Street3>")
                .append("<City>").append(escapeXml(params.getCity())).append("</City>")
                .append("<Region>").append(escapeXml(params.getState())).append("</Region>")
                .append("<PostalCode>").append(escapeXml(params.getZipCode())).append("</PostalCode>")
                .append("<CountryCode>").append(escapeXml(params.getCountry())).append("</CountryCode>")
                .append("<Phone1 IsMobile=\"true\">").append(escapeXml(params.getPhone1())).append("</Phone1>")
                .append("<Phone2 IsMobile=\"true\">").append(escapeXml(params.getPhone2())).append("</Phone2>")
                .append("<FirstName>").append(escapeXml(params.getFirstName())).append("</FirstName>")
                .append("<LastName>").append(escapeXml(params.getLastName())).append("</LastName>");

        builder.append("</Address>");

        WSHandler wsHandler = new WSHandler(new AddAddressParser(userDelegate, params));

        // Sent as a POST with the content type text/xml; the Address is also given to
        // AddAddressParser.
        WebServiceManager.getInstance().post(url, storeId, null, "text/xml", builder.toString(), wsHandler, false);
    }

    /**
     * The URL is url followed directly by forgotpassword/storeGroupId/, the store id and the
     * URL-encoded email, so url must end with a slash. storeId 12 gives url +
     * "forgotpassword/storeGroupId/12?email=" plus the encoded email.
     */
    public void resetPassword(UserDelegate userDelegate, String url, String storeId, String email, String header) {

        StringBuilder builder = new StringBuilder(url);
        builder.append("forgotpassword/storeGroupId/")
                .append(storeId)
                .append("?email=")
                .append(DataUtils.urlEncode(email));

        WSHandler wsHandler = new WSHandler(new ResetPasswordParser(userDelegate));
        // header goes in the second argument place and null in the third.
        WebServiceManager.getInstance().get(builder.toString(), header, null, wsHandler);
    }

    /**
     * Replaces & first so that the & in the entities added afterwards is not escaped again: a<b
     * becomes a&lt;b rather than a&amp;lt;b.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
