package com.altario.util.collections;

import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;

import java.util.Comparator;
import java.util.List;

/**
 * Compares two shopping list items in the order they should be displayed on the shopping list.
 */
public class ShoppingListItemsComparator implements Comparator {
    /**
     * Position in this list sets the order between items from different sources.
     */
    private List<SortingTypeBySourceEnum> sortingOrder;

    /**
     * Takes in two shopping list items and compares them to return an integer value
     * @param item1 the first shopping list item
     * @param item2 the second shopping list item
     * @return the integer value representing how the items compare with each other
     */
    @Override
    public int compare(Object item1, Object item2) {
        return compareItems((ShoppingListItem)item1, (ShoppingListItem)item2);
    }

    /**
     * ShoppingListItemsComparator constructor, takes in a List of SortingTypeBySourceEnum's
     * @param sortingOrder the order in which the sorting types are displayed
     */
    public ShoppingListItemsComparator(List<SortingTypeBySourceEnum> sortingOrder) {
        this.sortingOrder = sortingOrder;
    }

    /**
     * Takes 2 shopping list items and compares their sorting type and compares their names to return a comparison value
     * @param item1 the first shopping list item
     * @param item2 the second shopping list item
     * @return -1, 0 or 1 depending on how the items compare
     */
    public int compareItems(ShoppingListItem item1, ShoppingListItem item2) {
        String itemName1 = item1.getName();
        String itemName2 = item2.getName();

        // Items from the same source sort by name, and sign keeps the result to -1, 0 or 1.
        if(isSameSection(item1, item2)) {
            int compareValue = itemName1.compareTo(itemName2);
            return sign(compareValue);
        } else {
            // Items from different sources are ordered by where their sorting types sit in
            // sortingOrder. A type missing from the list has index -1 and so sorts before every
            // listed type.
            return compareBySortingType(sortingOrder, item1.getSortingType(), item2.getSortingType());
        }
    }

    private int sign(int x) {
        int y;
        if (x < 0) y = -1;
        else if (x >0) y = 1;
        else y = 0;
        return y;
    }

    private int compareBySortingType(List<SortingTypeBySourceEnum> categories, SortingTypeBySourceEnum enum1, SortingTypeBySourceEnum enum2) {
        return sign(Integer.compare(categories.indexOf(enum1), categories.indexOf(enum2)));
    }

    private boolean isSameSection(ShoppingListItem item1, ShoppingListItem item2) {
        // The source of item1 must be non-null.
        return item1.getSource().equals(item2.getSource());
    }

}
