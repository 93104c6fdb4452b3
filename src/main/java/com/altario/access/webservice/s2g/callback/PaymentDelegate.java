/*
 * Callbacks for payment requests: payment links or payment methods, each with an ErrorMessage and
 * an int position, plus a status callback that carries only the position.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;

public interface PaymentDelegate extends AuthenticationDelegate {

    void onPaymentLinks(PaymentLinks paymentLinks, ErrorMessage errorMessage, int position);

    void onPaymentMethods(PaymentMethods paymentMethods, ErrorMessage errorMessage, int position);

    void onPaymentStatus(int position);
}
