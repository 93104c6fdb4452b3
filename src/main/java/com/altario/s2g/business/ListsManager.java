/*
 * Singleton that fetches the user's shopping lists from WSManagerMyListsApi and keeps the latest
 * result. loadLists registers the call with ServicesApiEntryManager and requests the list.lists
 * service URL. onLists stores the lists and broadcasts LISTS_LOADED on a 200. On a 401 it cancels
 * the cart refresh timer and reauthorizes without dequeueing or broadcasting; on any other code it
 * dequeues the call and broadcasts LISTS_FAILED with the code and message.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.apis.WSManagerMyListsApi;
import com.altario.access.webservice.s2g.callback.MyListsDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class ListsManager implements MyListsDelegate {

    private static ListsManager instance;
    private Context context = DataUtils.getAppContext();
    /**
     * Null until the first 200 in onLists; each later success replaces it as a whole.
     */
    private ArrayList<MyList> lists;

    private ListsManager() {
    }

    public static ListsManager getInstance() {
        if (instance == null) {
            instance = new ListsManager();
        }
        return instance;
    }

    /**
     * This method calls WSManagerMyListsApi to retrieve a list of our lists
     *
     */
    public void loadLists() {
        // Recorded with null params; onLists dequeues this call.
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), instance, DataUtils.getMethodNameAt(2), null));
        String url = DataUtils.getServiceUrl("list.lists");

        String authToken = DataUtils.getAuthToken("authorization.token");
        // Uses the plural shopping-lists profile, while CheckoutManager creates single lists with
        // the shopping-list profile.
        String myLists = "application/vnd.samplestore.shopping-lists+json";
        WSManagerMyListsApi.getInstance().getMyLists(this, url, authToken, myLists);
    }

    /**
     *Interface method that receives back the lists retrieved by WSManagerMyListsApi. If an
     * error other than 401 occurs, an error intent is broadcast.
     *
     * @param newLists
     * @param errorMessage
     * @param responseCode
     */
    @Override
    public void onLists(ArrayList<MyList> newLists, ErrorMessage errorMessage, int responseCode){
        if(responseCode==200){
            ServicesApiEntryManager.getInstance().dequeueCall();
            // Receivers of LISTS_LOADED read the result through getLists, because the intent
            // carries no data.
            lists = newLists;
            Intent intent = new Intent(BusinessConstants.LISTS_LOADED);
            context.sendBroadcast(intent);
            return;
        }
        Intent intent = new Intent(BusinessConstants.LISTS_FAILED);
        intent.putExtra("Error code", responseCode);
        intent.putExtra("Error Message", errorMessage);
        switch (responseCode){
            case 401:
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
                break;
            default:
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
        }
    }

    public ArrayList<MyList> getLists() {
        return lists;
    }

    @Override
    public void onServiceError(ErrorMessage error, int responseCode){
        ServicesApiEntryManager.getInstance().onServiceError(error, responseCode);
    }
}
