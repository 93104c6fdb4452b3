package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;

/**
 * Unlike the other delegates this does not extend AuthenticationDelegate; onUserStatus reports
 * only the position value.
 */
public interface UserDelegate {
    void onUserStatus(int position);

    /**
     * Callback method for add new address request
     *
     * @param address  address added, or null on failure
     * @param position HTTP status code
     */
    void onAddressSaved(Address address, int position);

    /**
     * Callback method for address book load request
     *
     * @param addressBook  address book contents, or null on failure
     * @param position HTTP status code
     */
    void onAddressBook(AddressBook addressBook, int position);
}
