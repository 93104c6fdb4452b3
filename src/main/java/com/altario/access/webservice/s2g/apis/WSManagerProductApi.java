/*
 * Runs product lookups for a list, details, nutrition and suggestions. Each is a GET through
 * WebServiceManager, with a product parser bound to the ProductDelegate and wrapped in a
 * WSHandler. Several methods take their URL and extra values by position from an Object array.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.ProductDelegate;
import com.altario.access.webservice.s2g.handlers.ProductDetailsParser;
import com.altario.access.webservice.s2g.handlers.ProductNutritionalParser;
import com.altario.access.webservice.s2g.handlers.ProductSuggestionsParser;
import com.altario.access.webservice.s2g.handlers.ProductsParser;

public class WSManagerProductApi {

    private static WSManagerProductApi instance = null;

    public static WSManagerProductApi getInstance() {

        if (instance == null) {
            instance = new WSManagerProductApi();
        }
        return instance;
    }

    public void getProducts(ProductDelegate productDelegate, String path, String storeId, String authorization) {
        WSHandler wsHandler = new WSHandler(new ProductsParser(productDelegate));

        WebServiceManager.getInstance().get(path, storeId, authorization, wsHandler);
    }

    /**
     * The URL is params[0] with all whitespace removed, so " items/ 12 " becomes "items/12".
     * authorization is passed second and params[1].toString() third, so params needs two elements.
     */
    public void getProductDetails(ProductDelegate productDelegate, Object[] params, String authorization) {
        WSHandler wsHandler = new WSHandler(new ProductDetailsParser(productDelegate));

        WebServiceManager.getInstance().get(params[0].toString().replaceAll("\\s", ""), authorization, params[1].toString(), wsHandler);
    }

    /**
     * params[0] must be a String and params[1] a Product, because both are cast; the Product is
     * given to the parser along with the delegate.
     */
    public void getProductNutritional(ProductDelegate productDelegate, Object[] params, String storeId, String authorization) {
        WSHandler wsHandler = new WSHandler(new ProductNutritionalParser(productDelegate, (Product) params[1]));

        WebServiceManager.getInstance().get((String) params[0], storeId, authorization, wsHandler);
    }

    public void getProductSuggestions(ProductDelegate productDelegate, Object[] params, String storeId, String authorization) {
        WSHandler wsHandler = new WSHandler(new ProductSuggestionsParser(productDelegate));

        // The URL is params[0].toString(); no other element is read.
        WebServiceManager.getInstance().get(params[0].toString(), storeId, authorization, wsHandler);
    }

}
