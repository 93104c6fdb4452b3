/*
 * Checks ShoppingListDOMParser.parseShoppingList, which merges coupons and list items into one
 * list of ShoppingListItem with the coupons first. An item with Source ShoppingApp and a Product
 * child comes back as a FeaturedProduct. An item with Source Circular and a Circular child comes
 * back as a CircularItem.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListDOMParserTest {

    @Test
    public void putsCouponsBeforeTheItemsAndTellsProductsFromCircularItems() {
        ShoppingList list = ShoppingListDOMParser.parseShoppingList("<ShoppingList>"
                + "<ShoppingListItems>"
                + "<Item><Source>ShoppingApp</Source><Id>11</Id><Quantity>2</Quantity><CategoryId>5</CategoryId>"
                + "<Product><Id>900</Id><Name>Cola</Name><Price>1.99</Price></Product></Item>"
                + "<Item><Source>Circular</Source><Id>12</Id><Quantity>1</Quantity>"
                + "<Circular><Id>77</Id><Title>Bread</Title><CategoryId>6</CategoryId></Circular></Item>"
                + "</ShoppingListItems>"
                + "<Coupons><Coupon><Id>1</Id><Name>$1 off</Name><State>Added</State><CouponCategory><Id>7</Id></CouponCategory></Coupon></Coupons>"
                + "</ShoppingList>");
        List<ShoppingListItem> items = list.getItems();

        // Two list items plus one coupon give three entries.
        assertEquals(3, items.size());
        // The coupon comes first even though Coupons follows ShoppingListItems in the XML.
        assertTrue(items.get(0) instanceof Coupon);
        assertTrue(items.get(1) instanceof FeaturedProduct);
        assertTrue(items.get(2) instanceof CircularItem);
    }

    @Test
    public void givesAnEmptyListForAnEmptyAnswer() {
        // With neither ShoppingListItems nor Coupons present, getItems is empty, not null.
        assertTrue(ShoppingListDOMParser.parseShoppingList("<ShoppingList></ShoppingList>").getItems().isEmpty());
    }
}
