/*
 * Checks that UserParser puts user XML into the fields the rest of the app reads.
 * parseUserResponse takes the sign-in answer, and its Id element becomes the guid. parseUser takes
 * a profile with nested phone numbers, addresses and a preferred store, and flattens them onto
 * plain User getters.
 */
package com.altario.CircularData.p2g.data;

import static org.junit.Assert.assertEquals;

import com.altario.access.webservice.p2g.handlers.UserParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void theParsedUserIsReadWhereUserManagerAndTheUserServiceLookForIt() {
        // saveUserSession stores getGuid as UserGuid; the user XML sends the first name as FirstName.
        User signedIn = UserParser.parseUserResponse("<User><Id>guid-1</Id><Email>ann@example.com</Email><FirstName>Ann</FirstName></User>");
        // The Id element of the sign-in answer comes back through getGuid.
        assertEquals("guid-1", signedIn.getGuid());
        assertEquals("Ann", signedIn.getFirstName());

        User user = UserParser.parseUser("<User><FirstName>Ann</FirstName><LastName>Lee</LastName><FSN>4242</FSN>"
                + "<PhoneNumbers><Home>555-0101</Home><Mobile>555-0100</Mobile></PhoneNumbers>"
                + "<Addresses><Shipping><Address1>1 Main St</Address1><City>Springfield</City><State>IL</State><ZipCode>62701</ZipCode></Shipping><Billing><Address2>Apt 2</Address2></Billing></Addresses>"
                + "<PreferredStore><Id>100</Id></PreferredStore></User>");
        assertEquals("Ann", user.getFirstName());
        assertEquals("Lee", user.getLastName());
        assertEquals("4242", user.getFsn());
        assertEquals("555-0101", user.getHomePhone());
        assertEquals("555-0100", user.getMobilePhone());
        // Address1, city and state are read from the Shipping block. The Billing block's Address2
        // is present in the XML but not asserted.
        assertEquals("1 Main St", user.getAddress1());
        assertEquals("Springfield", user.getCity());
        assertEquals("IL", user.getState());
        // The preferred store's nested Id element becomes a plain string id on the user.
        assertEquals("100", user.getPreferredStoreId());
    }
}
