package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.FeaturedProduct;

import java.util.ArrayList;

/**
 * Callback of the ad landing products request: the products (null on failure), the response
 * code, and whether the request failed for want of a connection.
 */
public interface AdsDelegate
{
    public void onProductsReceived(ArrayList<FeaturedProduct> products, int responseCode, boolean noConnection);
}
