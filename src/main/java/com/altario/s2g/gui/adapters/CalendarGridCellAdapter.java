/*
 * Builds and renders a month grid of FulfillmentDate cells for picking a checkout date. The
 * constructor reads today's date and the available and chosen dates from CheckoutManager, then
 * populateMonth fills full weeks: greyed days from the previous month, the month's own days, then
 * days of the next month. getView colours and enables each cell by matching it against the
 * available dates, and OnCellClickListener moves the highlight and reports the picked date's index
 * to the CalendarDelegate. The selected cell view and index are shared between getView,
 * highlightSelectedCell and the click listener.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.gui.delegates.CalendarDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarGridCellAdapter extends BaseAdapter {
    private final String[] dayNames = {"Sat", "Fri", "Thu", "Wed", "Tue", "Mon", "Sun"};
    private final String[] monthNames = {"January", "February", "March", "April", "May", "June", "July",
                                         "August", "September", "October", "November", "December"};
    // Days in Month
    private final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * One-based month (1 = January), the same as the month argument passed to populateMonth.
     */
    private final int displayMonth;
    private final int displayYear;
    private final Context context;
    private CalendarDelegate delegate;
    private int currentDay;
    private int todayWeekday;
    private ArrayList<FulfillmentDate> dates;
    /**
     * Cell view and grid index of the current selection, set by setSelectedCell from getView or a
     * click; highlightSelectedCell repaints this cell.
     */
    private TextView selectedCellView;
    private int selectedCellIndex;
    private ArrayList<FulfillmentDate> availableDates;
    private FulfillmentDate selectedDate;
    /**
     * Index into availableDates of the last date matched in getView; each new click listener
     * receives this value.
     */
    private int selectedPosition;

    public CalendarGridCellAdapter(Context context, int month, int year,
            CalendarDelegate delegate) {
        super();
        this.delegate = delegate;
        this.context = context;
        this.dates = new ArrayList<FulfillmentDate>();

        this.displayMonth = month;
        this.displayYear = year;

        // Both are read once here, and getView compares every enabled cell against them.
        this.availableDates = CheckoutManager.getInstance().getFulfillmentDates();
        this.selectedDate = CheckoutManager.getInstance().getFulfillmentDate();

        Calendar calendar = Calendar.getInstance();
        setCurrentDay(calendar.get(Calendar.DAY_OF_MONTH));
        setTodayWeekday(calendar.get(Calendar.DAY_OF_WEEK));

        // Must run after setCurrentDay, because populateMonth marks today's cell by comparing with
        // getCurrentDay.
        populateMonth(month, year);
    }

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    /**
     * Takes a zero-based month and applies no leap-year day; an index outside 0 to 11 throws.
     */
    private int getDaysInMonth(int month) {
        return daysInMonth[month];
    }

    public FulfillmentDate getDate(int position) {
        return this.dates.get(position);
    }

    public int getCurrentDay() {
        return currentDay;
    }

    private void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    public void setTodayWeekday(int weekday) {
        this.todayWeekday = weekday;
    }

    public void setSelectedCell(View view, int position) {
        this.selectedCellView = (TextView) view;
        this.selectedCellIndex = position;
    }

    /**
     * Repaints the previous selection before a click moves it: today's cell goes back to the
     * primary colour, and any other day of the month gets a light grey background with active
     * text.
     */
    public void highlightSelectedCell() {
        if (this.selectedCellView != null) {
            if (this.dates.get(this.selectedCellIndex).isAvailable()) {
                this.selectedCellView.setBackgroundColor(this.context.getResources()
                        .getColor(R.color.branded_color_primary));
            } else if (this.dates.get(this.selectedCellIndex).isSelected()) {
                this.selectedCellView.setBackgroundColor(this.context.getResources()
                        .getColor(R.color.light_gray));
                this.selectedCellView.setTextColor(this.context.getResources().getColor(
                        R.color.checkout_date_calendar_cell_text_active));
            }
        }
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    private void populateMonth(int month, int year) {
        // The number of days in the displayed month.
        int daysInMonth = getDaysInMonth(month - 1);

        // GregorianCalendar months are zero-based; this is day 1 of the displayed month.
        GregorianCalendar gcal = new GregorianCalendar(year, month - 1, 1);
        int nextMonth;
        int prevMonth = 0;
        int gregYear;
        int gregPrevYear = 0;
        int daysInPrevMonth;
        int leading;
        // December: the previous month is November of the same year, and trailing days fall in
        // January of the next year.
        if (month - 1 == 11) {
            prevMonth = month - 2;
            daysInPrevMonth = getDaysInMonth(prevMonth);
            nextMonth = 0;
            gregPrevYear = year;
            gregYear = year + 1;
        } else if (month - 1 == 0) {
            prevMonth = 11;
            daysInPrevMonth = getDaysInMonth(prevMonth);
            nextMonth = 1;
            gregPrevYear = year - 1;
            gregYear = year;
        } else {
            prevMonth = month - 2;
            // Adds the leap day when the previous month is February, e.g. for March 2024 prevMonth
            // is 1 and daysInPrevMonth is 28 + 1 = 29.
            daysInPrevMonth = getDaysInMonth(prevMonth) + (prevMonth == 1 && gcal.isLeapYear(year) ? 1 : 0);
            nextMonth = month;
            gregYear = year;
            gregPrevYear = year;
        }

        // The number of days to leave blank at the start of this month.
        leading = gcal.get(Calendar.DAY_OF_WEEK) - 1;

        // First day of the previous month to show
        int daysInNextMonth = daysInPrevMonth - leading + 1;
        // Leap Year
        if (gcal.isLeapYear(gcal.get(Calendar.YEAR))) {
            // month is one-based here, so 2 is February; February 2024 gets 29 cells.
            if (month == 2) {
                ++daysInMonth;
            }
        }

        // Print leading days (if any) of previous calendar month
        for (int i = 0; i < leading; ++i) {

            // daysInNextMonth starts at the first leading day and rises by one per cell, e.g. a
            // 30-day previous month with 3 leading blanks shows days 28, 29 and 30.
            GregorianCalendar prevCal = new GregorianCalendar(gregPrevYear, prevMonth, daysInNextMonth++);
            FulfillmentDate date = new FulfillmentDate(prevCal.getTime());
            date.setExpired(true);
            dates.add(date);
        }

        // Print month days
        for (int i = 1; i <= daysInMonth; ++i) {
            // Calendar.MONTH is zero-based, so one is added before comparing with the one-based
            // displayMonth.
            if (i == getCurrentDay() && Calendar.getInstance(Locale.getDefault()).get(
                    Calendar.MONTH) + 1 == this.displayMonth
                    && Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR) == this.displayYear) {
                // Today's cell in the current month is flagged available.
                GregorianCalendar curCal = new GregorianCalendar(year, month - 1, i);
                FulfillmentDate date = new FulfillmentDate(curCal.getTime());
                date.setAvailable(true);
                dates.add(date);
            } else {
                // Every other day of the displayed month is flagged selected; getView and the
                // click code choose colours by these two flags.
                GregorianCalendar curCal = new GregorianCalendar(year, month - 1, i);
                FulfillmentDate date = new FulfillmentDate(curCal.getTime());
                date.setSelected(true);
                dates.add(date);
            }
        }

        // Print trailing days of next month
        int postMonth = 0;
        // The bound is re-read after each add, so cells are appended until the grid reaches a
        // multiple of 7: with 33 cells, 33 % 7 = 5, one add makes 34 % 7 = 6, a second makes 35 %
        // 7 = 0 and the loop stops.
        for (int i = 0; i < dates.size() % 7; ++i) {
            // nextMonth is zero-based and gregYear moves to the next year after December;
            // postMonth counts days from 1.
            GregorianCalendar postCal = new GregorianCalendar(gregYear, nextMonth, ++postMonth);
            FulfillmentDate date = new FulfillmentDate(postCal.getTime());
            // The preferred flag marks trailing cells, which getView disables along with the
            // expired leading ones.
            date.setPreferred(true);
            dates.add(date);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.s2g_checkout_calendar_day_gridcell, parent, false);

            holder = new ViewHolder();
            holder.dayText = (TextView) row.findViewById(R.id.checkout_calendar_day_gridcell);
            Drawable background = holder.dayText.getBackground();
            // Keeps the layout's original background so that a recycled cell can get a fresh copy
            // after setBackgroundColor has replaced it.
            holder.defaultBackground = background == null ? null : background.getConstantState();
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        Calendar.getInstance();
        
        // Leading days of the previous month and trailing days of the next month are never
        // selectable.
        if(dates.get(position).isExpired() || dates.get(position).isPreferred()){
            // Disabled or invalid cell color
            holder.dayText.setTextColor(this.context.getResources().getColor(
                    R.color.checkout_date_calendar_cell_text_inactive));
            holder.dayText.setEnabled(false);
        } else {
            // Valid cell color
            boolean bValidDate = false;
            boolean bSelectedDate = false;
            // Every available date is checked; a match also records its index in selectedPosition,
            // and a match with selectedDate makes this cell the current selection.
            for (FulfillmentDate validDate : this.availableDates) {
                if (DataUtils.toCalendar(validDate.getDate()).compareTo(DataUtils.toCalendar(dates.get(position).getDate())) == 0) {
                    this.selectedPosition = this.availableDates.indexOf(validDate);
                    if (DataUtils.toCalendar(this.selectedDate.getDate()).compareTo(DataUtils.toCalendar(dates.get(position).getDate())) == 0) {
                        bValidDate = true;
                        bSelectedDate = true;
                        this.setSelectedCell(holder.dayText, position);
                    } else {
                        bValidDate = true;
                    }
                }
            }

            if (bValidDate) {
                holder.dayText.setEnabled(true);
                // Today's cell gets white text on a secondary background when it is the chosen
                // date, and on the primary background otherwise.
                if (dates.get(position).isAvailable()){
                    holder.dayText.setTextColor(Color.WHITE);
                    if (bSelectedDate) {
                        holder.dayText.setBackgroundColor(this.context.getResources().getColor(
                                R.color.branded_color_secondary));
                    } else {
                        holder.dayText.setBackgroundColor(this.context.getResources().getColor(
                                R.color.branded_color_primary));
                    }
                } else {
                    if (bSelectedDate) {
                        holder.dayText.setTextColor(Color.WHITE);
                        holder.dayText.setBackgroundDrawable(this.context.getResources().getDrawable(
                                R.drawable.mcomm_checkout_calendar_cell_selected));
                    } else {
                        holder.dayText.setTextColor(this.context.getResources().getColor(
                                R.color.checkout_date_calendar_cell_text_active));
                        // An unchosen valid day gets back its default background, undoing colours
                        // left on a recycled view.
                        holder.dayText.setBackgroundDrawable(holder.defaultBackground == null
                                ? null : holder.defaultBackground.newDrawable());
                    }
                }
            } else {
                // A day with no matching available date is disabled, and today's cell still keeps
                // the primary background.
                if (dates.get(position).isAvailable()) {
                    holder.dayText.setBackgroundColor(this.context.getResources().getColor(
                            R.color.branded_color_primary));
                }
                holder.dayText.setTextColor(this.context.getResources().getColor(
                        R.color.checkout_date_calendar_cell_text_inactive));
                holder.dayText.setEnabled(false);
            }
        }

        // Set the day-of-month numerical value.
        holder.dayText.setText(Integer.toString(DataUtils.toCalendar(dates.get(position).getDate()).get(Calendar.DATE)));

        // Set the "onClickListener" for this item row.
        holder.dayText.setOnClickListener(new OnCellClickListener(position, this.selectedPosition));

        // The click listener set above carries both the grid position and selectedPosition as it
        // stood after this cell was matched.
        return row;
    }

    /**
     * Caches the day text view and its default background in the row tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        private TextView dayText;
        private Drawable.ConstantState defaultBackground;
    }

    /**
     * position indexes dates (the grid), and dateIndex indexes availableDates, which the delegate
     * receives.
     */
    private class OnCellClickListener implements View.OnClickListener {
        private int position;
        private int dateIndex;

        OnCellClickListener(int position, int dateIndex) {
            this.position = position;
            this.dateIndex = dateIndex;
        }

        @Override
        public void onClick(View view) {
            // Disabled cells (other months or unavailable days) ignore taps.
            if (view.isEnabled()) {
                // The old cell must be repainted before setSelectedCell replaces the stored view
                // and index.
                CalendarGridCellAdapter.this.highlightSelectedCell();
                CalendarGridCellAdapter.this.setSelectedCell(view, this.position);

                // Today's cell takes the secondary colour, while any other day of the month gets
                // the title_text background with white text.
                if (CalendarGridCellAdapter.this.dates.get(
                        CalendarGridCellAdapter.this.selectedCellIndex).isAvailable()) {
                    CalendarGridCellAdapter.this.selectedCellView.setBackgroundColor(
                            CalendarGridCellAdapter.this.context.getResources().getColor(
                                    R.color.branded_color_secondary));
                } else if (CalendarGridCellAdapter.this.dates.get(
                        CalendarGridCellAdapter.this.selectedCellIndex).isSelected()) {
                    CalendarGridCellAdapter.this.selectedCellView.setBackgroundColor(
                            CalendarGridCellAdapter.this.context.getResources().getColor(
                                    R.color.title_text));
                    CalendarGridCellAdapter.this.selectedCellView.setTextColor(Color.WHITE);
                }

                // The delegate gets the index into availableDates, not the grid position.
                CalendarGridCellAdapter.this.delegate.onDateSelected(this.dateIndex);
            }
        }
    }
}
