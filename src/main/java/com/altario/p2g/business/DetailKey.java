package com.altario.p2g.business;

/**
 * The details an EventFactory event can carry, each sent as an element of the event's parameters.
 */
public enum DetailKey {
    USER_GUID("UserGuid");

    private final String elementName;

    DetailKey(String elementName) {
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }
}
