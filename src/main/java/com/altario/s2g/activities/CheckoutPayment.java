/*
 * Shows the contact address as the billing address and a radio list of payment methods, then saves
 * both to the checkout in two chained requests, each answered by a broadcast. onResume registers
 * the receivers, shows a progress dialog, starts the method fetch and shows the address, fetching
 * the address book first when it is not loaded. Continue is enabled only while a method is picked
 * and a contact address exists. Pressing it saves the billing address; BILLING_ADDRESS_SAVED
 * stores the payment and fetches payment links, and PAYMENT_UPDATED then opens the vendor page or
 * the order review.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.logging.Logger;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;

/**
 * Checkout step 2 of 4: the billing address and the payment method, from the methods that the
 * slot id offers. Both are sent to the checkout; a method paid at the card vendor then opens
 * PaymentVendor, any other goes straight to CheckoutOrderReview.
 */
public class CheckoutPayment extends S2GSlideMainActivity {

    /**
     * The methods last shown, in radio-button order, so a button id maps back to an index; null
     * until methods load or when none come back.
     */
    private ArrayList<Payment> payments;
    /**
     * Null until a button is checked, and reset to null each time showPayments rebuilds the list.
     */
    private Payment chosenPayment;

    private TextView billingText;
    private RadioGroup methodsGroup;
    private Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navBarSearchButton.setVisibility(View.GONE);
        navBarCartButton.setVisibility(View.GONE);
        navBarScanButton.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title_bar_title_text)).setText(getString(R.string.checkoutPaymentScreen_title));
        TextView step = (TextView) findViewById(R.id.title_bar_step);
        if (step != null) {
            // Step 2 of the 4 checkout screens; the layout may lack this view, hence the null
            // check.
            step.setText(getString(R.string.mcNavigation_checkoutProgressLabel_text, 2, 4));
        }

        billingText = (TextView) findViewById(R.id.checkout_payment_billing_address);
        methodsGroup = (RadioGroup) findViewById(R.id.checkout_payment_methods);
        continueButton = (Button) findViewById(R.id.checkout_payment_continue_button);
        findViewById(R.id.checkout_payment_billing_layout).setOnClickListener(this);
        continueButton.setOnClickListener(this);

        methodsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids are the method's index plus one.
                if (checkedId > 0 && payments != null && checkedId <= payments.size()) {
                    // For example, checked id 3 selects payments.get(2); ids outside 1..size, such
                    // as the -1 that RadioGroup reports for no check, are ignored.
                    chosenPayment = payments.get(checkedId - 1);
                    updateContinue();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onItemsRetrieved();
        // Loaded once the receivers are in place.
        ActivityUtil.showProgressDialog(this);
        // The progress dialog shown above is dismissed by PAYMENT_METHODS_LOADED or by the error
        // receiver.
        PaymentManager.getInstance().fetchPayments();
        Logger.getInstance().logPageView("/mcom/checkout/Payment/");
        // Also runs when coming back from the address book with another address.
        showBillingAddress();
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.s2g_checkout_payment;
    }

    /**
     * The address chosen for billing; the address book is fetched first when none is loaded.
     */
    final void showBillingAddress() {
        // Only the fetch starts here; the ADDRESS_BOOK_LOADED_ACTION broadcast then calls this
        // method again.
        if (UserManager.getInstance().getAddressBook() == null) {
            UserManager.getInstance().fetchAddresses();
            return;
        }
        Address billing = UserManager.getInstance().getContactAddress();
        // With no contact address a prompt to add one is shown instead, and updateContinue keeps
        // Continue disabled.
        billingText.setText(billing != null ? UserManager.formatAddress(billing) : getString(R.string.checkoutPaymentScreen_addAddress_text));
        updateContinue();
    }

    private void updateContinue() {
        // Rechecked after each method pick, each list rebuild and each address display, the three
        // places where either input can change.
        continueButton.setEnabled(chosenPayment != null && UserManager.getInstance().getContactAddress() != null);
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
                    ActivityUtil.dismissDialog(CheckoutPayment.this);
                    showError((ErrorMessage) intent.getSerializableExtra("Error Message"));
                }
            };
        }
        // The success actions go to onStepDone; any failure dismisses the progress dialog and
        // shows the broadcast's message.
        IntentFilter loaded = new IntentFilter(BusinessConstants.ADDRESS_BOOK_LOADED_ACTION);
        loaded.addAction(BusinessConstants.PAYMENT_METHODS_LOADED);
        loaded.addAction(BusinessConstants.BILLING_ADDRESS_SAVED);
        loaded.addAction(BusinessConstants.PAYMENT_UPDATED);
        IntentFilter failed = new IntentFilter(BusinessConstants.ADDRESS_BOOK_ERROR_ACTION);
        failed.addAction(BusinessConstants.PAYMENT_METHODS_FAILED);
        failed.addAction(BusinessConstants.BILLING_ADDRESS_FAILED);
        failed.addAction(BusinessConstants.PAYMENT_UPDATE_FAILED);
        registerReceiver(listReceiver, loaded);
        registerReceiver(errorReceiver, failed);
    }

    final void onStepDone(String action) {
        if (BusinessConstants.ADDRESS_BOOK_LOADED_ACTION.equals(action)) {
            showBillingAddress();
        } else if (BusinessConstants.PAYMENT_METHODS_LOADED.equals(action)) {
            ActivityUtil.dismissDialog(this);
            showPayments();
        } else if (BusinessConstants.BILLING_ADDRESS_SAVED.equals(action)) {
            // The chosen method becomes the checkout's payment.
            PaymentManager.getInstance().setPayment(chosenPayment);
            // The same method is also wrapped as a one-item PaymentMethods list and set as the
            // secondary payment methods.
            PaymentMethods chosen = new PaymentMethods();
            ArrayList<Payment> list = new ArrayList<Payment>();
            list.add(chosenPayment);
            chosen.setPayments(list);
            PaymentManager.getInstance().setSecondaryPaymentMethods(chosen);
            PaymentManager.getInstance().fetchPaymentLinks();
        } else if (BusinessConstants.PAYMENT_UPDATED.equals(action)) {
            ActivityUtil.dismissDialog(this);
            // A method that requires a callback is paid at the card vendor.
            boolean vendor = chosenPayment.isRequiresCallback() && PaymentManager.getInstance().getPaymentLinks() != null;
            ActivityUtil.launchActivityWithTransition(this, vendor ? PaymentVendor.class : CheckoutOrderReview.class,
                    false, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    final void showPayments() {
        // The list is rebuilt from scratch on each load, so any earlier choice is dropped and must
        // be made again.
        methodsGroup.removeAllViews();
        chosenPayment = null;
        // A null methods object or a null list leaves the group empty and Continue disabled.
        payments = PaymentManager.getInstance().getPaymentMethods() != null
                ? PaymentManager.getInstance().getPaymentMethods().getPayments() : null;
        if (payments != null) {
            for (int i = 0; i < payments.size(); i++) {
                RadioButton button = new RadioButton(this);
                // Ids start at 1 so no button gets the -1 that RadioGroup uses for no check; the
                // change listener maps back with checkedId - 1.
                button.setId(i + 1);
                button.setText(payments.get(i).getName());
                methodsGroup.addView(button);
            }
        }
        updateContinue();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.checkout_payment_continue_button) {
            // The billing address is sent first; the payment follows once it is saved.
            UserManager.getInstance().setSelectedAddress(UserManager.getInstance().getContactAddress());
            // The progress dialog stays up across both requests and is dismissed when
            // PAYMENT_UPDATED or a failure arrives.
            ActivityUtil.showProgressDialog(this);
            CheckoutManager.getInstance().loadBillingAddress();
        } else if (v.getId() == R.id.checkout_payment_billing_layout) {
            Bundle bundle = new Bundle();
            bundle.putString("AddressType", "billing");
            boolean hasAddresses = UserManager.getInstance().getAddressBook() != null
                    && UserManager.getInstance().getAddressBook().getAddresses() != null
                    && !UserManager.getInstance().getAddressBook().getAddresses().isEmpty();
            // With no saved addresses the new-address form opens instead of the address book; on
            // return onResume shows the contact address again.
            ActivityUtil.launchActivityWithBundleTransition(this, hasAddresses ? AddressBook.class : AddressActivity.class,
                    false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    final void showError(ErrorMessage error) {
        // Falls back to the generic connection error text when the broadcast carries no
        // ErrorMessage or the message has no text.
        String message = error != null && error.getMessage() != null ? error.getMessage() : getString(R.string.message_connectionError);
        // The OK button has no listener, so it only closes the alert.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.alert_ok), null).create().show();
    }
}
