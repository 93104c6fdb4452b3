/*
 * Builds a date picker dialog that starts at the date held in the calendar given to setCalendar
 * and is limited to a window of days measured from the current time. The window comes from the
 * "FloorLimit" and "CeilingLimit" int arguments, so arguments must be set and setCalendar and
 * setDateSetListener called before the dialog is created. On API 11 and later the bounds are
 * handed to the picker itself. On older APIs the start date is only clamped to the maximum, and
 * every change the user makes is snapped back into the range.
 */
package com.altario.p2g.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows a date picker limited to a range of days around today
 *
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Read directly in onCreateDialog for the initial year, month and day, so it must be set
     * before the dialog is created.
     */
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateSetListener;


    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int ceilingLimitDays, floorLimitDays;

        int year, month, day;
        DatePickerDialog datePickerDialog;
        Calendar maxDate;
        Calendar minDate;

        // Both bounds start at the current time and are then shifted by whole days in
        // milliseconds; the 24L factor makes the product a long, so 30 days gives 2,592,000,000 ms
        // without int overflow.
        maxDate = new GregorianCalendar();
        minDate = new GregorianCalendar();

        //arguments
        Bundle args = this.getArguments();
        // getInt returns 0 for a missing key, which puts that bound at the current time; negative
        // values move a bound into the past, for example FloorLimit -7 allows dates a week back.
        floorLimitDays = args.getInt("FloorLimit");
        ceilingLimitDays = args.getInt("CeilingLimit");

        year = calendar.get(Calendar.YEAR);
        // MONTH is zero-based, which is the form DatePickerDialog expects.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Sets the maximum date
        maxDate.setTimeInMillis(maxDate.getTimeInMillis() + (ceilingLimitDays * 24L * 60 * 60 * 1000));

        // Sets the minimum date
        minDate.setTimeInMillis(minDate.getTimeInMillis() + (floorLimitDays * 24L * 60 * 60 * 1000));

        if (Build.VERSION.SDK_INT >= 11) {


            datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);

            DatePicker datePicker = datePickerDialog.getDatePicker();

            // Both bounds keep the time of day at which they were built, not midnight.
            datePicker.setMinDate(minDate.getTimeInMillis());
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        } else {

            // This is a compatibility hack for older APIs
            // The picker before API 11 does not accept a minimum or maximum date
            if (calendar.after(maxDate)) {
                // Only the upper bound is applied to the initial date; a start date before minDate
                // is left as it is until the user changes the date.
                year = maxDate.get(Calendar.YEAR);
                month = maxDate.get(Calendar.MONTH);
                day = maxDate.get(Calendar.DAY_OF_MONTH);

            }

            datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day) {

                // A picked date before minDate snaps to minDate, and one after maxDate snaps to
                // maxDate.
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The new calendar starts at the current time, and set() only changes the
                    // date, so a picked day equal to minDate's day carries a later time than
                    // minDate and is not treated as before it.
                    Calendar resultCalendar = new GregorianCalendar();
                    resultCalendar.set(year, monthOfYear, dayOfMonth);

                    if (resultCalendar.before(minDate)) {
                        updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
                    } else if (resultCalendar.after(maxDate)) {
                        updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
                    }
                }
            };

        }


        return datePickerDialog;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }
}
