/*
 * Checks how shopping-list XML becomes items: each item's row type, the fields of the circular
 * item, the order a source-priority comparator gives, how server items and local items are
 * matched, and Java serialization of a circular item. The XML goes through ShoppingListDOMParser,
 * and the resulting items are read through getSourceIndex and their getters. The names helper
 * reduces a sorted list to its names, so a whole ordering can be compared at once.
 */
package com.altario.CircularData.p2g.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;
import com.altario.access.webservice.p2g.handlers.ShoppingListDOMParser;
import com.altario.util.collections.ShoppingListItemsComparator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListItemTest {

    @Test
    public void aShoppingListGivesEachItemItsRowAndItsPlaceInTheList() {
        ShoppingList list = ShoppingListDOMParser.parseShoppingList("<ShoppingList>"
                + "<Coupons><Coupon><Id>c1</Id><Name>$1 off milk</Name></Coupon></Coupons>"
                + "<Rewards><Points><Reward><Name>Points</Name><CategoryID>0</CategoryID></Reward></Points></Rewards>"
                + "<ShoppingListItems>"
                + "<Item><Source>Circular</Source><Id>11</Id><Quantity>2</Quantity><Circular><Id>901</Id><Title>Bread</Title>"
                + "<CategoryId>3</CategoryId><ImageFile>http://img/bread.png</ImageFile><Brand>Bakery</Brand>"
                + "<PriceString>$2</PriceString><InternationalStartDate>2026-12-14 00:00:00 +0000</InternationalStartDate></Circular></Item>"
                + "<Item><Source>ShoppingApp</Source><Id>12</Id><Quantity>1</Quantity><CategoryId>4</CategoryId><Name>Apples</Name></Item>"
                + "<Item><Source>CustomerDefined</Source><Id>13</Id><Quantity>1</Quantity><Name>Tea</Name><CategoryId>5</CategoryId></Item>"
                + "<Item><Source>Recipe</Source><Id>14</Id><Quantity>1</Quantity><Name>Eggs</Name><CategoryId>0</CategoryId></Item>"
                + "</ShoppingListItems></ShoppingList>");
        // The parsed list holds the coupon and the points reward as items alongside the four
        // shopping-list items, six in all, and each position is checked below.
        List<ShoppingListItem> items = list.getItems();

        // Row types of ShoppingListExpandableAdapter: coupon, points, circular, product, own item, ingredient.
        int[] rows = new int[items.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = items.get(i).getSourceIndex();
        }
        // Arrays.toString renders the array as "[a, b, ...]", so the six row indexes are compared
        // position by position as one string.
        assertEquals("[0, 6, 2, 3, 1, 4]", Arrays.toString(rows));

        CircularItem bread = (CircularItem) items.get(2);
        assertEquals("Bakery", bread.getBrand());
        assertEquals("http://img/bread.png", bread.getImageUrl());
        assertEquals("$2", bread.getPriceText());
        assertEquals("11", bread.getServerItemId());
        // getServerItemId comes from the item's own Id (11), while getProductId comes from the
        // nested Circular Id (901), so the two ids stay distinct.
        assertEquals(901, bread.getProductId());

        List<ShoppingListItem> sorted = new ArrayList<ShoppingListItem>(items);
        // Given the priority user products, product items, coupons, rewards, the expected order
        // puts Tea and Eggs first, then Bread and Apples, then the coupon, then the Points reward.
        Collections.sort(sorted, new ShoppingListItemsComparator(Arrays.asList(SortingTypeBySourceEnum.PRODUCT_USER,
                SortingTypeBySourceEnum.PRODUCT_ITEMS, SortingTypeBySourceEnum.COUPONS, SortingTypeBySourceEnum.REWARDS)));
        assertEquals(Arrays.asList("Tea", "Eggs", "Bread", "Apples", "$1 off milk", "Points"), names(sorted));
    }

    @Test
    public void aServerItemIsTheLocalItemWithTheSameListItemId() {
        CircularItem local = new CircularItem();
        local.setLocalId("7");
        local.setServerItemId("11");
        CircularItem fromServer = new CircularItem();
        fromServer.setId("11");
        // contains relies on equals: a local item whose server item id is 11 matches a server item
        // whose id is 11, so the server's copy finds its local row.
        assertTrue(Collections.<ShoppingListItem>singletonList(local).contains(fromServer));

        CircularItem notSent = new CircularItem();
        notSent.setLocalId("7");
        // With no server item id set, the local item doesn't equal the server item, yet two items
        // sharing local id 7 are equal.
        assertFalse(notSent.equals(fromServer));
        CircularItem sameRow = new CircularItem();
        sameRow.setLocalId("7");
        assertTrue(notSent.equals(sameRow));
    }

    @Test
    public void anItemSentToItsDetailsScreenKeepsWhatTheListKnowsOfIt() throws Exception {
        // ShoppingListFragment hands circular items and featured products to ProductDetailsActivity as Serializable extras.
        CircularItem item = new CircularItem();
        item.setName("Bread");
        item.setQuantity(2);
        item.setAmount(3);
        item.setServerItemId("11");
        item.setCategoryId(4L);
        item.setVisible(true);
        item.setPriceText("$2");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(item);
        out.close();
        // This round trip is what a Serializable intent extra goes through. The final assertEquals
        // also requires equals to hold between the copy and the original.
        CircularItem read = (CircularItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("Bread", read.getName());
        assertEquals(Integer.valueOf(2), read.getQuantity());
        assertEquals(3, read.getAmount());
        assertEquals(4L, read.getCategoryId());
        assertTrue(read.isVisible());
        assertEquals("$2", read.getPriceText());
        assertEquals(item, read);
    }

    private static List<String> names(List<ShoppingListItem> items) {
        List<String> names = new ArrayList<String>();
        for (ShoppingListItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
