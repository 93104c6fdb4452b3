/*
 * Checks ShoppingListDataParser on two inputs. parseShoppingListData reads a single ShoppingList
 * element, and parseShoppingListDataList reads every ShoppingList under ShoppingLists in document
 * order.
 */
package com.altario.access.webservice.p2g.handlers;

import static org.junit.Assert.assertEquals;

import com.altario.CircularData.p2g.data.ShoppingListData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListDataParserTest {

    @Test
    public void readsTheCreatedListAndEveryListOfTheUser() {
        ShoppingListData created = ShoppingListDataParser.parseShoppingListData("<ShoppingList><Id>sl-1</Id><Name>My List</Name></ShoppingList>");
        List<ShoppingListData> lists = ShoppingListDataParser.parseShoppingListDataList("<ShoppingLists>"
                + "<ShoppingList><Id>sl-0</Id><Name>Party</Name></ShoppingList><ShoppingList><Id>sl-1</Id><Name>My List</Name></ShoppingList>"
                + "</ShoppingLists>");

        // The Id text is exposed through getListId.
        assertEquals("sl-1", created.getListId());
        assertEquals(2, lists.size());
        // Index 1 holds the second element, which shows that document order is kept.
        assertEquals("My List", lists.get(1).getName());
    }
}
