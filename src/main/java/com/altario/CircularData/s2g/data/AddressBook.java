package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's addresses with the default billing (bookId) and shipping (bookName) address ids.
 */
public class AddressBook implements Serializable {
	private String bookId;
	private String bookName;
	private ArrayList<Address> addresses;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public ArrayList<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<Address> addresses) {
		this.addresses = addresses;
	}
}
