package com.altario;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps the rows of a list as a user scrolling through it would, and finds buttons by their text. */
public final class Lists {

    private Lists() {
    }

    /** The texts of every row the list's adapter holds (headers and footers left out), one string a row. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (!isHeaderOrFooter(list, i)) out.add(String.join(" ", AppDriver.texts(view(list, i), true)));
        }
        return out;
    }

    /** Taps the first row whose texts contain the text, as the user's tap on it does. */
    public static void tap(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!isHeaderOrFooter(list, i) && AppDriver.texts(view(list, i), true).contains(text)) {
                View row = view(list, i);
                if (row.hasOnClickListeners()) row.performClick();
                else list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + rows(list));
    }

    /** The row view at the position, as the list shows it when scrolled there. */
    public static View view(AdapterView<?> list, int position) {
        return ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    private static boolean isHeaderOrFooter(AdapterView<?> list, int position) {
        if (!(list instanceof ListView)) return false;
        ListView l = (ListView) list;
        return position < l.getHeaderViewsCount() || position >= list.getAdapter().getCount() - l.getFooterViewsCount();
    }

    /** The clickable view under the root that shows the text. */
    public static View clickable(View view, String text) {
        if (view.hasOnClickListeners() && AppDriver.texts(view, true).contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
