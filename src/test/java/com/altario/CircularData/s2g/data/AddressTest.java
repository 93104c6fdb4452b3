/*
 * Checks Address.isEmpty: fields holding only blanks or nothing still count as empty, and a single
 * filled field makes the address non-empty.
 */
package com.altario.CircularData.s2g.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** UserManager.formatAddress shows "Empty address" for an address that isEmpty. */
public class AddressTest {

    @Test
    public void addressOfBlanksIsEmptyOneFilledFieldIsNot() {
        Address address = new Address();
        address.setFirstName(" ");
        address.setState("");
        assertTrue(address.isEmpty());

        address.setAddress1("1 Main St");
        assertFalse(address.isEmpty());
    }
}
