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
        // saveUserSession stores getFirstName as UserGuid; the user XML sends getState as FirstName.
        User signedIn = UserParser.parseUserResponse("<User><Id>guid-1</Id><Email>ann@example.com</Email><FirstName>Ann</FirstName></User>");
        assertEquals("guid-1", signedIn.getFirstName());
        assertEquals("Ann", signedIn.getState());

        User user = UserParser.parseUser("<User><FirstName>Ann</FirstName><LastName>Lee</LastName><FSN>4242</FSN>"
                + "<PhoneNumbers><Home>555-0101</Home><Mobile>555-0100</Mobile></PhoneNumbers>"
                + "<Addresses><Shipping><Address1>1 Main St</Address1><City>Springfield</City><State>IL</State><ZipCode>62701</ZipCode></Shipping><Billing><Address2>Apt 2</Address2></Billing></Addresses>"
                + "<PreferredStore><Id>100</Id></PreferredStore></User>");
        assertEquals("Ann", user.getState());
        assertEquals("Lee", user.getCountry());
        assertEquals("4242", user.getToken());
        assertEquals("555-0101", user.getAddressLine1());
        assertEquals("555-0100", user.getLoyaltyNumber());
        assertEquals("1 Main St", user.getNickname());
        assertEquals("Springfield", user.getDateOfBirth());
        assertEquals("IL", user.getPostalCode());
        assertEquals("100", user.getLoyaltyCard());
    }
}
