/*
 * Callbacks for order requests: an order id, a loaded order or a placed order, each with an
 * ErrorMessage and an int position.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;

public interface OrderDelegate extends AuthenticationDelegate {
    void onOrderId(String orderId, ErrorMessage errorMessage, int position);

    void onOrder(Order order, ErrorMessage errorMessage, int position);

    void onOrderPlaced(Order order, ErrorMessage errorMessage, int position);
}
