/*
 * Fetches the services entry data with one GET through WebServiceManager and hands the reply to a
 * ServicesApiEntryParser built with the caller's delegate. The only state is the lazily created
 * singleton instance.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.ServicesApiEntryDelegate;
import com.altario.access.webservice.s2g.handlers.ServicesApiEntryParser;

public class WSManagerServicesEntryApi {

    private static WSManagerServicesEntryApi instance = null;

    public static WSManagerServicesEntryApi getInstance() {
        if(instance == null) {
            instance = new WSManagerServicesEntryApi();
        }
        return instance;
    }

    /**
     * header goes in the third argument place, where other APIs pass a token.
     */
    public void getServicesEntry(ServicesApiEntryDelegate servicesApiEntryDelegate, String url, String storeId, String header) {
        WSHandler wsHandler = new WSHandler(new ServicesApiEntryParser(servicesApiEntryDelegate));

        WebServiceManager.getInstance().get(url, storeId, header, wsHandler);
    }
}
