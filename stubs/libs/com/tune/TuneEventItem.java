// Stand-in for the Tune marketing SDK's TuneEventItem: an item of an event with up to five attributes.
package com.tune;

public class TuneEventItem {

    private final String itemName;
    private final String[] attributes = new String[5];

    public TuneEventItem(String itemName) {
        this.itemName = itemName;
    }

    public TuneEventItem withAttribute1(String value) {
        attributes[0] = value;
        return this;
    }

    public TuneEventItem withAttribute2(String value) {
        attributes[1] = value;
        return this;
    }

    public TuneEventItem withAttribute3(String value) {
        attributes[2] = value;
        return this;
    }

    public TuneEventItem withAttribute4(String value) {
        attributes[3] = value;
        return this;
    }

    public TuneEventItem withAttribute5(String value) {
        attributes[4] = value;
        return this;
    }
}
