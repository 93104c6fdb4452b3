/*
 * Holds one product facet's name and its list of options. The list is stored and returned as
 * given, so a null list stays null.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product facet with its options.
 */
public class Facet implements Serializable {
	private String name;
	private ArrayList<FacetOption> options;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<FacetOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<FacetOption> options) {
		this.options = options;
	}
}
