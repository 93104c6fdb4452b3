/*
 * Drives WSManagerCategoryApi and WSManagerProductApi against the ShopServer rule's StubServer and
 * checks what each request's parser hands to the shared Recorder. Each test makes one request at a
 * time, and shop.await() returns a snapshot of the single callback that request ended in. Results
 * are chained: a category's URI feeds the product search, and a found product's nutrition link
 * feeds the nutrition request. Failure cases check the HTTP status, a null payload and the
 * server's own error message.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.s2g.apis.WSManagerCategoryApi;
import com.altario.access.webservice.s2g.apis.WSManagerProductApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Browsing categories down to a product page, searching with suggestions,
 * and a product found by its barcode with its nutrition facts (CategoriesParser, ProductsParser,
 * ProductSuggestionsParser, ProductDetailsParser, ProductNutritionalParser).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductsParserTest {

    /**
     * Accept type sent with every product search in these tests; the suggestion and details
     * requests pass their own types.
     */
    private static final String PRODUCTS = "application/vnd.altario.grocery-list+json";

    /**
     * A fresh ShopServer per test gives a new server, session token and Recorder, and the server
     * is stopped after the test.
     */
    @Rule
    public final ShopServer shop = new ShopServer();

    @Test
    public void categoriesLeadDownToAPageOfProducts() throws Exception {
        // shop.shop is the shop's base URL for store 1101; adding /categories asks for the top
        // level, whose first entry is expected to lead to subcategories.
        WSManagerCategoryApi.getInstance().fetchCategories(shop.delegate, shop.shop + "/categories", shop.token,
                "application/vnd.samplestore.category+json");
        ArrayList<Category> top = shop.await().payload();
        assertEquals("Dairy & Eggs", top.get(0).getName());
        assertEquals("Subcategories", top.get(0).getRel());
        assertEquals(4, top.get(0).getPosition());

        // Following the first category's own URI goes one level down; the first entry there has
        // rel Products, so its URI is a product query rather than more categories.
        WSManagerCategoryApi.getInstance().fetchCategories(shop.delegate, top.get(0).getUri(), shop.token,
                "application/vnd.samplestore.category+json");
        ShopServer.Recorder level = shop.await();
        assertEquals("onCategories", level.method);
        Category milk = ((ArrayList<Category>) level.payload()).get(0);
        assertEquals("Products", milk.getRel());

        // The category URI already carries a query string, so the sort and page size are added
        // with &; take=2 limits the page to two products, cheapest first.
        WSManagerProductApi.getInstance().getProducts(shop.delegate, milk.getUri() + "&sort=price_asc&take=2", shop.token, PRODUCTS);
        ShopServer.Recorder page = shop.await();
        assertEquals("onProductSearch", page.method);
        assertEquals(200, page.status);
        List<Product> products = page.payload();
        assertEquals(2, products.size());
        // Whole Milk's two sizes are one product, listed as its 1 gal
        assertEquals("Skim Milk", products.get(0).getName());
        // The second product's sale price sits below its regular price: $3.49 against $3.99.
        assertEquals("$3.49", products.get(1).getCurrentPrice());
        assertEquals("$3.99", products.get(1).getRegularPrice());
        assertEquals("1 gal", products.get(1).getSize());
        assertEquals("Fresh whole milk.", products.get(1).getDescription());
        // Image URLs arrive in the attributes map, keyed by size name.
        assertTrue(products.get(0).getAttributes().get("large").endsWith("_large.png"));
        // Recorder.extra holds the facets, sort links and page string from onProductSearch, in
        // that order; the total count is not recorded.
        List<Facet> facets = (List<Facet>) page.extra[0];
        assertEquals("Brand", facets.get(0).getName());
        // Facet option values stay URL-encoded as the server sent them, ready to append to a
        // query.
        assertEquals("brand%3AAcme+Farms", facets.get(0).getOptions().get(1).getValue());
        assertEquals("price_asc", ((List<SortLink>) page.extra[1]).get(1).getUrl());
        assertEquals("1", page.extra[2]);

        // A category with no children answers 404; the parser still reports through onCategories,
        // with the server's message in the error.
        WSManagerCategoryApi.getInstance().fetchCategories(shop.delegate, shop.shop + "/categories/bakery", shop.token,
                "application/vnd.samplestore.category+json");
        ShopServer.Recorder leaf = shop.await();
        assertEquals("onCategories", leaf.method);
        assertEquals(404, leaf.status);
        assertEquals("No such category", leaf.error.getMessage());
    }

    @Test
    public void searchSuggestsNamesAndTellsNoResultsFromABadRequest() throws Exception {
        // The suggestion URL goes in as the first element of an Object array, and the Accept type
        // is a separate argument.
        WSManagerProductApi.getInstance().getProductSuggestions(shop.delegate, new Object[] {shop.shop + "/products/suggest?q=milk&take=10"},
                shop.token, "application/json");
        ShopServer.Recorder suggestions = shop.await();
        assertEquals("onProductCodes", suggestions.method);
        assertEquals(2, ((List<String>) suggestions.payload()).size());
        WSManagerProductApi.getInstance().getProductSuggestions(shop.delegate, new Object[] {shop.shop + "/products/suggest?take=10"},
                shop.token, "application/json");
        // Leaving out q makes the suggest request fail with 400.
        assertEquals(400, shop.await().status);

        // A search that matches nothing is not an error: it gives 204, an empty list rather than
        // null, and page string 0.
        WSManagerProductApi.getInstance().getProducts(shop.delegate, shop.shop + "/products?q=caviar&take=10", shop.token, PRODUCTS);
        ShopServer.Recorder none = shop.await();
        assertEquals(204, none.status);
        assertTrue(((List<Product>) none.payload()).isEmpty());
        assertEquals("0", none.extra[2]);

        // With neither q nor a category the search is refused with 400, no list at all, and the
        // server's message in the error.
        WSManagerProductApi.getInstance().getProducts(shop.delegate, shop.shop + "/products?take=10", shop.token, PRODUCTS);
        ShopServer.Recorder bad = shop.await();
        assertEquals(400, bad.status);
        assertNull(bad.payload);
        assertEquals("A search term or a category is required", bad.error.getMessage());
    }

    @Test
    public void scannedBarcodeGivesTheProductAndItsNutrition() throws Exception {
        String accept = "application/vnd.shopco.product+json";
        // The details request takes the Accept type inside the Object array, next to the barcode
        // URL, not as a separate argument.
        WSManagerProductApi.getInstance().getProductDetails(shop.delegate, new Object[] {shop.shop + "/products/sku/041000000011", accept}, shop.token);
        ShopServer.Recorder found = shop.await();
        // A found product arrives through onProductError, with status 200 and the product as the
        // payload.
        assertEquals("onProductError", found.method);
        assertEquals(200, found.status);
        Product milk = found.payload();
        assertEquals("041000000011", milk.getSku());
        assertEquals("10001", milk.getProductId());

        // The nutrition link comes from the product's options map, and the product itself goes
        // along in the array; the assertion below reads the HTML from that same object, not from
        // the callback payload.
        WSManagerProductApi.getInstance().getProductNutritional(shop.delegate, new Object[] {milk.getOptions().get("nutrition"), milk},
                shop.token, "application/vnd.altario.product-nutrition+html");
        ShopServer.Recorder nutrition = shop.await();
        assertEquals("onProduct", nutrition.method);
        assertEquals(200, nutrition.status);
        assertTrue(milk.getNutritionHtml().contains("<td>Calories</td>"));
        // Product 10101 has no nutrition page, so the result is 404 through onProduct with no
        // product.
        WSManagerProductApi.getInstance().getProductNutritional(shop.delegate, new Object[] {shop.shop + "/products/10101/nutrition", milk},
                shop.token, "application/vnd.altario.product-nutrition+html");
        ShopServer.Recorder none = shop.await();
        assertEquals("onProduct", none.method);
        assertEquals(404, none.status);
        assertNull(none.payload);

        // An unknown barcode gives 404, no product, and a message that names the barcode.
        WSManagerProductApi.getInstance().getProductDetails(shop.delegate, new Object[] {shop.shop + "/products/sku/999", accept}, shop.token);
        ShopServer.Recorder unknown = shop.await();
        assertEquals(404, unknown.status);
        assertNull(unknown.payload);
        assertEquals("No product matches the barcode 999", unknown.error.getMessage());
    }
}
