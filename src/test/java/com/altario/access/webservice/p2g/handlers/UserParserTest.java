/*
 * Feeds fixed XML strings straight to the static UserParser methods, with no server, and checks
 * the User each returns: a plain profile, a refused sign-in whose messages become an error, and an
 * address split between shipping and billing.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altario.CircularData.p2g.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserParserTest {

    @Test
    public void readsTheSignedInUser() {
        User user = UserParser.parseUserResponse("<User><Id>guid-1</Id><Email>ann@example.com</Email><FirstName>Ann</FirstName></User>");

        assertEquals("ann@example.com", user.getEmail());
    }

    @Test
    public void readsTheFirstErrorOfARejectedSignIn() {
        // Two messages are given so the assertions can show that the first one, code 10340, is
        // what getError reports, and not the second one, 10430.
        User user = UserParser.parseUserResponse("<User><Messages><Message><Code>10340</Code><Description>Bad password</Description></Message>"
                + "<Message><Code>10430</Code><Description>Bad token</Description></Message></Messages></User>");

        assertEquals("10340", user.getError().getCode());
        assertEquals("Bad password", user.getError().getDescription());
        assertEquals("Not found", UserParser.parseErrorMessage("<Error><Message><Description>Not found</Description></Message></Error>"));
        // An empty body gives null rather than a description.
        assertNull(UserParser.parseErrorMessage(""));
    }

    @Test
    public void fallsBackToTheBillingAddressFieldByField() {
        // Shipping has a city but no zip code, and billing has both, so the assertion shows the
        // zip code is taken from billing even though a shipping address exists.
        User user = UserParser.parseUser("<User><FirstName>Ann</FirstName><LastName>Lee</LastName><FSN>4242</FSN><PhoneNumbers><Home></Home><Work></Work><Mobile>555-0100</Mobile></PhoneNumbers>"
                + "<Addresses><Shipping><City>Springfield</City></Shipping><Billing><City>Shelbyville</City><ZipCode>62701</ZipCode></Billing></Addresses>"
                + "<PreferredStore><Id>1001</Id></PreferredStore></User>");

        assertEquals("62701", user.getZipCode());
    }
}
