/*
 * Fetches the user's lists with a GET through WebServiceManager and hands the reply to a
 * MyListsParser built with the caller's MyListsDelegate. The only state the class keeps is its
 * lazily created singleton instance.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.MyListsDelegate;
import com.altario.access.webservice.s2g.handlers.MyListsParser;

public class WSManagerMyListsApi {

    private static WSManagerMyListsApi instance = null;

    private WSManagerMyListsApi() {

    }

    public static WSManagerMyListsApi getInstance() {

        if (instance == null) {
            instance = new WSManagerMyListsApi();
        }

        return instance;
    }

    /**
     * bearerToken goes in the argument place where other APIs pass their header or token.
     */
    public void getMyLists(MyListsDelegate myListsDelegate, String url, String storeId, String bearerToken) {
        WSHandler wsHandler = new WSHandler(new MyListsParser(myListsDelegate));

        WebServiceManager.getInstance().get(url, storeId, bearerToken, wsHandler);
    }
}
