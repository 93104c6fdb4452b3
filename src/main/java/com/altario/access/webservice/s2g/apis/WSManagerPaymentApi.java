/*
 * Reads the payment options and sends the chosen payment methods for checkout. getPayment is a
 * plain GET handled by PaymentParser. putPaymentMethods writes its JSON body by hand and sends the
 * reply to PutPaymentParser. Both go through a WSHandler given to WebServiceManager. Every string
 * value placed between quotes is passed through escapeJson first.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;
import com.altario.access.webservice.s2g.handlers.PaymentParser;
import com.altario.access.webservice.s2g.handlers.PutPaymentParser;

public class WSManagerPaymentApi {

    private static WSManagerPaymentApi instance = null;

    public static WSManagerPaymentApi getInstance() {
        if(instance == null) {
            instance = new WSManagerPaymentApi();
        }
        return instance;
    }

    public void getPayment(PaymentDelegate paymentDelegate, String url, String storeId, String header) {
        WSHandler wsHandler = new WSHandler(new PaymentParser(paymentDelegate));
        WebServiceManager.getInstance().get(url, storeId, header, wsHandler);
    }

    /**
     * The body is an optional "PromoCode" object followed by a "PaymentMethods" array with one
     * object per payment, in list order. With no promo code and payments with ids 5 and 7, where
     * only the second is enabled with amount 12.5, it is {"PaymentMethods" :[{"Id" :5},{"Id"
     * :7,"Amount" : 12.5}]}. An empty list gives an empty array.
     */
    public void putPaymentMethods(PaymentDelegate paymentDelegate, String url, String storeId, String header, PaymentMethods params) {

        StringBuilder builder = new StringBuilder();

        // When a promo code is present, its object ends with a comma, because PaymentMethods
        // always follows.
        if(params.getPromoCode() != null) {
            builder.append("{\"PromoCode\": {")
                    .append(" \"Label\": \"").append(escapeJson(params.getPromoCode().getLabel())).append("\",")
                    .append(" \"Description\": \"").append(escapeJson(params.getPromoCode().getDescription())).append("\",")
                    .append(" \"Value\": \"").append(escapeJson(params.getPromoCode().getValue())).append("\"")
                    .append("},");
        } else {
            builder.append("{");
        }

        builder.append("\"PaymentMethods\" :[");

        // Each entry always has Id. The callback URIs are added when isRequiresCallback is true,
        // CardNumber when isPreferred is true and Amount when isEnabled is true. Id and Amount are
        // written unquoted.
        for(int i = 0; i < params.getPayments().size(); i++) {

            // Only the last entry leaves out the trailing comma, which keeps the array valid;
            // otherwise the two branches write the same members.
            if(i == params.getPayments().size() -1) {
                builder.append("{").append("\"Id\" :").append(params.getPayments().get(i).getPaymentId());
                if(params.getPayments().get(i).isRequiresCallback()){
                    builder.append(",\"SuccessCallbackUri\": \"").append(escapeJson(params.getPayments().get(i).getSuccessCallbackUri())).append("\"");
                    builder.append(",\"CancelCallbackUri\": \"").append(escapeJson(params.getPayments().get(i).getCancelCallbackUri())).append("\"");
                }
                if(params.getPayments().get(i).isPreferred()) {
                    builder.append(",\"CardNumber\" : \"").append(escapeJson(params.getPayments().get(i).getCardNumber())).append("\"");
                }

                if(params.getPayments().get(i).isEnabled()) {
                    builder.append(",\"Amount\" : ").append(params.getPayments().get(i).getAmount());
                }

                builder.append("}");
            } else {
                builder.append("{").append("\"Id\" :").append(params.getPayments().get(i).getPaymentId());
                if(params.getPayments().get(i).isRequiresCallback()){
                    builder.append(",\"SuccessCallbackUri\":\"").append(escapeJson(params.getPayments().get(i).getSuccessCallbackUri())).append("\"");
                    builder.append(",\"CancelCallbackUri\":\"").append(escapeJson(params.getPayments().get(i).getCancelCallbackUri())).append("\"");
                }

                if(params.getPayments().get(i).isPreferred()) {
                    builder.append(",\"CardNumber\" : \"").append(escapeJson(params.getPayments().get(i).getCardNumber())).append("\"");
                }

                if(params.getPayments().get(i).isEnabled()) {
                    builder.append(",\"Amount\" : ").append(params.getPayments().get(i).getAmount());
                }
                builder.append("},");
            }
        }

        builder.append("]}");

        WSHandler wsHandler = new WSHandler(new PutPaymentParser(paymentDelegate));
        WebServiceManager.getInstance().put(url, storeId, null, header, builder.toString(), wsHandler);
    }

    private static String escapeJson(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
