/*
 * Collects a new delivery or billing address from a form, sends it to the business UserManager,
 * and waits for a broadcast reporting success or failure. onCreate inflates the form into the
 * checkout shell and reads the address type. onClick either builds an Address from the fields on
 * save or opens a single-choice state picker. onResume registers two receivers that route
 * ACTION_ADDRESS_ADDED to onSuccess and ACTION_ADDRESS_ADD_FAILED to showAddAddressError. The
 * address field holds the last submitted address, which the save, success and retry paths all
 * share.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Address;
import com.altario.logging.Logger;
import com.altario.p2g.business.UserManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class AddressActivity extends S2GSlideMainActivity
{
    /**
     * Last address built by a save click; onSuccess stores it and the retry button resends it, so
     * it must be set before either runs.
     */
    Address address;
    EditText stateEditText;
    /**
     * Position of the state last chosen in the picker, passed back in so reopening the picker
     * preselects it; -1 means nothing is preselected.
     */
    int selectedStateIndex;
    private RelativeLayout contentLayout;
    /**
     * Either "delivery" or "billing"; any other value leaves the analytics action unset and makes
     * onSuccess only dismiss the progress dialog.
     */
    private String addressType;
    /**
     * Built once in onItemsRetrieved and reused on every later resume.
     */
    private IntentFilter successFilter;
    private IntentFilter errorFilter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        navBarSearchButton.setVisibility(View.GONE);
        navBarCartButton.setVisibility(View.GONE);
        navBarScanButton.setVisibility(View.GONE);

        // The shared checkout layout's content area is emptied first so only the address form is
        // shown inside it.
        contentLayout = (RelativeLayout)findViewById(R.id.checkout_inflated_content);
        contentLayout.removeAllViews();
        getLayoutInflater().inflate(R.layout.s2g_delivery_add_new_address, contentLayout);

        ((RelativeLayout)findViewById(R.id.checkout_bottom_layout)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_bar_title_text)).setText(getResources().getString(R.string.mcAddAddress_topLabel_text));

        Button saveAddButton = (Button)findViewById(R.id.add_new_address_save_btn);
        saveAddButton.setOnClickListener(this);

        // The state field is used as a button: clicking it opens the state picker instead of
        // relying on typing.
        stateEditText = (EditText)contentLayout.findViewById(R.id.add_new_address_state_et);
        stateEditText.setOnClickListener(this);

        // Callers must start this activity with an "AddressType" extra (AddressBook does); without
        // extras this line throws.
        addressType = getIntent().getExtras().getString("AddressType");

        selectedStateIndex = -1;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Register the receivers for the add-address result
        onItemsRetrieved();

        // When the services API reports it is authenticated, a progress dialog is shown and the
        // flag is cleared, so later resumes skip this until something sets the flag again.
        if (ServicesApiEntryManager.getInstance().isAuthenticated())
        {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().setAuthenticated(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.add_new_address_save_btn)
        {
            // Double-brace map: the anonymous subclass fills itself in its initializer, reading
            // addressType from the enclosing activity.
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventCategory", "Step 1 of 4");
                if (addressType.equals("delivery"))
                    put("KeyEventAction", "Delivery - Address");
                else if (addressType.equals("billing"))
                    put("KeyEventAction", "Billing - Address");
                put("KeyEventLabel", "Save");
                put("KeyEventValue", -1);
            }});

            // A fresh Address is built on every save, so a retry after failure resends exactly the
            // values from the last save click.
            address = new Address();
            EditText firstName = (EditText)contentLayout.findViewById(R.id.add_new_address_first_name_et);
            EditText lastName = (EditText)contentLayout.findViewById(R.id.add_new_address_last_name_et);
            EditText street1 = (EditText)contentLayout.findViewById(R.id.add_new_address_street1_et);
            EditText street2 = (EditText)contentLayout.findViewById(R.id.add_new_address_street2_et);
            EditText city = (EditText)contentLayout.findViewById(R.id.add_new_address_city_et);
            EditText zipcode = (EditText)contentLayout.findViewById(R.id.add_new_address_zipcode_et);
            EditText phone1 = (EditText)contentLayout.findViewById(R.id.add_new_address_phone1_et);
            EditText phone2 = (EditText)contentLayout.findViewById(R.id.add_new_address_phone2_et);

            address.setFirstName(firstName.getText().toString());
            address.setLastName(lastName.getText().toString());
            address.setAddress1(street1.getText().toString());
            address.setAddress2(street2.getText().toString());
            address.setCity(city.getText().toString());
            address.setZipCode(zipcode.getText().toString());
            address.setState(stateEditText.getText().toString());
            address.setPhone1(phone1.getText().toString());
            address.setPhone2(phone2.getText().toString());

            saveAddress(address);
        }
        else if (v.getId() == R.id.add_new_address_state_et)
        {
            // The picker lists the state names held by the s2g UserManager, in that list's order,
            // which is the order selectedStateIndex refers to.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_singlechoice, com.altario.s2g.business.UserManager.getInstance().getStateNames());

            adapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(adapter, selectedStateIndex, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Saving the index lets the next opening of the picker show this state
                            // as checked.
                            selectedStateIndex = which;
                            String selectedState = adapter.getItem(which);
                            // Keep only the two-letter state code
                            stateEditText.setText(selectedState.toString().substring(0, 2));
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onItemsRetrieved()
    {
        // Receivers are created only once and reused, so repeated resumes do not build new
        // listener objects.
        if (listReceiver == null)
        {
            listReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if ((intent.getAction().equals(BusinessConstants.ACTION_ADDRESS_ADDED)))
                    {
                        onSuccess();
                    }
                }
            };
        }

        if (errorReceiver == null)
        {
            errorReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if ((intent.getAction().equals(BusinessConstants.ACTION_ADDRESS_ADD_FAILED)))
                    {
                        showAddAddressError();
                    }
                }
            };
        }

        if (successFilter == null)
        {
            successFilter = new IntentFilter(BusinessConstants.ACTION_ADDRESS_ADDED);
        }
        if (errorFilter == null)
        {
            errorFilter = new IntentFilter(BusinessConstants.ACTION_ADDRESS_ADD_FAILED);
        }

        // Registration happens on every call, and onResume calls this each time the activity comes
        // to the front.
        registerReceiver(listReceiver, successFilter);
        registerReceiver(errorReceiver, errorFilter);
    }

    @Override
    protected int getContentLayoutResId()
    {
        return R.layout.s2g_checkout;
    }

    /**
     * The progress dialog shown here stays up until a success or failure broadcast reaches
     * onSuccess or showAddAddressError, which both dismiss it.
     */
    private void saveAddress(Address address)
    {
        ActivityUtil.showProgressDialog(this);

        com.altario.s2g.business.UserManager.getInstance().addAddress(address, addressType);
    }

    /**
     * Stores the saved address under the preference key for its type and moves forward: delivery
     * goes to FulfillmentInformation, billing to CheckoutPayment.
     */
    final void onSuccess()
    {
        ActivityUtil.dismissDialog(this);

        if (addressType.equals("delivery"))
        {
            com.altario.s2g.business.UserManager.saveAddressToPreferences(address, "AddressShippingID");
            // A new delivery address clears any saved delivery instructions, so no earlier
            // instructions stay attached to it.
            DataUtils.setUserPreference("", "deliveryInstructions");

            ActivityUtil.launchActivityWithTransitionFlag(this, FulfillmentInformation.class, true,
                    R.anim.slide_in_right, R.anim.slide_out_left, true);
        }
        else if (addressType.equals("billing"))
        {
            com.altario.s2g.business.UserManager.saveAddressToPreferences(address, "AddressBillingID");

            ActivityUtil.launchActivityWithTransitionFlag(this, CheckoutPayment.class, true,
                    R.anim.slide_in_right, R.anim.slide_out_left, true);
        }

    }

    /**
     * The dialog can't be cancelled by the back key, so the user must choose between retrying and
     * cancelling.
     */
    final void showAddAddressError()
    {
        ActivityUtil.dismissDialog(this);

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.message_addAddressError))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_retry),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Retry calls saveAddress again with the same address object,
                                // which shows the progress dialog again and waits for a new
                                // broadcast.
                                saveAddress(address);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }
}
