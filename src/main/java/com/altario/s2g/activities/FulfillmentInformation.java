/*
 * Runs the first checkout screen as a chain of requests, each answered by a broadcast that
 * onStepDone handles. The fulfillment for a postal code gives a message and the districts;
 * choosing a district loads its dates, a date loads its times, and checking a time enables
 * Continue. Continue saves the slot; for a delivery the delivery address is saved next, and only
 * then CheckoutPayment opens. The chosen district, date and time live in the CheckoutManager
 * singleton, while this activity keeps the lists it shows so that spinner positions and radio ids
 * map back to them.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.logging.Logger;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.UserManager;
import com.altario.s2g.gui.adapters.CalendarGridCellAdapter;
import com.altario.s2g.gui.delegates.CalendarDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Checkout step 1 of 4: the district, day and time of the pickup or delivery that
 * CheckoutManager's slot id names, and for a delivery its address. The chosen time is saved as the
 * checkout's slot (and the delivery address with it) before CheckoutPayment opens.
 */
public class FulfillmentInformation extends S2GSlideMainActivity implements CalendarDelegate {

    /**
     * True only when the slot id is exactly "delivery"; it decides whether the address row shows,
     * which postal code is used and whether the address is saved after the slot.
     */
    private boolean delivery;
    /**
     * The districts in spinner order, so a spinner position indexes this list directly.
     */
    private ArrayList<DistrictOption> districts;
    /**
     * The times in radio order; button id i+1 stands for times.get(i).
     */
    private ArrayList<FulfillmentTime> times;

    private TextView messageText;
    private TextView addressText;
    private Spinner districtSpinner;
    private TextView monthText;
    private GridView calendarGrid;
    private RadioGroup timesGroup;
    private Button continueButton;

