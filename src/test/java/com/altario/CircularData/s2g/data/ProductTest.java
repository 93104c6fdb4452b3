/*
 * Checks that a Product keeps the fields the cart uses through Java serialization, and that
 * matchesAnyId compares another product's key against both a product's own key and its size keys.
 * The product helper builds a minimal product with an item key, a type and an empty variants map,
 * so both tests start from the same shape.
 */
package com.altario.CircularData.s2g.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.Test;

/**
 * Products travel between the managers and the screens inside intents, and cart rows are matched to
 * listing rows by item key or by one of their sizes' keys.
 */
public class ProductTest {

    private static Product product(String itemKey) {
        Product p = new Product();
        p.setProductId(itemKey);
        p.setItemType("product");
        // The second test adds sizes through getVariants and then expects them to match, so it
        // relies on getVariants handing back this same map.
        p.setVariants(new HashMap<String, String>());
        return p;
    }

    @Test
    public void productSentInAnIntentKeepsWhatTheCartNeeds() throws Exception {
        Product p = product("10001");
        p.setRequestedQuantity(3);
        p.setCategoryName("Milk");
        HashMap<String, String> links = new HashMap<String, String>();
        links.put("self", "http://127.0.0.1/cart/items/L1");
        p.setOptions(links);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(p);
        Product copy = (Product) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("10001", copy.getProductId());
        assertEquals("product", copy.getItemType());
        assertEquals(3, copy.getRequestedQuantity());
        assertEquals("Milk", copy.getCategoryName());
        assertEquals("http://127.0.0.1/cart/items/L1", copy.getOptions().get("self"));
        // No thumbnail was ever set, so the copy reads back null.
        assertNull(copy.getThumbnail());
    }

    @Test
    public void productWithSizesMatchesACartRowOfAnyOfItsSizes() {
        Product gallon = product("10001");
        gallon.getVariants().put("1 gal", "10001");
        gallon.getVariants().put("1/2 gal", "10002");

        // Worked example: the product keyed 10001 lists sizes keyed 10001 and 10002, so a cart row
        // keyed 10002 matches and one keyed 10003 does not. A product with no sizes still matches
        // its own key.
        assertTrue(gallon.matchesAnyId(product("10002")));
        assertFalse(gallon.matchesAnyId(product("10003")));
        assertTrue(product("10003").matchesAnyId(product("10003")));
    }
}
