package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;

import java.util.ArrayList;

/**
 * Callback of the saved lists request; the list is null on failure.
 */
public interface MyListsDelegate extends AuthenticationDelegate {
    void onLists(ArrayList<MyList> lists, ErrorMessage errorMessage, int position);
}
