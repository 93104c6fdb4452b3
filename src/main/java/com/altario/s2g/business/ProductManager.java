/*
 * Loads product pages, product details, nutrition and search suggestions, and holds the results
 * together with the user's sort and facet choices. Each load method keeps the args it needs in
 * fields and records itself with ServicesApiEntryManager.enqueueCall so it can be replayed after a
 * 401. It then passes this object to WSManagerProductApi as the callback. Callbacks read those
 * fields when the reply arrives: fromGroceryList picks which list gets the products, and forCart
 * picks the broadcast actions. Product pages are merged with the cart's items before they are
 * stored, and the sort and facet state is snapshotted on success so that a failed request can roll
 * back to it.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.s2g.apis.WSManagerProductApi;
import com.altario.access.webservice.s2g.callback.ProductDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProductManager  implements ProductDelegate {

    /**
     * Created on the first getInstance call; the loaders record the getInstance object as the
     * retry target.
     */
    private static ProductManager instance;

    private ProductManager(){}

    public static ProductManager getInstance(){
        if (instance == null)
            instance = new ProductManager();
        return instance;
    }

    /**
     * Products for the shop view. The list is created on the first successful load and reused
     * afterwards, so later pages are appended to it.
     */
    private List<Product> shopProducts;
    /**
     * Same role as shopProducts, for loads made with fromGroceryList true.
     */
    private List<Product> listProducts;
    private List<Facet> facets;
    private List<SortLink> sortLinks;
    private Product selectedProduct;
    private Product detailProduct;
    /**
     * currentSort and facetOptions hold the user's live choice; previousSort and savedFacetOptions
     * hold the last choice that loaded successfully, used to roll back on failure.
     */
    private SortLink currentSort;
    private int pageNumber;
    private HashMap<String, FacetOption> facetOptions;
    private HashMap<String, FacetOption> savedFacetOptions;
    private HashMap<String, HashMap<String,String>> productAttributes;
    private Context context = DataUtils.getAppContext();
    /**
     * Set by loadProducts before the request and read only in onProductSearch, so a later load
     * overwrites the flag that an earlier reply will see; forCart works the same way for details.
     */
    private boolean fromGroceryList;
    private boolean forCart;
    /**
     * When true, the next successful merged load clears the target list instead of appending to
     * it; it is reset after that use and on non-401 failures.
     */
    private boolean replaceProducts = false;
    private String searchQuery;
    private SortLink previousSort;
    /**
     * Starts null; onProductCodes clears and refills it in place, so setSuggestions must first
     * install a mutable list.
     */
    private List<String> suggestions = null;
    /**
     * Count of suggestion requests sent but not yet answered; every onProductCodes reply
     * decrements it, whatever its code.
     */
    private int pendingRequests = 0;

    {
        // Created here so these maps are never null; getFacetOptions and getProductAttributes hand
        // out these same objects for callers to edit.
        facetOptions = new HashMap<>();
        savedFacetOptions = new HashMap<>();
        productAttributes = new HashMap<>();
    }

    /**
     * args[0] is the product URL and args[1] a Boolean choosing the grocery-list target. The whole
     * array is queued, so a retry calls this method again with the same args.
     */
    public void loadProducts(Object [] args) {
        fromGroceryList = (Boolean) args[1];
        String productUrl = (String) args[0];

        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), ProductManager.getInstance(), DataUtils.getMethodNameAt(2), args));
        WSManagerProductApi.getInstance().getProducts(this, productUrl, DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.grocery-list+json");
    }

    @Override
    public void onProductSearch(List<Product> products, List<Facet> facets, List<SortLink> sortLinks, String page, int totalCount, ErrorMessage error, int code) {
        if (code == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            setFacets(facets);
            // Sort options are ordered by label, ignoring case; for example, labels price, Name,
            // brand become brand, Name, price.
            Collections.sort(sortLinks, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareLinks((SortLink)lhs, (SortLink)rhs);
                }
                public int compareLinks(SortLink lhs, SortLink rhs) {
                    return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
                }
            });
            setSortLinks(sortLinks);

            /*Updating ProductList with CartList*/
            if(!fromGroceryList) {
                if (shopProducts == null)
                    shopProducts = new ArrayList<>();

                // Products are merged with the cart only when the cart has a category map, since
                // mergeWithCart walks that map.
                if (CartManager.getInstance().getCart().getProductsByCategory() == null)
                    shopProducts.addAll(products);
                else {
                    if (!replaceProducts)
                        shopProducts.addAll(mergeWithCart(products));
                    else {
                        shopProducts.clear();
                        shopProducts.addAll(mergeWithCart(products));
                        replaceProducts = false;
                    }
                }

            } else {
                if (listProducts == null)
                    listProducts = new ArrayList<>();

                if (CartManager.getInstance().getCart().getProductsByCategory() == null)
                    listProducts.addAll(products);
                else {
                    if (!replaceProducts)
                        listProducts.addAll(mergeWithCart(products));
                    else {
                        listProducts.clear();
                        listProducts.addAll(mergeWithCart(products));
                        replaceProducts = false;
                    }
                }
            }

            // The selected category gets the total count and the page just loaded, parsed from the
            // page string, on its shop side or list side.
            if(CategoryManager.getInstance().getSelectedCategory() != null) {
                CategoryManager.getInstance().getSelectedCategory().setTotalCount(totalCount);
                if(!fromGroceryList)
                    CategoryManager.getInstance().getSelectedCategory().setShopPage(Integer.parseInt(page));
                else
                    CategoryManager.getInstance().getSelectedCategory().setListPage(Integer.parseInt(page));
            }

            // Success makes the current sort and facets the new rollback point.
            previousSort = currentSort;
            savedFacetOptions.clear();
            savedFacetOptions.putAll(facetOptions);
            context.sendBroadcast(new Intent(BusinessConstants.PRODUCTS_LOADED));
        } else {
            Intent intent = new Intent(BusinessConstants.PRODUCTS_FAILED);
            intent.putExtra("Error code", code);
            intent.putExtra("Error Message", error);
            if (code != 401) {
                replaceProducts = false;
                ServicesApiEntryManager.getInstance().dequeueCall();
                // A 204 keeps the user's new sort and facets. Any other non-401 failure restores
                // the last set that loaded; for example, if sort B fails with 500, the sort goes
                // back to A.
                if (code == 204) {
                    context.sendBroadcast(intent);
                }else {
                    currentSort = previousSort;
                    facetOptions.clear();
                    facetOptions.putAll(savedFacetOptions);
                    context.sendBroadcast(intent);
                }
            } else {
                // On 401 no state is reset, so replaceProducts and the new choices still apply
                // when the call is replayed.
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
            }
        }
    }

    /**
     * args[2] is a Boolean choosing the cart or product broadcast actions; the whole array goes to
     * getProductDetails.
     */
    public void loadCategoryProducts(Object [] args) {
        forCart = (Boolean) args[2];
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), ProductManager.getInstance(), DataUtils.getMethodNameAt(2), args));
        WSManagerProductApi.getInstance().getProductDetails(this, args, DataUtils.getAuthToken("authorization.token"));
    }

    @Override
    public void onProductError(Product product, ErrorMessage errorMessage, int code) {
        if (code == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            // If the cart's sorted items hold a product with the same id, that cart object becomes
            // the selected product instead of the fetched one.
            for(Product p: CartManager.getInstance().getSortedItems()) {
                if(p.getProductId().equals(product.getProductId())) {
                    product = p;
                    break;
                }
            }
            setSelectedProduct(product);
            if (forCart)
                context.sendBroadcast(new Intent(BusinessConstants.CART_PRODUCT_DETAILS_LOADED));
            else
                context.sendBroadcast(new Intent(BusinessConstants.PRODUCT_DETAILS_LOADED));
        } else {
            // Failure actions also follow forCart.
            Intent intent = null;
            if (forCart) {
                intent = new Intent(BusinessConstants.CART_PRODUCT_DETAILS_FAILED);
            } else {
                intent = new Intent(BusinessConstants.PRODUCT_DETAILS_FAILED);
            }
            intent.putExtra("Error code", code);
            intent.putExtra("Error Message", errorMessage);
            if(code != 401) {
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
            }else {
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
            }
        }
    }

    public void fetchProductNutrition(Object [] args) {
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), ProductManager.getInstance(), DataUtils.getMethodNameAt(2), args));
        WSManagerProductApi.getInstance().getProductNutritional(this, args, DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.product-nutrition+html");
    }

    @Override
    public void onProduct(Product product, int code) {
        if (code == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            Intent intent = new Intent(BusinessConstants.PRODUCT_NUTRITION_LOADED);
            intent.putExtra("ExtraProductNutritional", product);
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(BusinessConstants.PRODUCT_NUTRITION_FAILED);
            intent.putExtra("Error code", code);
            if (code != 401) {
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
            }else {
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
            }
        }
    }

    public void fetchSuggestions(Object [] args) {
        // Incremented before queueing. A 401 reply decrements the count, and the replay passes
        // through this method and counts once more, so the count still matches the requests
        // waiting for an answer.
        pendingRequests++;
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), ProductManager.getInstance(), DataUtils.getMethodNameAt(2), args));
        WSManagerProductApi.getInstance().getProductSuggestions(this, args,  DataUtils.getAuthToken("authorization.token"), "application/json");
    }

    @Override
    public void onProductCodes(List<String> stringList, ErrorMessage error, int code) {
        pendingRequests--;
        if (code == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            // The list is refilled in place, so anyone holding the getSuggestions list sees the
            // new entries.
            getSuggestions().clear();
            getSuggestions().addAll(stringList);
            context.sendBroadcast(new Intent(BusinessConstants.PRODUCT_SUGGESTIONS_UPDATED));
        } else if (code != 401){
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(new Intent(BusinessConstants.PRODUCT_SUGGESTIONS_UPDATED));
        } else {
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
        }
    }

    /**
     * Replaces each product that the cart also holds with the cart's own object, working in place,
     * and sets requested quantity 0 on products not found in the cart. Returns the same list, or a
     * new empty one for null. Needs a non-null cart category map.
     */
    public List<Product> mergeWithCart(List<Product> productList) {

        if(productList != null) {
            for(int i = 0; i < productList.size(); i ++) {
                boolean productIsInCart = false;
                Product product = productList.get(i);
                boolean sameIdInCart = false;

                for(List<Product> changedProducts : CartManager.getInstance().getCart().getProductsByCategory().values()) {
                    for(Product cartProduct : changedProducts) {
                        // A cart product with the same productId wins. Without one, the last cart
                        // product that matchesAnyId (another size of the family) does.
                        boolean sameId = product.equals(cartProduct);
                        // equals compares the original product kept in product, while matchesAnyId
                        // is asked of the current entry, which after an earlier match is already a
                        // cart product. Example: the cart holds family member F, then same-id item
                        // S. F replaces the entry first, then S replaces F, and later family
                        // members are skipped.
                        if(sameId || (!sameIdInCart && productList.get(i).matchesAnyId(cartProduct))) {
                            productList.set(i, cartProduct);
                            productIsInCart = true;
                            sameIdInCart |= sameId;
                        }
                    }
                }

                if(!productIsInCart)
                    productList.get(i).setRequestedQuantity(0);
            }
        } else
            productList = new ArrayList<>();

        return productList;
    }

    /**
     * Clears only the live choice; the rollback snapshot in previousSort and savedFacetOptions is
     * kept.
     */
    public void resetFacetSelection() {
        currentSort = null;
        facetOptions.clear();
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public void setFacets(List<Facet> facets) {
        this.facets = facets;
    }

    public List<SortLink> getSortLinks() {
        return sortLinks;
    }

    public void setSortLinks(List<SortLink> sortLinks) {
        this.sortLinks = sortLinks;
    }

    public List<Product> getProducts() {
        return shopProducts;
    }

    /**
     * Empties the list but keeps the object, so references taken from getProducts stay valid.
     */
    public void clearProducts() {
        if(shopProducts != null && !shopProducts.isEmpty())
            shopProducts.clear();
    }
    public void clearListProducts() {
        if(listProducts != null && !listProducts.isEmpty())
            listProducts.clear();
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public HashMap<String, FacetOption> getFacetOptions() {
        return facetOptions;
    }

    public SortLink getCurrentSort() {
        return currentSort;
    }

    public void setCurrentSort(SortLink currentSort) {
        this.currentSort = currentSort;
    }

    public void setReplaceProducts(boolean replaceProducts) {
        this.replaceProducts = replaceProducts;
    }

    public Product getDetailProduct() {
        return detailProduct;
    }

    public void setDetailProduct(Product detailProduct) {
        this.detailProduct = detailProduct;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public HashMap<String, HashMap<String, String>> getProductAttributes() {
        return productAttributes;
    }

    public List<Product> getListProducts() {
        return listProducts;
    }

    public void resetAll() {
        clearListProducts();
        clearProducts();
        resetFacetSelection();
    }

    @Override
    public void onServiceError(ErrorMessage error, int code) {
        ServicesApiEntryManager.getInstance().onServiceError(error, code);
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * Zero means every fetchSuggestions call has had its reply.
     */
    public int getPendingRequests() {
        return pendingRequests;
    }
}
