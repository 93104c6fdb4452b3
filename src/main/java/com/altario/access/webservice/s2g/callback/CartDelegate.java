/*
 * Callbacks through which cart requests report back: the loaded cart, its summary, substitutions,
 * added or updated products, and errors, warnings, messages or cancellation. Each pairs a result
 * with an ErrorMessage and an int position. AddUpdateProductResponseParser fills that position
 * with the status code it switches on, and calls onProductAdded or onProductUpdated with the
 * product it has changed in place.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;

public interface CartDelegate extends AuthenticationDelegate {
    void onCartLoaded(ShoppingCart shoppingCart, ErrorMessage errorMessage, int position, Boolean isAuth);

    void onCartError(ErrorMessage errorMessage, int position);

    void onCartWarning(ErrorMessage errorMessage, int position);

    void onCartMessage(String message, ErrorMessage errorMessage, int position);

    /**
     * Callback method for the add product request
     *
     * @param position HTTP status code
     */
    void onProductAdded(Product product, ErrorMessage errorMessage, int position);

    /**
     * Callback method for the update product request
     *
     * @param position HTTP status code
     */
    void onProductUpdated(Product product, ErrorMessage errorMessage, int position);

    void onProductFailed(Product product, ErrorMessage errorMessage, int position);

    void onCartSummary(CartSummary cartSummary, ErrorMessage errorMessage, int position, Boolean hasShipping);

    void onCartCancelled(ErrorMessage errorMessage, int position);

    void onSubstitutions(CartSubstitutions substitutions, ErrorMessage errorMessage, int position);
}