    /**
     * Kept in a field so that clearTimes can detach and then reattach this same instance.
     */
    private final RadioGroup.OnCheckedChangeListener timeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Button ids are the time's index plus one.
            if (checkedId > 0 && times != null && checkedId <= times.size()) {
                // For example, checked id 1 stores times.get(0) as the chosen time and enables
                // Continue; any id outside 1..size is ignored.
                CheckoutManager.getInstance().setFulfillmentTime(times.get(checkedId - 1));
                continueButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Search, cart and scan buttons are hidden during checkout.
        navBarSearchButton.setVisibility(View.GONE);
        navBarCartButton.setVisibility(View.GONE);
        navBarScanButton.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title_bar_title_text)).setText(getString(R.string.fulfillmentScreen_title));
        TextView step = (TextView) findViewById(R.id.title_bar_step);
        if (step != null) {
            // Step 1 of the 4 checkout screens; the layout may lack this view, hence the null
            // check.
            step.setText(getString(R.string.mcNavigation_checkoutProgressLabel_text, 1, 4));
        }

        delivery = "delivery".equals(CheckoutManager.getInstance().getSlotId());

        messageText = (TextView) findViewById(R.id.fulfillment_info_message);
        addressText = (TextView) findViewById(R.id.fulfillment_info_address);
        districtSpinner = (Spinner) findViewById(R.id.fulfillment_info_district_spinner);
        monthText = (TextView) findViewById(R.id.fulfillment_info_month);
        calendarGrid = (GridView) findViewById(R.id.fulfillment_info_calendar);
        timesGroup = (RadioGroup) findViewById(R.id.fulfillment_info_times);
        continueButton = (Button) findViewById(R.id.fulfillment_info_continue_button);

        View addressLayout = findViewById(R.id.fulfillment_info_address_layout);
        // Pickups have no address row, as they use the selected store's postal code instead.
        addressLayout.setVisibility(delivery ? View.VISIBLE : View.GONE);
        addressLayout.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports a selection once its adapter is set; the same-district
                // check in selectDistrict stops that from loading the dates a second time.
                selectDistrict(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        timesGroup.setOnCheckedChangeListener(timeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receivers are registered before loadFulfillment starts any request, so its
        // broadcasts are heard.
        onItemsRetrieved();
        Logger.getInstance().logPageView("/mcom/checkout/FulfillmentInformation/");
        // Also runs when coming back from the address book with another address.
        loadFulfillment();
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_fulfillment_information;
    }

    /**
     * The fulfillment link of the slot id, for the postal code of the delivery address or of the
     * selected store. A delivery waits for the address book and an address first.
     */
    final void loadFulfillment() {
        String zip;
        if (delivery) {
            // Only the fetch starts here; the ADDRESS_BOOK_LOADED_ACTION broadcast then calls this
            // method again.
            if (UserManager.getInstance().getAddressBook() == null) {
                ActivityUtil.showProgressDialog(this);
                UserManager.getInstance().fetchAddresses();
                return;
            }
            Address address = UserManager.getInstance().getShippingAddress();
            // With no shipping address nothing is requested; the row prompts to add one, and
            // coming back from the address screen runs this method again through onResume.
            if (address == null) {
                addressText.setText(getString(R.string.fulfillmentScreen_addAddress_text));
                return;
            }
            addressText.setText(UserManager.formatAddress(address));
            zip = address.getZipCode();
        } else {
            // The store keeps its postal code under imageUrl, as StoreParser fills it.
            zip = StoreManager.getInstance().getSelectedStore() != null ? StoreManager.getInstance().getSelectedStore().getZip() : "";
        }
        // The slot id picks a URL template from getDetails, and {zip} is replaced by the postal
        // code, or by an empty string when it is null; for example a/{zip}/b with 12345 becomes
        // a/12345/b.
        String url = CheckoutManager.getInstance().getDetails().get(CheckoutManager.getInstance().getSlotId());
        ActivityUtil.showProgressDialog(this);
        CheckoutManager.getInstance().loadFulfillment(new Object[]{url.replace("{zip}", zip == null ? "" : zip)});
    }

    /**
     * listReceiver hears each loaded step and errorReceiver each failed one.
     */
    @Override
    protected void onItemsRetrieved() {
        // Each receiver is built once and reused across resumes; only the registration repeats on
        // every resume.
        if (listReceiver == null) {
            listReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onStepDone(intent.getAction());
                }
            };
        }
        if (errorReceiver == null) {
            errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ActivityUtil.dismissDialog(FulfillmentInformation.this);
                    showError((ErrorMessage) intent.getSerializableExtra("Error Message"));
                }
            };
        }
        // The success actions go to onStepDone; any failure dismisses the progress dialog and
        // shows the broadcast's message.
        IntentFilter loaded = new IntentFilter(BusinessConstants.ADDRESS_BOOK_LOADED_ACTION);
        loaded.addAction(BusinessConstants.FULFILLMENT_LOADED);
        loaded.addAction(BusinessConstants.FULFILLMENT_DATES_LOADED);
        loaded.addAction(BusinessConstants.FULFILLMENT_TIMES_LOADED);
        loaded.addAction(BusinessConstants.FULFILLMENT_SLOT_SAVED);
        loaded.addAction(BusinessConstants.DELIVERY_ADDRESS_SAVED);
        IntentFilter failed = new IntentFilter(BusinessConstants.ADDRESS_BOOK_ERROR_ACTION);
        failed.addAction(BusinessConstants.FULFILLMENT_FAILED);
        failed.addAction(BusinessConstants.FULFILLMENT_DATES_FAILED);
        failed.addAction(BusinessConstants.FULFILLMENT_TIMES_FAILED);
        failed.addAction(BusinessConstants.FULFILLMENT_SLOT_FAILED);
        failed.addAction(BusinessConstants.DELIVERY_ADDRESS_FAILED);
        registerReceiver(listReceiver, loaded);
        registerReceiver(errorReceiver, failed);
    }

    final void onStepDone(String action) {
        // The dialog is dismissed for every success action first, and each branch that starts
        // another request shows it again.
        ActivityUtil.dismissDialog(this);
        if (BusinessConstants.ADDRESS_BOOK_LOADED_ACTION.equals(action)) {
            loadFulfillment();
        } else if (BusinessConstants.FULFILLMENT_LOADED.equals(action)) {
            showDistricts();
        } else if (BusinessConstants.FULFILLMENT_DATES_LOADED.equals(action)) {
            showDates();
        } else if (BusinessConstants.FULFILLMENT_TIMES_LOADED.equals(action)) {
            showTimes();
        } else if (BusinessConstants.FULFILLMENT_SLOT_SAVED.equals(action) && delivery) {
            ActivityUtil.showProgressDialog(this);
            CheckoutManager.getInstance().loadDeliveryAddress();
        } else if (BusinessConstants.FULFILLMENT_SLOT_SAVED.equals(action) || BusinessConstants.DELIVERY_ADDRESS_SAVED.equals(action)) {
            ActivityUtil.launchActivityWithTransition(this, CheckoutPayment.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    final void showDistricts() {
        // The message is shown even when the fulfillment offers no districts.
        messageText.setText(CheckoutManager.getInstance().getFulfillment().getMessage());
        districts = CheckoutManager.getInstance().getFulfillment().getDistricts();
        if (districts == null || districts.isEmpty()) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (DistrictOption district : districts) {
            names.add(district.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtSpinner.setAdapter(adapter);
        // The dates for the first district load at once, without waiting for a spinner selection.
        selectDistrict(0);
    }

    /**
     * Loads the days of the chosen district; choosing the district already loaded does nothing.
     */
    final void selectDistrict(int position) {
        // The test compares identity with the district stored in CheckoutManager, and a position
        // past the end of the list is ignored.
        if (districts == null || position >= districts.size()
                || districts.get(position) == CheckoutManager.getInstance().getDistrictOption()) {
            return;
        }
        CheckoutManager.getInstance().setDistrictOption(districts.get(position));
        // The times are cleared before the new dates load, so a time from the previous district
        // cannot stay chosen.
        clearTimes();
        ActivityUtil.showProgressDialog(this);
        CheckoutManager.getInstance().loadFulfillmentDates();
    }

    /**
     * The month of the chosen day, which starts as the first day offered, and that day's times.
     */
    final void showDates() {
        ArrayList<FulfillmentDate> dates = CheckoutManager.getInstance().getFulfillmentDates();
        if (dates == null || dates.isEmpty()) {
            return;
        }
        FulfillmentDate selected = CheckoutManager.getInstance().getFulfillmentDate();
        // A date chosen earlier is kept only if the new list contains it, by equals; otherwise the
        // first date offered becomes the choice.
        if (selected == null || !dates.contains(selected)) {
            selected = dates.get(0);
            CheckoutManager.getInstance().setFulfillmentDate(selected);
        }
        Calendar month = Calendar.getInstance();
        month.setTime(selected.getDate());
        monthText.setText(DateFormatUtils.formatDate(selected.getDate(), "MMMM yyyy"));
        // The adapter is given a month that starts at 1, while Calendar.MONTH starts at 0, so a
        // date in March gives 2 + 1 = 3.
        calendarGrid.setAdapter(new CalendarGridCellAdapter(this, month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), this));
        ActivityUtil.showProgressDialog(this);
        // The times for the chosen date; showTimes draws them when FULFILLMENT_TIMES_LOADED
        // arrives.
        CheckoutManager.getInstance().loadFulfillmentTimes();
    }

    @Override
    public void onDateSelected(int day) {
        // day is used directly as an index into the loaded dates list, not as a day of the month.
        CheckoutManager.getInstance().setFulfillmentDate(CheckoutManager.getInstance().getFulfillmentDates().get(day));
        clearTimes();
        ActivityUtil.showProgressDialog(this);
        CheckoutManager.getInstance().loadFulfillmentTimes();
    }

    final void showTimes() {
        // The old buttons are removed and Continue is disabled before the new times are added;
        // nothing is checked until the user picks one.
        clearTimes();
        times = CheckoutManager.getInstance().getFulfillmentTimes();
        if (times == null) {
            return;
        }
        for (int i = 0; i < times.size(); i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 so no button gets the -1 that RadioGroup uses for no check;
            // timeListener maps back with checkedId - 1.
            button.setId(i + 1);
            button.setText(times.get(i).toString());
            timesGroup.addView(button);
        }
    }

    private void clearTimes() {
        // The listener is detached so that clearing the check does not reach timeListener, and the
        // chosen time is then reset directly to null.
        timesGroup.setOnCheckedChangeListener(null);
        timesGroup.clearCheck();
        timesGroup.removeAllViews();
        continueButton.setEnabled(false);
        CheckoutManager.getInstance().setFulfillmentTime(null);
        timesGroup.setOnCheckedChangeListener(timeListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fulfillment_info_continue_button) {
            // The progress dialog stays up until onStepDone handles FULFILLMENT_SLOT_SAVED or the
            // error receiver handles a failure.
            ActivityUtil.showProgressDialog(this);
            CheckoutManager.getInstance().loadFulfillmentSlot();
        } else if (v.getId() == R.id.fulfillment_info_address_layout) {
            Bundle bundle = new Bundle();
            bundle.putString("AddressType", "delivery");
            // Without any saved address the new-address form opens directly.
            boolean hasAddresses = UserManager.getInstance().getAddressBook() != null
                    && UserManager.getInstance().getAddressBook().getAddresses() != null
                    && !UserManager.getInstance().getAddressBook().getAddresses().isEmpty();
            // On return from either screen, onResume runs loadFulfillment again with the shipping
            // address then current.
            ActivityUtil.launchActivityWithBundleTransition(this, hasAddresses ? AddressBook.class : AddressActivity.class,
                    false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    final void showError(ErrorMessage error) {
        // Falls back to the generic connection error text when the broadcast carries no
        // ErrorMessage or the message has no text; the OK button only closes the alert.
        String message = error != null && error.getMessage() != null ? error.getMessage() : getString(R.string.message_connectionError);
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.alert_ok), null).create().show();
    }
}
