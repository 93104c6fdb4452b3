/*
 * Lists the user's saved addresses so one can be picked as the delivery or billing address, or a
 * new one added. onCreate inflates one row per address into the checkout shell, tags each row with
 * its list index, and marks the row matching the current shipping or billing address. Tapping a
 * row either goes back, when that address is already selected, or stores it as the chosen address
 * and moves to the next checkout screen. The add-new row opens AddressActivity with the same
 * address type. The addresses list is shared between the row builder and the row click listener
 * through those index tags.
 */
package com.altario.s2g.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Address;
import com.altario.logging.Logger;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressBook extends S2GSlideMainActivity
{
    /**
     * Read from the "AddressType" extra; "delivery" and "billing" choose titles, the selected-row
     * check and where a pick leads.
     */
    private String addressType;
    /**
     * Same list the rows were built from; each row's tag is an index into it, so it must not
     * change while the rows are shown.
     */
    private ArrayList<Address> addresses;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        navBarSearchButton.setVisibility(View.GONE);
        navBarCartButton.setVisibility(View.GONE);
        navBarScanButton.setVisibility(View.GONE);

        RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.checkout_inflated_content);
        contentLayout.removeAllViews();
        getLayoutInflater().inflate(R.layout.s2g_delivery_multi_address, contentLayout);

        ((TextView)findViewById(R.id.title_bar_title_text)).setText(getResources().getString(R.string.mcAddressBook_title_text));

        TextView headerText = (TextView)findViewById(R.id.multi_address_list_title);

        ((RelativeLayout)findViewById(R.id.checkout_bottom_layout)).setVisibility(View.GONE);
        // Callers must pass an "AddressType" extra, or this line throws.
        addressType = getIntent().getExtras().getString("AddressType");

        if (addressType.equals("delivery"))
        {
            headerText.setText(getResources().getString(R.string.mcAddressBook_addressList_delivery_title));
        }
        else if (addressType.equals("billing"))
        {
            headerText.setText(getResources().getString(R.string.mcAddressBook_addressList_billing_title));
        }

        // With no address book, no rows are built and only the add-new row does anything.
        if (UserManager.getInstance().getAddressBook() != null)
        {
            addresses = UserManager.getInstance().getAddressBook().getAddresses();
            LinearLayout addressListLayout = (LinearLayout)findViewById(R.id.multi_address_list);
            for (int i = 0; i < addresses.size(); i++)
            {
                // Inflated with attachToRoot false so the row gets the list's layout params
                // without being added yet; addView below adds it once it is filled in.
                View addressView = getLayoutInflater().inflate(R.layout.s2g_address_row,
                        addressListLayout, false);
                addressView.setOnClickListener(new OnAddressClickListener());
                // The boxed index is read back by OnAddressClickListener to find the tapped
                // address.
                addressView.setTag(i);

                TextView addressText = (TextView)addressView.findViewById(R.id.address_info_text);
                Address address = addresses.get(i);
                addressText.setText(UserManager.formatAddress(address));

                ImageView addressCheckbox = (ImageView)addressView.findViewById(R.id.address_checkbox);

                // Mark the address that is currently selected for this address type
                if (addressType.equals("delivery"))
                {
                    // Rows are matched by address ID, so the selected address's ID must be
                    // non-null for the equals call to work.
                    if (UserManager.getInstance().getShippingAddress() != null &&
                        UserManager.getInstance().getShippingAddress().getAddressId().equals(addresses.get(i).getAddressId()))
                    {
                        // Unselected rows use INVISIBLE instead of GONE, so the checkbox keeps its
                        // space and the row text lines up with the selected row.
                        addressCheckbox.setVisibility(View.VISIBLE);
                        addressText.setTextColor(getResources().getColor(R.color.title_text));
                    }
                    else
                        addressCheckbox.setVisibility(View.INVISIBLE);
                }
                else if (addressType.equals("billing"))
                {
                    if (UserManager.getInstance().getBillingAddress() != null &&
                        UserManager.getInstance().getBillingAddress().getAddressId().equals(addresses.get(i).getAddressId()))
                    {
                        addressCheckbox.setVisibility(View.VISIBLE);
                        addressText.setTextColor(getResources().getColor(R.color.title_text));
                    }
                    else
                        addressCheckbox.setVisibility(View.INVISIBLE);
                }

                addressListLayout.addView(addressView);

                // Only the last row hides its divider, so the list does not end with a line; with
                // three addresses, row index 2 is the one affected.
                if (i == addresses.size() - 1)
                {
                    View divider = addressView.findViewById(R.id.address_divider);
                    divider.setVisibility(View.GONE);
                }
            }
        }

        RelativeLayout addNewAddressLayout = (RelativeLayout)findViewById(R.id.multi_address_add_new_address_layout);
        addNewAddressLayout.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

      // Logs the same page view for both address types; only the section fields below differ.
      Logger.getInstance().logPageView("/mcom/checkout/LocationAddress/");
      Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
        // Any type other than "delivery" is logged with the billing labels.
        if (addressType.equals("delivery"))
        {
          put("Current_Page_Section", "Work Flow");
          put("Current_Page_Name", "Select Delivery Address");
          put("Top_Nav_Level_1", "Home");
          put("Top_Nav_Level_2", "Checkout");
          put("Top_Nav_Level_3", "Delivery");
          put("Top_Nav_Level_4", "Select Address");
          put("Page_Type", "Work Flow");
        }
        else
        {
          put("Current_Page_Section", "Work Flow");
          put("Current_Page_Name", "Select Billing Address");
          put("Top_Nav_Level_1", "Home");
          put("Top_Nav_Level_2", "Checkout");
          put("Top_Nav_Level_3", "Billing");
          put("Top_Nav_Level_4", "Select Address");
          put("Page_Type", "Work Flow");
        }
      }});

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.multi_address_add_new_address_layout)
        {
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventCategory", "Step 1 of 4");
                if (addressType.equals("delivery"))
                {
                    put("KeyEventAction", "Delivery - Address");
                    put("KeyEventLabel", "Page Link - Add New Address");
                }
                else if (addressType.equals("billing"))
                {
                    put("KeyEventAction", "Billing - Address");
                    put("KeyEventLabel", "Page Link - Add New Address");
                }
                put("KeyEventValue", -1);
            }});

            // The new-address screen gets the same type, so its success path returns to the
            // matching checkout step.
            Bundle addressTypeBundle = new Bundle();
            addressTypeBundle.putString("AddressType", addressType);

            ActivityUtil.launchActivityWithBundleTransition(AddressBook.this, AddressActivity.class, true,
                    addressTypeBundle, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * No broadcasts are expected on this screen, so no receivers are registered here.
     */
    @Override
    protected void onItemsRetrieved() {
    }

    /**
     * Empty because onItemsRetrieved registers nothing, leaving nothing for this screen to
     * unregister.
     */
    @Override
    protected void unregisterListReceivers() {
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_checkout;
    }

    /**
     * Records an analytics event each time the drawer opens, after the base class handles it.
     */
    @Override
    public void onDrawerOpened(View v)
    {
        super.onDrawerOpened(v);

        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "Drawer View");
            put("KeyEventAction", "Click");
            put("KeyEventLabel", "Setup Checkout");
            put("KeyEventValue", -1);
        }});

    }

    /**
     * Handles taps on address rows; inner class so it can read addressType and addresses from the
     * activity.
     */
    class OnAddressClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventCategory", "Step 1 of 4");
                put("KeyEventAction", "Delivery - Address");
                put("KeyEventLabel", "Use Existing");
                put("KeyEventValue", -1);
            }});

            // Picking the already selected address just goes back
            if (addressType.equals("delivery"))
            {
                // The tag was set as a boxed int in onCreate, so the cast to Integer recovers the
                // row's index into addresses.
                if (UserManager.getInstance().getShippingAddress() != null &&
                    UserManager.getInstance().getShippingAddress().getAddressId().equals(addresses.get((Integer)v.getTag()).getAddressId()))
                {
                    onBackPressed();
                }
                else
                {
                    // Switching to a different delivery address clears the saved delivery
                    // instructions, as AddressActivity does when a new delivery address is saved.
                    DataUtils.setUserPreference("", "deliveryInstructions");
                    UserManager.saveAddressToPreferences(addresses.get((Integer)v.getTag()), "AddressShippingID");

                    ActivityUtil.launchActivityWithTransitionFlag(AddressBook.this,
                            FulfillmentInformation.class, true,
                            R.anim.slide_in_left, R.anim.slide_out_right, true);
                }
            }
            else if (addressType.equals("billing"))
            {
                // Same check as the delivery branch, against the current billing address.
                if (UserManager.getInstance().getBillingAddress()!= null &&
                        UserManager.getInstance().getBillingAddress().getAddressId().equals(addresses.get((Integer)v.getTag()).getAddressId()))
                {
                    onBackPressed();
                }
                else
                {
                    // Stores the picked address under the billing preference key, then moves to
                    // CheckoutPayment.
                    UserManager.saveAddressToPreferences(addresses.get((Integer)v.getTag()), "AddressBillingID");

                    ActivityUtil.launchActivityWithTransitionFlag(AddressBook.this, CheckoutPayment.class, true,
                            R.anim.slide_in_left, R.anim.slide_out_right, true);
                }
            }

        }
    }
}
