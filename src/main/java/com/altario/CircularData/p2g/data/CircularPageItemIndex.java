/*
 * Pairs a label with a list of circular items, and holds the list by reference.
 */
package com.altario.CircularData.p2g.data;

import java.util.List;

public class CircularPageItemIndex {

    private List<CircularItem> items;
    private String label;

    public List<CircularItem> getItems() {
        return items;
    }

    public void setItems(List<CircularItem> items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
