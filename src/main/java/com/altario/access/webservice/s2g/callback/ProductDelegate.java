/*
 * Callbacks for product requests: a single product or its error, a list of product codes, and a
 * search page. The search page carries products, facets, sort links, the link to the next page and
 * the total count, and each callback has an int position.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;

import java.util.List;

public interface ProductDelegate extends AuthenticationDelegate {
    void onProduct(Product product, int position);

    void onProductError(Product product, ErrorMessage errorMessage, int position);

    void onProductCodes(List<String> productCodeList, ErrorMessage errorMessage, int position);

    void onProductSearch(List<Product> searchResult, List<Facet> facets, List<SortLink> sortLinks, String nextPageLink, int totalCount, ErrorMessage errorMessage, int position);
}
