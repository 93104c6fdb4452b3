package com.altario.s2g.activities;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.AppDriver;
import com.altario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The cart screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    private StubServer server;
    private Shopper ann;

    @Before
    public void setUp() throws Exception {
        AppDriver.coldStart();
        server = StubServer.start(StubServer.PORT);
        ann = new Shopper(server);
        ann.send("POST", "/cart", "{\"ItemKey\":\"10001\",\"Quantity\":2}", 201);
        ann.send("POST", "/cart", "{\"ItemKey\":\"10003\",\"Quantity\":1}", 201);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the nav bar's cart in the shop and waits for the cart to show the setUp's subtotal. */
    static Cart openCart() throws Exception {
        return openCart("$10.27");
    }

    /** Taps the nav bar's cart in the shop and waits for the cart to show the subtotal. */
    static Cart openCart(String subtotalShown) throws Exception {
        S2GFeaturedActivity shop = Shopper.enterShop();
        shop.findViewById(R.id.nav_bar_btn_shopping_cart).performClick();
        Cart cart = Shopper.moveOn(shop, Cart.class);
        final TextView subtotal = (TextView) cart.findViewById(R.id.cart_proceed_checkout_subtotal);
        AppDriver.until(() -> subtotal.getText().toString().contains(subtotalShown));
        return cart;
    }

    /** The cart lists its products under their categories, with the subtotal. */
    @Test
    public void theCartListsItsProductsAndSubtotal() throws Exception {
        Cart cart = openCart();

        String rows = ShopCatalogTest.rows((ListView) cart.findViewById(R.id.cart_list)).toString();
        assertTrue(rows, rows.contains("Item price: $3.49") && rows.contains("Item price: $3.29"));
    }

    /** The substitutions toggle and the comments box are saved to the cart. */
    @Test
    public void substitutionsAndCommentsAreSaved() throws Exception {
        Cart cart = openCart();

        cart.findViewById(R.id.cart_footer_allow_substitutions_btn).performClick();
        AppDriver.until(() -> get("/cart/substitutions").contains("\"AllowsSubstitutions\":false"));
        EditText comments = (EditText) cart.findViewById(R.id.cart_footer_comments_editText);
        comments.performClick();
        comments.setText("Ripe bananas please");
        cart.findViewById(R.id.cart_add_notes_ok_btn).performClick();
        AppDriver.until(() -> get("/cart/comments").contains("Ripe bananas please"));
    }

    /** Empty cart, confirmed, leaves the cart empty. */
    @Test
    public void emptyingTheCartRemovesEverything() throws Exception {
        Cart cart = openCart();

        cart.findViewById(R.id.empty_cart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.until(() -> get("/cart").contains("\"ItemCount\":\"0\""));
    }

    /** Back on the cart from a line's page, Empty cart, confirmed, shows the cart empty. */
    @Test
    public void emptyingTheCartAfterALinesPageShowsItEmpty() throws Exception {
        Cart cart = openCart();
        ListView lines = (ListView) cart.findViewById(R.id.cart_list);
        ShopCatalogTest.tap(lines, "Acme Farms Whole Milk");
        Shopper.moveOn(cart, ProductDetailsFragmentActivity.class).finish();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(cart);

        cart.findViewById(R.id.empty_cart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View empty = cart.findViewById(R.id.receipts_no_content_label);
        AppDriver.until(() -> lines.getVisibility() == View.GONE && empty.getVisibility() == View.VISIBLE);
    }

    /** A line taken out while the next line's new quantity waits to be sent leaves that quantity to the next line. */
    @Test
    public void aLineTakenOutLeavesTheNextLinesWaitingQuantityToIt() throws Exception {
        ListView lines = (ListView) openCart().findViewById(R.id.cart_list);

        ShopCatalogTest.row(lines, "Valley Skim Milk").findViewById(R.id.browse_product_row_plus_button).performClick();
        ShopCatalogTest.row(lines, "Acme Farms Whole Milk").findViewById(R.id.browse_product_row_minus_button).performClick();
        ShopCatalogTest.row(lines, "Acme Farms Whole Milk").findViewById(R.id.browse_product_row_minus_button).performClick();

        AppDriver.until(() -> {
            String cart = get("/cart");
            return !cart.contains("\"10001\"") && cart.contains("\"Quantity\":2");
        });
    }

    private String get(String path) {
        try {
            return ann.send("GET", path, null, 200);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
