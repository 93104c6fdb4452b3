package com.altario.CircularData.p2g.data;

/**
 * One of the user's shopping lists: its id and name.
 */
public class ShoppingListData {

	private String listId;
	private String name;

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
