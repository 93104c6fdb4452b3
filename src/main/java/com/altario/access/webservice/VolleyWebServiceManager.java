/*
 * Sends and logs Volley requests through two queues and runs the authorization flow around them.
 * sendRequest logs each call, gives most requests a single 30-second try, and sends the three
 * authorization tags to authRequestQueue and every other tag to requestQueue. holdRequestAndNotify
 * can park one request until authorization is done. A later token login (the two login methods via
 * authenticateWithToken) or authenticateWithSession then replays that request on authRequestQueue
 * and clears it. Tokens returned by the server are saved to private preferences before any replay.
 */
package com.altario.access.webservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.SessionConfig;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.access.webservice.s2g.handlers.MainJSONParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Manager para los HTTP requests de la aplicación.
 */
public class VolleyWebServiceManager {

    private static VolleyWebServiceManager instance;

    private RequestQueue requestQueue = Volley.newRequestQueue(DataUtils.getAppContext());

    /**
     * Used for the authorization calls and for replayed requests, so cancelRequests never touches
     * them.
     */
    RequestQueue authRequestQueue = Volley.newRequestQueue(DataUtils.getAppContext());

    /**
     * Filled by addFuture and emptied by waitForRequests once every future is done.
     */
    List<RequestFuture> futures = new ArrayList<RequestFuture>();

    /**
     * Holds at most one request. holdRequestAndNotify overwrites any earlier one, and the success
     * paths of authenticateWithToken and authenticateWithSession queue it and set it back to null.
     */
    Request pendingRequest;

    private VolleyWebServiceManager() {
    }

    public static VolleyWebServiceManager getInstance() {
        if (instance == null){
            instance = new VolleyWebServiceManager();
        }
        return instance;
    }

