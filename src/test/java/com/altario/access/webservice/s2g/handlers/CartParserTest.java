/*
 * Tests the whole-cart calls of the cart API singleton against the local ShopServer. Lines are
 * added through addProduct, then the cart is read grouped by category with its links and subtotal,
 * and the summary with its total and item count. The substitution policy and the comments are
 * saved and read back. Wrong links, an expired token and comments that are too long are refused.
 * Each request reports to shop.delegate and is read with shop.await(), so every assertion reads
 * the answer to the request just before it.
 */
package com.altario.access.webservice.s2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.access.webservice.s2g.apis.WSManagerCartApi;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cart, its summary, substitution policy and comments as the shop keeps
 * them, read by CartParser, CartSummaryParser, CartSubstitutionsParser, CartCommentsParser and
 * written through PutCartSubstitutionsParser and PutCartCommentsParser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartParserTest {

    private static final String ITEM = "application/vnd.examplevendor.grocery-item+json";

    @Rule
    public final ShopServer shop = new ShopServer();

    /**
     * Builds a bare Product holding only its type and key, adds it to the cart and returns the
     * recorded answer; each test's cart holds only what it adds here.
     */
    private ShopServer.Recorder add(String itemKey, int quantity) throws Exception {
        Product product = new Product();
        product.setItemType("product");
        product.setProductId(itemKey);
        WSManagerCartApi.getInstance().addProduct(shop.delegate, new Object[] {shop.shop + "/cart", product, quantity}, shop.token, ITEM, ITEM);
        return shop.await();
    }

    @Test
    public void addedItemsAreInTheCartByCategoryWithTheirTotals() throws Exception {
        // Two product keys make two lines, each with 201; the quantities 2 and 1 give the item
        // count of 3 checked in the summary below.
        assertEquals(201, add("10001", 2).status);
        assertEquals(201, add("20002", 1).status);

        // The false last argument contrasts with the true passed to fetchCartSummary, which comes
        // back in the Recorder's extra values.
        WSManagerCartApi.getInstance().fetchCart(shop.delegate, shop.shop + "/cart", shop.token,
                "application/vnd.examplevendor.grocery-list+json", false);
        ShopServer.Recorder r = shop.await();
        assertEquals("onCartLoaded", r.method);
        assertEquals(200, r.status);
        ShoppingCart cart = r.payload();
        // Lines are grouped by category name, and the Milk group holds only the line for 10001,
        // not the one for 20002.
        List<Product> milk = cart.getProductsByCategory().get("Milk");
        assertEquals(1, milk.size());
        assertEquals("10001", milk.get(0).getProductId());
        assertEquals(2, milk.get(0).getRequestedQuantity());
        assertEquals("Milk", milk.get(0).getCategoryName());
        // Each line's self link sits under the cart's items path, the same kind of link the update
        // and delete calls take.
        assertTrue(milk.get(0).getOptions().get("self").startsWith(shop.shop + "/cart/items/"));
        // Both variants listed for product 10001 are kept on the line.
        assertEquals(2, milk.get(0).getVariants().size());
        assertEquals(shop.shop + "/cart", cart.getSelfLink());
        assertEquals(shop.shop + "/cart/comments", cart.getCustomAttributes().get("comments"));
        // 2 x $3.49 + $3.99
        assertEquals("$10.97", cart.getSummary().getSubtotal());

        WSManagerCartApi.getInstance().fetchCartSummary(shop.delegate, shop.shop + "/cart", shop.token,
                "application/vnd.examplevendor.grocery-list-summary+json", true);
        ShopServer.Recorder summary = shop.await();
        assertEquals("onCartSummary", summary.method);
        CartSummary s = summary.payload();
        assertEquals("$10.97", s.getTotal());
        assertEquals("3", s.getItemCount());
        // The true given to fetchCartSummary comes back as the first extra value of the callback.
        assertEquals(Boolean.TRUE, summary.extra[0]);
    }

    @Test
    public void cartRequestsOnAWrongLinkOrAnExpiredSessionFail() throws Exception {
        // "/carts" is not a cart link, so the cart request gets 404, no cart and an error starting
        // "No such resource".
        WSManagerCartApi.getInstance().fetchCart(shop.delegate, shop.shop + "/carts", shop.token,
                "application/vnd.examplevendor.grocery-list+json", false);
        ShopServer.Recorder r = shop.await();
        assertEquals("onCartLoaded", r.method);
        assertEquals(404, r.status);
        assertNull(r.payload);
        assertTrue(r.error.getMessage().startsWith("No such resource"));

        // The "tok-expired" token is refused with 401 and no summary.
        WSManagerCartApi.getInstance().fetchCartSummary(shop.delegate, shop.shop + "/cart", "tok-expired",
                "application/vnd.examplevendor.grocery-list-summary+json", true);
        ShopServer.Recorder summary = shop.await();
        assertEquals("onCartSummary", summary.method);
        assertEquals(401, summary.status);
        assertNull(summary.payload);

        // These links sit at the shop root, not under /cart, so reading substitutions, saving them
        // and reading comments each give 404.
        WSManagerCartApi.getInstance().fetchCartSubstitutions(shop.delegate, shop.shop + "/substitutions", shop.token,
                "application/vnd.examplevendor.checkout+json");
        ShopServer.Recorder substitutions = shop.await();
        assertEquals("onSubstitutions", substitutions.method);
        assertEquals(404, substitutions.status);
        // Saving substitutions reports through onCartWarning, both here and when it succeeds in
        // the next test.
        WSManagerCartApi.getInstance().putCartSubstitutions(shop.delegate, shop.shop + "/substitutions", new CartSubstitutions(), shop.token,
                "application/vnd.examplevendor.substitutions+json");
        ShopServer.Recorder notSaved = shop.await();
        assertEquals("onCartWarning", notSaved.method);
        assertEquals(404, notSaved.status);
        assertTrue(notSaved.error.getMessage().startsWith("No such resource"));
        WSManagerCartApi.getInstance().fetchCartComments(shop.delegate, shop.shop + "/comments", shop.token,
                "application/vnd.examplevendor.comments+json");
        ShopServer.Recorder comments = shop.await();
        assertEquals("onCartMessage", comments.method);
        assertEquals(404, comments.status);
    }

    @Test
    public void substitutionPolicyAndCommentsAreSavedAndReadBack() throws Exception {
        String substitutions = shop.shop + "/cart/substitutions", comments = shop.shop + "/cart/comments";
        CartSubstitutions off = new CartSubstitutions();
        // Turning substitutions off and reading them back checks that the saved flag comes back;
        // the test never sets a note, so the non-empty note below comes from the answer.
        off.setEnabled(false);
        WSManagerCartApi.getInstance().putCartSubstitutions(shop.delegate, substitutions, off, shop.token,
                "application/vnd.examplevendor.substitutions+json");
        ShopServer.Recorder saved = shop.await();
        assertEquals("onCartWarning", saved.method);
        assertEquals(204, saved.status);

        WSManagerCartApi.getInstance().fetchCartSubstitutions(shop.delegate, substitutions, shop.token,
                "application/vnd.examplevendor.checkout+json");
        ShopServer.Recorder read = shop.await();
        assertEquals("onSubstitutions", read.method);
        CartSubstitutions policy = read.payload();
        assertFalse(policy.isEnabled());
        assertTrue(policy.getNote().length() > 0);

        // The comment text is passed as the first element of an Object array, and its quotes must
        // come back unchanged when read.
        WSManagerCartApi.getInstance().putCartComments(shop.delegate, comments, new Object[] {"Ring \"twice\""}, shop.token,
                "application/vnd.examplevendor.comments+json");
        assertEquals(204, shop.await().status);
        WSManagerCartApi.getInstance().fetchCartComments(shop.delegate, comments, shop.token, "application/vnd.examplevendor.comments+json");
        ShopServer.Recorder text = shop.await();
        assertEquals("onCartMessage", text.method);
        assertEquals("Ring \"twice\"", text.payload);

        StringBuilder tooLong = new StringBuilder();
        // 26 blocks of ten digits make 260 characters, 10 more than the 250 the server allows.
        for (int i = 0; i < 26; i++) tooLong.append("0123456789");
        WSManagerCartApi.getInstance().putCartComments(shop.delegate, comments, new Object[] {tooLong.toString()}, shop.token,
                "application/vnd.examplevendor.comments+json");
        ShopServer.Recorder refused = shop.await();
        // A refused comment reports through onCartCancelled, not the onCartMessage that a read
        // uses.
        assertEquals("onCartCancelled", refused.method);
        assertEquals(400, refused.status);
        assertEquals("Comments may hold at most 250 characters", refused.error.getMessage());
    }
}
