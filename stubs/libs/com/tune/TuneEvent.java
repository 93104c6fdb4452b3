// Stand-in for the Tune marketing SDK's TuneEvent: a named event with its items and search string.
package com.tune;

import java.util.List;

public class TuneEvent {

    private final String eventName;
    private List<TuneEventItem> eventItems;
    private String searchString;

    public TuneEvent(String eventName) {
        this.eventName = eventName;
    }

    public TuneEvent withEventItems(List<TuneEventItem> eventItems) {
        this.eventItems = eventItems;
        return this;
    }

    public TuneEvent withSearchString(String searchString) {
        this.searchString = searchString;
        return this;
    }
}
