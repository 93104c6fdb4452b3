/*
 * Tests the cart-line calls of the cart API singleton against the local ShopServer: adding a
 * product, changing its quantity and notes, deleting the line and emptying the cart, and the 404
 * answers for an unknown product, a line that is gone and a wrong cart link. Each call reports to
 * shop.delegate and is read back with shop.await(). Lines are addressed by the self link that the
 * add answer writes into the Product's options, so an add must come before any update or delete on
 * that line.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.apis.WSManagerCartApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A cart line added, changed, removed and the cart emptied
 * (AddUpdateProductResponseParser, DeleteProductResponseParser, EmptyCartResponseParser).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartItemsParserTest {

    private static final String ITEM = "application/vnd.examplevendor.grocery-item+json";

    @Rule
    public final ShopServer shop = new ShopServer();

    private final WSManagerCartApi api = WSManagerCartApi.getInstance();

    /**
     * The argument array holds the cart link, the product and the quantity in that order; the item
     * media type is sent both as content type and as accept type.
     */
    private ShopServer.Recorder add(Product product, int quantity) throws Exception {
        api.addProduct(shop.delegate, new Object[] {shop.shop + "/cart", product, quantity}, shop.token, ITEM, ITEM);
        return shop.await();
    }

    private static Product product(String itemKey) {
        Product product = new Product();
        product.setItemType("product");
        product.setProductId(itemKey);
        return product;
    }

    @Test
    public void lineIsChangedRemovedAndTheCartEmptied() throws Exception {
        Product milk = product("10001");
        add(milk, 1);
        // The add answer fills the product's options with its line link, and the update and delete
        // calls below use that link in place of the cart link.
        String self = milk.getOptions().get("self");
        // Adding the same product key again gets 205, not the 201 that a new line gets.
        assertEquals(205, add(product("10001"), 1).status);

        milk.setNotes("Lactose free if you have it");
        api.updateProduct(shop.delegate, new Object[] {self, milk, 4}, shop.token, ITEM, ITEM);
        ShopServer.Recorder updated = shop.await();
        assertEquals("onProductUpdated", updated.method);
        assertEquals(200, updated.status);
        // The update writes its answer into the same Product it was given, so the line total and
        // the notes are read from milk itself.
        assertSame(milk, updated.payload);
        // 4 x $3.49
        assertEquals("$13.96", milk.getLineTotal());
        assertEquals("Lactose free if you have it", milk.getNotes());

        // Delete takes only the line link and the product, with no quantity.
        api.deleteProduct(shop.delegate, new Object[] {self, milk}, shop.token);
        ShopServer.Recorder deleted = shop.await();
        assertEquals("onProductFailed", deleted.method);
        assertEquals(204, deleted.status);
        assertNull(deleted.error);

        // A new line is added first so that emptying works on a cart that holds something.
        add(product("20002"), 1);
        api.emptyCart(shop.delegate, shop.shop + "/cart", shop.token);
        ShopServer.Recorder emptied = shop.await();
        assertEquals("onCartError", emptied.method);
        assertEquals(204, emptied.status);
        assertNull(emptied.error);
    }

    @Test
    public void unknownProductAndRemovedLineAreRefused() throws Exception {
        ShopServer.Recorder unknown = add(product("99999"), 1);
        assertEquals("onProductAdded", unknown.method);
        assertEquals(404, unknown.status);
        assertEquals("No such product: 99999", unknown.error.getMessage());

        Product milk = product("10001");
        // L1 is a line link this test never created, so both the update and the delete on it give
        // 404 with the same message.
        api.updateProduct(shop.delegate, new Object[] {shop.shop + "/cart/items/L1", milk, 2}, shop.token, ITEM, ITEM);
        ShopServer.Recorder gone = shop.await();
        assertEquals("onProductUpdated", gone.method);
        assertEquals(404, gone.status);
        assertEquals("This item is no longer in your cart", gone.error.getMessage());
        api.deleteProduct(shop.delegate, new Object[] {shop.shop + "/cart/items/L1", milk}, shop.token);
        ShopServer.Recorder notThere = shop.await();
        assertEquals("onProductFailed", notThere.method);
        assertEquals(404, notThere.status);
        assertEquals("This item is no longer in your cart", notThere.error.getMessage());

        // "/carts" is not the cart link, so emptying it gets 404.
        api.emptyCart(shop.delegate, shop.shop + "/carts", shop.token);
        ShopServer.Recorder noCart = shop.await();
        assertEquals("onCartError", noCart.method);
        assertEquals(404, noCart.status);
    }
}