    /**
     * The tag must be a WebServiceRequestEnum, because the routing switch casts it. A null tag
     * throws when it is switched on.
     */
    public void sendRequest(Request request) {

        // The cases follow Volley's Request.Method numbering: 0 GET, 1 POST, 2 PUT, 3 DELETE. Any
        // other method is not logged.
        switch (request.getMethod()){
            case 0:
                Log.d("TAG","GET " + request.getUrl());
                break;
            case 1:
                Log.d("TAG","POST  " + request.getUrl());
                if (DataUtils.isSignedWithDebugCert()) {
                    try {
                        Log.d("TAG","BODY " + EncodingUtils.getString((request.getBody()),"UTF-8"));
                    } catch (AuthFailureError e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                Log.d("TAG","PUT " + request.getUrl());
                if (DataUtils.isSignedWithDebugCert()) {
                    try {
                        Log.d("TAG","BODY " + EncodingUtils.getString((request.getBody()),"UTF-8"));
                    } catch (AuthFailureError e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                Log.d("TAG","DELETE " + request.getUrl());
                break;
            default:
                break;

        }

        try {
            // Header logging is best effort: a getHeaders failure is printed and the request is
            // still sent.
            Map<String, String> headers = request.getHeaders();
            for (String key: headers.keySet()){
                // The authorization token is not written to the log
                Log.d("TAG",key + " :" + ("Authorization".equals(key) ? "***" : headers.get(key)));
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }


        // POST_USER requests keep the retry policy they were built with. Every other tag gets a
        // 30000 ms timeout, zero retries and a backoff multiplier of 0, so a slow server fails
        // after one 30-second attempt.
        if (request.getTag() != WebServiceRequestEnum.POST_USER){
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(30000,
                    0,
                    0.0f);

            Log.d("msg","Timeout: " + retryPolicy.getCurrentTimeout());
            request.setRetryPolicy(retryPolicy);
        }

        switch ((WebServiceRequestEnum) request.getTag()){
            case POST_AUTHORIZATION:
                authRequestQueue.add(request);
                break;
            case PUT_AUTHENTICATE_EXISTING_AUTHORIZATION_TOKEN:
                authRequestQueue.add(request);
                break;
            case POST_AUTHENTICATED_AUTHORIZATION_TOKEN:
                authRequestQueue.add(request);
                break;
            default:
                requestQueue.add(request);
                break;
        }
    }

    /**
     * Cancels requests on the ordinary queue whose tag matches object, by Volley's cancelAll rule.
     * Requests on authRequestQueue keep running.
     */
    public void cancelRequests(Object object){
        requestQueue.cancelAll(object);
    }

    /**
     * When the server answered, the result holds its status code and its body decoded in the
     * platform default charset. A 401 with body {"Message":"x"} gives ErrorMessage(401, that
     * text). When there is no response, as on a timeout, the result is code -1 with a null
     * message.
     */
    public static ErrorMessage toErrorMessage(VolleyError volleyError) {
        ErrorMessage result;
        if (volleyError.networkResponse != null) {
            NetworkResponse networkResponse = volleyError.networkResponse;
            String message = new String(networkResponse.data);
            result = new ErrorMessage(networkResponse.statusCode, message);
        } else {
            result = new ErrorMessage(-1, null);
        }
        return result;
    }

    /**
     * The error to hand on with a parser's result: none for a result, and a parse error (code -1)
     * for the null that a parser returns for an unreadable body.
     */
    public static ErrorMessage errorIfUnread(Object result) {
        return result == null ? toErrorMessage(new ParseError()) : null;
    }

    /**
     * Each null argument is left out, and User-agent is always added. For example,
     * buildHeaders(null, "application/json", null) gives only Accept and User-agent.
     */
    public static Map<String, String> buildHeaders(String authorization, String accept, String contentType) {
        Map<String, String> headers = new HashMap<String, String>();
        if (authorization != null){
            headers.put("Authorization", authorization);
        }

        if (accept != null){
            headers.put("Accept", accept);
        }

        if (contentType != null){
            headers.put("Content-Type", contentType);
        }
        headers.put("User-agent", getUserAgent());
        return headers;
    }

    public Request getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(Request pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    /**
     * Fetches a token for the user GUID saved in app preferences, or an empty string when none is
     * saved. On success it queues request with that token as its Authorization header. On failure
     * the request is not sent, and its error listener gets a plain VolleyError with no response.
     */
    public void requestAuthorizationToken(final Request request){

        WSManagerAuthorizationApi.getInstance().postAuthorization(
                ConfigurationManager.getInstance().getAppProperty("AuthorizationTokenURL"),
                DataUtils.getAppPreferences().getString("UserGuid",""),
                ConfigurationManager.getInstance().getWsProperty("AuthorizationApiKey"),
                "vnd.altario.session+json",
                "application/json",
                new WSCompletionHandler() {
                    @Override
                    public void onComplete(Object obj, ErrorMessage error) {

                        if (error == null){
                            try {
                                // The tokens are stored first, so they persist even if the header
                                // update below throws.
                                saveAuthorizationTokens((Map<String,String>) obj);
                                // If getHeaders throws AuthFailureError, the request is never
                                // queued and gets no error callback.
                                request.getHeaders().put("Authorization", ((Map<String,String>) obj).get("authorization_token"));
                                authRequestQueue.add(request);
                            } catch (AuthFailureError e) {
                                e.printStackTrace();
                            }
                        }else{
                            request.deliverError(new VolleyError());
                        }
                    }
                }
        );
    }

    /**
     * Parks request and broadcasts WSConstants.ACTION_AUTHORIZATION_REQUIRED. A later successful
     * authenticateWithToken or authenticateWithSession replays the request.
     */
    public void holdRequestAndNotify(Request request){
        pendingRequest = request;
        Intent responseIntent = new Intent(WSConstants.ACTION_AUTHORIZATION_REQUIRED);
        DataUtils.getAppContext().sendBroadcast(responseIntent);
    }

    /**
     * commit writes synchronously on the calling thread. A key missing from response gives null,
     * and putString with null removes that preference.
     */
    private void saveAuthorizationTokens(Map<String,String> response){
        SharedPreferences.Editor editor = DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences",Context.MODE_PRIVATE).edit();
        editor.putString("authorization.token", response.get("authorization_token"));
        editor.putString("authorization.secret", response.get("authorization_secret"));
        editor.commit();
    }

    /**
     * On error only the delegate is told, and any pending request stays parked. On success the
     * tokens are saved and the pending request gets the new Authorization header and is queued.
     * Only after that does onTokenPosted run. retrying reaches both delegate calls unchanged.
     */
    private void authenticateWithToken(final AuthorizationTokenPOSTDelegate delegate, final boolean retrying, String body, String accept){

        WSManagerAuthorizationApi.getInstance().postAuthenticatedAuthorizationToken(ConfigurationManager.getInstance().getAppProperty("AuthenticatedAuthorizationTokenURL"),
                body,
                ConfigurationManager.getInstance().getWsProperty("AuthorizationApiKey"),
                "vnd.altario.session+json",
                accept,
                new WSCompletionHandler() {
                    @Override
                    public void onComplete(Object obj, ErrorMessage error) {

                        if (error != null){
                            delegate.onTokenPostError(retrying, error);
                        }else{

                            saveAuthorizationTokens((Map<String, String>) obj);

                            if (pendingRequest != null){
                                try {
                                    pendingRequest.getHeaders().put("Authorization", ((Map<String, String>) obj).get("authorization_token"));
                                } catch (AuthFailureError e) {
                                    e.printStackTrace();
                                }
                                // The request is queued even when setting the header failed, so in
                                // that case it goes out with the headers it already had.
                                authRequestQueue.add(pendingRequest);
                                pendingRequest = null;
                            }

                            delegate.onTokenPosted(retrying);
                        }

                    }
                });
    }

    public void loginWithCredentials(final AuthorizationTokenPOSTDelegate delegate, String username, String password, final boolean retrying){

        StringBuilder body = new StringBuilder();
        body.append("{")
                .append("\"Email\" : ").append(JSONObject.quote(username)).append(",")
                .append(" \"Password\" : ").append(JSONObject.quote(password)).append(",")
                .append(" \"StoreGroupId\" : \"").append(ConfigurationManager.getInstance().getRetailerProperty("StoreGroupID")).append("\"")
                .append("}");

        authenticateWithToken(delegate,retrying,body.toString(),"application/json");
    }

    /**
     * Uses the same body shape as loginWithCredentials, with the provider and external token in
     * place of email and password, and a different Accept type.
     */
    public void loginWithExternalProvider(final AuthorizationTokenPOSTDelegate delegate, String token, String provider, final boolean retrying){

        StringBuilder body = new StringBuilder();
        body.append("{")
                .append("\"ExternalAuthenticationProvider\" : ").append(JSONObject.quote(provider)).append(",")
                .append(" \"ExternalAuthenticationToken\" : ").append(JSONObject.quote(token)).append(",")
                .append(" \"StoreGroupId\" : \"").append(ConfigurationManager.getInstance().getRetailerProperty("StoreGroupID")).append("\"")
                .append("}");

        authenticateWithToken(delegate,retrying,body.toString(),"application/vnd.altario.externalauthenticationtoken+json");
    }

    /**
     * Re-authenticates an existing token with a PUT that sends the config's username and password.
     * A null store group falls back to the configured StoreGroupID. retrying is always false on
     * this path.
     */
    public void authenticateWithSession(final AuthorizationTokenPOSTDelegate delegate, SessionConfig config){

        // With no URL template, the configured URL gets the saved token in {authorizationtoken}.
        // Otherwise the secret fills the template's {authorizationToken}. The placeholder
        // spellings differ in case.
        String URL = config.getUrlTemplate() == null
                ? ConfigurationManager.getInstance().getAppProperty("AuthenticateExistingTokenURL").replace("{authorizationtoken}",DataUtils.getAuthToken("authorization.token"))
                : config.getUrlTemplate().replace("{authorizationToken}", config.getSecret());
        String storeGroupId = config.getStoreGroup() == null ? ConfigurationManager.getInstance().getRetailerProperty("StoreGroupID") : config.getStoreGroup();
        // The saved secret is used only when the config's secret is null.
        String secret = config.getSecret() == null ? DataUtils.getAuthToken("authorization.secret") : config.getSecret();
        final boolean retrying = false;

        WSManagerAuthorizationApi.getInstance().putAuthenticateExistingAuthorization(URL,
                config.getUsername(),
                config.getPassword(),
                storeGroupId,
                secret,
                "application/json",
                new WSCompletionHandler() {
                    @Override
                    public void onComplete(Object obj, ErrorMessage error) {

                        // Unlike authenticateWithToken, success here saves no tokens and replays
                        // the pending request with its headers unchanged.
                        if (error == null){
                            if (pendingRequest != null){
                                authRequestQueue.add(pendingRequest);
                                pendingRequest = null;
                            }
                            delegate.onTokenPosted(retrying);
                        }else{
                            try {
                                // The error body is first parsed as a JSON error. A body that is
                                // not valid JSON still reaches the delegate as the original
                                // ErrorMessage.
                                delegate.onTokenPostError(retrying, MainJSONParser.parseError(new JSONTokener(error.getMessage())));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                delegate.onTokenPostError(retrying, error);
                            }
                        }
                    }
                });
    }

    /**
     * Gives Android OS|<release>|<brand>|<model>|Version:<version name>, rebuilt on every call.
     */
    public static String getUserAgent() {
        StringBuilder userAgent = new StringBuilder();
        userAgent
                .append("Android OS").append("|")
                .append(Build.VERSION.RELEASE).append("|")
                .append(Build.BRAND).append("|")
                .append(Build.MODEL).append("|")
                .append("Version:").append(DataUtils.getVersionName());

        return userAgent.toString();
    }

    /**
     * Add futures before calling waitForRequests, since it walks this list on another thread.
     */
    public void addFuture(RequestFuture future){
        futures.add(future);
    }

    /**
     * Called once, on waitForRequests' background thread, after every registered future is done.
     */
    public interface Callback{
        public void onComplete();
    }

    /**
     * The new thread checks each future's isDone in turn, looping without sleeping until it is
     * true. It then clears the list and calls callback on that same thread, not the main thread.
     * With no futures registered, the callback runs at once.
     */
    public void waitForRequests(final Callback callback){

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (RequestFuture future : futures){
                    while(!future.isDone()){
                        //block until all requests are completed
                    }
                }
                futures.clear();
                callback.onComplete();
            }
        }).start();
    }
}
