package com.altario.util.collections;

import com.altario.CircularData.p2g.data.ShoppingListSection;

import java.util.Comparator;
import java.util.List;

/**
 * Compares two shopping list sections in the order they should be displayed on the shopping list.
 */
public class CategoryComparator implements Comparator {
    /**
     * Titles in this list sort first, in list order, ahead of every unlisted title.
     */
    private List<String> leadingCategories;
    /**
     * Titles in this list sort last, in list order, after every unlisted title.
     */
    private List<String> trailingCategories;

    /**
     * Takes in two shopping list sections and compares them to return an integer value
     * @param section1 the first shopping list section
     * @param section2 the second shopping list section
     * @return the integer value representing how the sections compare with each other
     */
    @Override
    public int compare(Object section1, Object section2) {
        return compareSections((ShoppingListSection)section1, (ShoppingListSection)section2);
    }

    /**
     * CategoryComparator constructor.
     * @param leadingCategories a list of the leading categories
     * @param trailingCategories a list of the trailing categories
     */
    public CategoryComparator(List<String> leadingCategories, List<String> trailingCategories) {
        this.leadingCategories = leadingCategories;
        this.trailingCategories = trailingCategories;
    }

    /**
     * Returns a number based on how the two shopping list sections compare.
     * @param section1 the first ShoppingListSection
     * @param section2 the second ShoppingListSection
     * @return an integer value based on how the sections compare
     */
    public int compareSections(ShoppingListSection section1, ShoppingListSection section2) {
        String category1 = section1.getTitle();
        String category2 = section2.getTitle();

        // Titles compare by list position only when both are in the same list. Otherwise the
        // alphabetical sign (-1..1) is offset by rank. Leading against unlisted gives -3..-1,
        // trailing against unlisted gives 1..3, and leading against trailing gives -5..-3.
        if(bothInList(leadingCategories, category1, category2)) return compareByOrder(leadingCategories, category1, category2);
        else if(bothInList(trailingCategories, category1, category2)) return compareByOrder(trailingCategories, section1.getTitle(), section2.getTitle());
        else return sign(section1.getTitle().compareTo(section2.getTitle())) + categoryRank(section1.getTitle()) - categoryRank(section2.getTitle());
    }

    private int sign(int x) {
        int y;
        if (x < 0) y = -1;
        else if (x >0) y = 1;
        else y = 0;
        return y;
    }

    private int categoryRank(String c) {
        int delta = 0;
        // A title in both lists ends with rank 2, because the trailing check runs last.
        if(leadingCategories.contains(c)) {
            delta = -2;
        }
        if(trailingCategories.contains(c)) {
            delta = 2;
        }
        return delta;
    }

    private int compareByOrder(List<String> categories, String category1, String category2) {
        return sign(categories.indexOf(category1) - categories.indexOf(category2));
    }

    private boolean bothInList(List<String> list, String category1, String category2) {
        // Matching is exact and case-sensitive on the section title.
        return list.indexOf(category1) != -1 && list.indexOf(category2) != -1;
    }
}
