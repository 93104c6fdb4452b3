/*
 * Coordinates the shopping service entry point, session tokens and the replay of a call that
 * failed with 401. Managers call enqueueCall before each request and dequeueCall when it ends, and
 * on a 401 they call authorizeSession. When the token reply succeeds, onAuthorizationToken or
 * onUserAuthenticated replays the still-queued call by reflection through retryPendingCall.
 * loadServiceEntry fetches the map of service URLs and either caches them in preferences or keeps
 * only the fulfillments URL as the store key. Outcomes are reported as broadcasts on the
 * application context.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.apis.WSManagerServicesEntryApi;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;
import com.altario.access.webservice.s2g.callback.ServicesApiEntryDelegate;
import com.altario.p2g.business.StoreManager;
import com.altario.util.DataUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ServicesApiEntryManager implements AuthorizationDelegate, ServicesApiEntryDelegate {

    private final SharedPreferences preferences = DataUtils.getAppPreferences();
    private Context context = DataUtils.getAppContext();
    private static ServicesApiEntryManager instance;
    /**
     * Read by retryPendingCall, and by onAuthorizationToken, which replays only when this is
     * non-empty.
     */
    private LinkedList<MethodInfo> pendingCalls = new LinkedList<>();
    /**
     * Plain flag changed only through setAuthenticated; the token callbacks here do not touch it.
     */
    private boolean authenticated;
    /**
     * Set by loadServiceEntry and read when the entry reply arrives.
     */
    private boolean cacheUrls;

    private ServicesApiEntryManager(){}

    public static ServicesApiEntryManager getInstance(){
        if (instance == null)
            instance = new ServicesApiEntryManager();
        return instance;
    }

    /**
     * args[0] is the Store and args[1] a Boolean; unboxing args[1] into cacheUrls throws if it is
     * null. The cart refresh timer is stopped first. It restarts on a successful reply only when
     * the OnShop2Grow preference is set and a cart URL exists.
     */
    public void loadServiceEntry(Object [] args) {
        Store store = (Store) args[0];
        Boolean useCached = (Boolean) args[1];

        CartManager.getInstance().cancelRefreshTimer();

        cacheUrls = useCached;

        // {userid} takes the stored UserGuid, and {storeid} takes store.getPseudoStoreId().
        String servicesUrl = ConfigurationManager.getInstance().getAppProperty("ShoppingApiEntryResourceURL")
                .replace("{userid}", this.preferences.getString("UserGuid", ""))
                .replace("{storeid}", store.getPseudoStoreId());

        // Queued with its args, so a 401 replay reloads the same store with the same cache choice.
        ServicesApiEntryManager.getInstance().enqueueCall(new MethodInfo(getClass().getCanonicalName(), ServicesApiEntryManager.getInstance(), DataUtils.getMethodNameAt(2), args));
        WSManagerServicesEntryApi.getInstance().getServicesEntry(this, servicesUrl, DataUtils.getAuthToken("authorization.token"), "application/json");
    }

    @Override
    public void onServicesEntryResult(HashMap<String, String> urlMap, ErrorMessage error, int code) {
        if (code == 200) {
            ServicesApiEntryManager.getInstance().dequeueCall();
            // Each URL is stored in service.urls wrapped in double quotes under its own key, and
            // commit writes it synchronously. A key missing from urlMap is stored as the quoted
            // text null, because string concatenation turns null into "null".
            if (cacheUrls) {
                SharedPreferences servicePreferences = context.getSharedPreferences("service.urls", context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = servicePreferences.edit();
                prefEditor.putString("products.search", "\"" + urlMap.get("products.search") + "\"");
                prefEditor.putString("products.suggest", "\"" + urlMap.get("products.suggest") + "\"");
                prefEditor.putString("product.sku", "\"" + urlMap.get("product.sku") + "\"");
                prefEditor.putString("categories", "\"" + urlMap.get("categories") + "\"");
                prefEditor.putString("categories.special", "\"" + urlMap.get("categories.special") + "\"");
                prefEditor.putString("cart", "\"" + urlMap.get("cart") + "\"");
                prefEditor.putString("cart.merge", "\"" + urlMap.get("cart.merge") + "\"");
                prefEditor.putString("list.past-purchases", "\"" + urlMap.get("list.past-purchases") + "\"");
                prefEditor.putString("list.lists", "\"" + urlMap.get("list.lists") + "\"");
                prefEditor.putString("orders", "\"" + urlMap.get("orders") + "\"");
                prefEditor.putString("payments", "\"" + urlMap.get("payments") + "\"");
                prefEditor.putString("checkout", "\"" + urlMap.get("checkout") + "\"");
                prefEditor.putString("fulfillments", "\"" + urlMap.get("fulfillments") + "\"");
                prefEditor.commit();
            } else {
                // Without caching, only the fulfillments URL is kept, as the store key.
                StoreManager.getInstance().setStoreKey(urlMap.get("fulfillments"));
            }
            context.sendBroadcast(new Intent(BusinessConstants.SERVICES_ENTRY_LOADED));

            // The timer restart comes after the loaded broadcast and needs a non-blank cart URL.
            if(preferences.getBoolean("OnShop2Grow", false)) {
                if(!DataUtils.isBlank(DataUtils.getServiceUrl("cart")))
                    CartManager.getInstance().restartRefreshTimer();
            }
        } else {
            Intent intent = new Intent(BusinessConstants.SERVICES_ENTRY_FAILED);
            intent.putExtra("Error code", code);
            intent.putExtra("Error Message", error);
            if(code != 401) {
                ServicesApiEntryManager.getInstance().dequeueCall();
                context.sendBroadcast(intent);
            }else{
                CartManager.getInstance().cancelRefreshTimer();
                ServicesApiEntryManager.getInstance().authorizeSession();
            }
        }
    }

    /**
     * Nothing is queued here, so the call queued by the manager that got the 401 stays in place
     * for the replay.
     */
    public void authorizeSession() {
        // Requests a new session token. The result arrives in onAuthorizationToken.
        WSManagerAuthorizationApi.getInstance().requestAuthorization(this, ConfigurationManager.getInstance().getAppProperty("AuthorizationTokenURL"), this.preferences.getString("UserGuid", ""),
                ConfigurationManager.getInstance().getWsProperty("AuthorizationApiKey"), "vnd.altario.session+json", "application/json");
    }

    @Override
    public void onAuthorizationToken(Map<String, String> tokenMap, boolean firstAnonymous, boolean reauthorization, boolean official, ErrorMessage error, int code) {
        // Only 201 counts as success. The token and secret are written synchronously with commit
        // before any replay re-runs a loader, and that loader reads the token again through
        // DataUtils.getAuthToken.
        if(code == 201) {
            SharedPreferences authenticationPreferences = context.getSharedPreferences("authorization.token.preferences", context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = authenticationPreferences.edit();
            prefEditor.putString("authorization.token", tokenMap.get("authorization_token"));
            prefEditor.putString("authorization.secret", tokenMap.get("authorization_secret"));
            prefEditor.commit();
            // The flags pick the outcome. A reauthorization that is not first-anonymous replays
            // and restarts the timer. Official or first-anonymous marks UserAlreadyAuthenticated.
            // Otherwise a queued call is replayed; for example, with all three flags false and one
            // queued call, that call runs again and the timer restarts. With nothing queued,
            // AUTHORIZATION_SUCCEEDED is sent.
            if(reauthorization && !firstAnonymous) {
                context.sendBroadcast(new Intent(BusinessConstants.AUTHENTICATION_SUCCEEDED));
                retryPendingCall();
                CartManager.getInstance().restartRefreshTimer();
            }else {
                if(official || firstAnonymous) {
                    preferences.edit().putBoolean("UserAlreadyAuthenticated", true).apply();
                    context.sendBroadcast(new Intent(BusinessConstants.AUTHENTICATION_SUCCEEDED));
                }else {
                    if(!pendingCalls.isEmpty()) {
                        retryPendingCall();
                        CartManager.getInstance().restartRefreshTimer();
                    } else
                        context.sendBroadcast(new Intent(BusinessConstants.AUTHORIZATION_SUCCEEDED));
                }
            }
        }else {
            // Failure extras differ by branch: reauthorization failures carry the code and
            // message, plain authorization failures carry only the code, and the remaining case
            // carries none.
            if(reauthorization && !firstAnonymous) {
                Intent intent = new Intent(BusinessConstants.AUTHENTICATION_FAILED);
                intent.putExtra("Error code", code);
                intent.putExtra("Error Message", error);
                context.sendBroadcast(intent);
            }else if (!official && !firstAnonymous) {
                Intent intent = new Intent(BusinessConstants.AUTHORIZATION_FAILED);
                intent.putExtra("Error code", code);
                context.sendBroadcast(intent);
            }else {
                context.sendBroadcast(new Intent(BusinessConstants.AUTHENTICATION_FAILED));
            }
        }
    }

    /**
     * The stored token fills the URL's {authorizationtoken} slot, and the stored secret is sent
     * along with the login, password and StoreGroupID.
     */
    public void authenticateExistingToken(String login, String pass) {

        String storedToken = DataUtils.getAuthToken("authorization.token");

        String sessionTokenValidURL = ConfigurationManager.getInstance().getAppProperty("AuthenticateExistingTokenURL");
        sessionTokenValidURL = sessionTokenValidURL.replace("{authorizationtoken}", storedToken);
        WSManagerAuthorizationApi.getInstance().authenticateUser(this, sessionTokenValidURL, login, pass, ConfigurationManager.getInstance()
                .getRetailerProperty("StoreGroupID"), DataUtils.getAuthToken("authorization.secret"), "application/json");
    }

    @Override
    public void onUserAuthenticated(ErrorMessage error, int code) {
        // Only 204 counts as success; the queued call is replayed before the success broadcast.
        if (code == 204){
            retryPendingCall();
            context.sendBroadcast(new Intent(BusinessConstants.AUTHENTICATION_SUCCEEDED));
            CartManager.getInstance().restartRefreshTimer();
        } else {
            Intent intent = new Intent(BusinessConstants.AUTHENTICATION_FAILED);
            intent.putExtra("Error code", code);
            intent.putExtra("Error Message", error);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onServiceError(ErrorMessage error, int code) {
        // A non-null error stops the cart refresh timer and leaves any queued call in place, while
        // a null error drops the queued call instead. Either way the broadcast carries only the
        // code.
        Intent intent = new Intent(com.altario.CircularData.s2g.data.WSConstants.SERVICES_ERROR);
        intent.putExtra("Error code", code);
        if(error != null)
            CartManager.getInstance().cancelRefreshTimer();
        else
            dequeueCall();
        context.sendBroadcast(intent);
    }

    // Re-invokes the queued call by reflection, passing its arguments when it has any
    public void retryPendingCall(){
        try {
            // The call is removed before it is invoked; if the replay ends in 401 again, the
            // replayed method has already queued itself anew through enqueueCall.
            MethodInfo methodInfo = dequeueCall();
            Class<?> callerClass = Class.forName(methodInfo.getClassName());
            if(methodInfo.getArgs() != null) {
                // Calls with args are looked up as a method taking one Object[], the signature of
                // the loaders that pass args. getDeclaredMethod finds only methods declared by
                // that class itself.
                Class<?>[] stringParam = new Class<?>[1];
                stringParam[0] = Object[].class;
                Method validateNovember = callerClass.getDeclaredMethod(methodInfo.getMethodName(),stringParam);
                validateNovember.invoke(methodInfo.getInstance(), new Object[]{methodInfo.getArgs()});
            }else{
                Method validateNovember = callerClass.getDeclaredMethod(methodInfo.getMethodName());
                validateNovember.invoke(methodInfo.getInstance());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Only the most recent call is kept for a retry
    public void enqueueCall(MethodInfo call) {
        clearPendingCalls();
        pendingCalls.addLast(call);
    }

    public MethodInfo dequeueCall() {
        // Returns null on an empty queue instead of throwing.
        return pendingCalls.isEmpty() ? null : pendingCalls.removeFirst();
    }

    public void clearPendingCalls() {
        pendingCalls.clear();
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
