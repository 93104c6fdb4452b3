package com.altario.s2g.gui.delegates;

/**
 * Callback for the calendar host; the picked day is passed as a plain int.
 */
public interface CalendarDelegate
{

    /**
     * Tells the delegate when a day has been selected in the calendar
     */
    public void onDateSelected(int day);

}
