/*
 * Loads payment methods and payment links from the payment web service and keeps the results for
 * the rest of the app to read. Each fetch method first records itself with
 * ServicesApiEntryManager.enqueueCall, then sends the request with this object as the callback
 * delegate. The callbacks share one pattern: a success dequeues the recorded call, stores the
 * result and broadcasts a loaded action. A non-401 failure dequeues the call and broadcasts a
 * failure intent. A 401 leaves the call queued, stops the cart refresh timer and asks for a new
 * session so the call can be replayed.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.access.webservice.s2g.apis.WSManagerPaymentApi;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class PaymentManager implements PaymentDelegate {

    /**
     * Created on the first getInstance call; the fetch methods record this object, not this, as
     * the target that retryPendingCall replays.
     */
    private static PaymentManager instance;

    /**
     * Package-private, so PaymentManager_Factory in the same package can create objects apart from
     * the getInstance one.
     */
    PaymentManager(){}

    public static PaymentManager getInstance(){
        if (instance == null)
            instance = new PaymentManager();
        return instance;
    }

    /**
     * Application context taken once at construction; every broadcast in this class goes through
     * it.
     */
    private Context context = DataUtils.getAppContext();
    private PaymentMethods paymentMethods;
    /**
     * Body sent by fetchPaymentLinks; set it through setSecondaryPaymentMethods before that call,
     * as it is passed on as-is, even when null.
     */
    private PaymentMethods secondaryPaymentMethods;
    private Payment payment;
    /**
     * Written only by setPaymentReference; nothing in this class reads it.
     */
    private String paymentReference;
    private PaymentLinks paymentLinks;
    /**
     * These payment lists are plain holders filled by callers through their setters; no request in
     * this class fills them.
     */
    private ArrayList<Payment> payments;
    private ArrayList<Payment> pendingPayments;
    private ArrayList<Payment> scheduledPayments;
    private ArrayList<Payment> recurringPayments;
    private ArrayList<Payment> archivedPayments;

    /**
     * Builds the URL from the stored payments service URL, passed through
     * DataUtils.stripBracketed, and appends the checkout slot id directly with no separator. The
     * call is queued with null args, so a retry looks this method up by its no-argument signature.
     */
    public void fetchPayments() {
        StringBuilder paymentUrl = new StringBuilder(DataUtils.stripBracketed(DataUtils.getServiceUrl("payments")));
        paymentUrl.append(CheckoutManager.getInstance().getSlotId());
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        WSManagerPaymentApi.getInstance().getPayment(this, paymentUrl.toString(), DataUtils.getAuthToken("authorization.token"),
                ConfigurationManager.getInstance().getAppProperty("PaymentsMediaTypeName"));
    }

    @Override
    public void onPaymentMethods(PaymentMethods paymentMethods, ErrorMessage errorMessage, int code) {
        // Only 200 counts as success; the loaded broadcast carries no data, so receivers read
        // getPaymentMethods.
        if (code == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            setPaymentMethods(paymentMethods);
            context.sendBroadcast(new Intent(BusinessConstants.PAYMENT_METHODS_LOADED));
        } else {
            Intent intent = new Intent(BusinessConstants.PAYMENT_METHODS_FAILED);
            intent.putExtra("Error code", code);
            intent.putExtra("Error Message", errorMessage);
            // On 401 the call stays queued: once authorizeSession gets a token,
            // onAuthorizationToken replays it through retryPendingCall.
            if (code != 401) {
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
            } else {
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
            }
        }
    }

    /**
     * Sends secondaryPaymentMethods to the URL stored under key payment in the current checkout's
     * links, cast to String, so getCheckout must already hold links. Queued with null args, like
     * fetchPayments.
     */
    public void fetchPaymentLinks() {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        WSManagerPaymentApi.getInstance().putPaymentMethods(this,(String) CheckoutManager.getInstance().getCheckout().getLinks().get("payment"),
                DataUtils.getAuthToken("authorization.token"),
                ConfigurationManager.getInstance().getAppProperty("PaymentsMediaTypeName"), getSecondaryPaymentMethods());
    }

    @Override
    public void onPaymentStatus(int code) {
        if (code == 200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            context.sendBroadcast(new Intent(BusinessConstants.PAYMENT_UPDATED));
        }
        else {
            // This failure intent carries only the code, no error message; every non-401 code, 404
            // and -1 included, ends in the same broadcast.
            Intent intent = new Intent(BusinessConstants.PAYMENT_UPDATE_FAILED);
            intent.putExtra("Error code", code);
            if(code != 401) {
                ServicesApiEntryManager.getInstance().dequeueCall();
                if (code == 404) {
                    context.sendBroadcast(intent);
                } else if (code == -1) {
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(intent);
                }
            }else{
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
            }
        }
    }

    @Override
    public void onPaymentLinks(PaymentLinks paymentLinks, ErrorMessage error, int code) {
        if (code == 200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            // Stored before the broadcast so that receivers of PAYMENT_UPDATED, an action shared
            // with onPaymentStatus, find the new links through getPaymentLinks.
            this.paymentLinks = paymentLinks;
            context.sendBroadcast(new Intent(BusinessConstants.PAYMENT_UPDATED));
        }else {
            Intent intent = new Intent(BusinessConstants.PAYMENT_UPDATE_FAILED);
            intent.putExtra("Error code", code);
            intent.putExtra("Error Message", error);
            if(code != 401) {
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
            }else{
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
            }
        }
    }

    public PaymentMethods getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(PaymentMethods paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public PaymentMethods getSecondaryPaymentMethods() {
        return secondaryPaymentMethods;
    }

    public void setSecondaryPaymentMethods(PaymentMethods secondaryPaymentMethods) {
        this.secondaryPaymentMethods = secondaryPaymentMethods;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setPaymentReference(String paymentReference) {this.paymentReference = paymentReference;}

    @Override
    public void onServiceError(ErrorMessage errorMessage, int code) {
        // Hands off to the shared handler, which broadcasts the code and either keeps or drops the
        // queued call.
        ServicesApiEntryManager.getInstance().onServiceError(errorMessage, code);
    }

    public PaymentLinks getPaymentLinks() {
        return paymentLinks;
    }

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public void setPayments(ArrayList<Payment> payments) {
        this.payments = payments;
    }

    public ArrayList<Payment> getPendingPayments() {
        return pendingPayments;
    }

    public void setPendingPayments(ArrayList<Payment> pendingPayments) {
        this.pendingPayments = pendingPayments;
    }

    public ArrayList<Payment> getScheduledPayments() {
        return scheduledPayments;
    }

    public void setScheduledPayments(ArrayList<Payment> scheduledPayments) {
        this.scheduledPayments = scheduledPayments;
    }

    public ArrayList<Payment> getRecurringPayments() {
        return recurringPayments;
    }

    public void setRecurringPayments(ArrayList<Payment> recurringPayments) {
        this.recurringPayments = recurringPayments;
    }

    public ArrayList<Payment> getArchivedPayments() {
        return archivedPayments;
    }

    public void setArchivedPayments(ArrayList<Payment> archivedPayments) {
        this.archivedPayments = archivedPayments;
    }
}
