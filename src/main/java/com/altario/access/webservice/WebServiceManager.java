/*
 * Sends Apache HttpClient requests one at a time through a shared queue, and runs threaded POSTs
 * on a separate path. get, post, put and delete build the request with its headers and append it
 * to queue. When the queue was empty they start drainQueue, which executes the head entry on a new
 * thread. The entry stays at index 0 until a connection_finished broadcast, sent by WSHandler
 * after a parse or a failure, makes the receiver remove it and drain the next one. Threaded posts
 * use a second client and never enter the queue.
 */
package com.altario.access.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import com.altario.util.DataUtils;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * <p>Manager para las peticiones de web service de la aplicación, basadas en
 * el cliente HTTP de Apache.</p>
 */
public class WebServiceManager {

    private static WebServiceManager instance;

    private HttpParams params;
    /**
     * Client that drainQueue uses for queued requests.
     */
    HttpClient httpClient;
    /**
     * A separate client for threaded posts, with its own connection manager.
     */
    HttpClient threadHttpClient;
    /**
     * Pending requests in order. Index 0 is the one being executed or about to be.
     */
    ArrayList<WebServiceRequest> queue;
    private IntentFilter responseFilter;
    private BroadcastReceiver responseReceiver;

    /**
     * Computed once in the constructor and sent as User-Agent on every request.
     */
    String userAgent;

    /**
     * Sets 30-second connect and read timeouts, creates both clients and the queue, and registers
     * the connection_finished receiver. On SDK 8 both clients are AndroidHttpClient instances,
     * built without these params. On other versions each client is a DefaultHttpClient with its
     * own thread-safe connection manager over one shared scheme registry.
     */
    protected WebServiceManager(){
        if (httpClient == null){
            this.params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(this.params, 30000);
            HttpConnectionParams.setSoTimeout(this.params, 30000);

            if (DataUtils.getSdkInt() == 8){
                httpClient = AndroidHttpClient.newInstance("android");
                threadHttpClient = AndroidHttpClient.newInstance("android");
            } else {
                SchemeRegistry registry = createSchemeRegistry();
                ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                        this.params, registry);
                httpClient = new DefaultHttpClient(manager, params);
                ThreadSafeClientConnManager threadManager = new ThreadSafeClientConnManager(
                        this.params, registry);
                threadHttpClient = new DefaultHttpClient(threadManager, params);
            }
        }
        if (queue == null){
            this.queue = new ArrayList<WebServiceRequest>();
        }

        this.registerReceiver2();

        this.userAgent = this.buildUserAgent();
    }

    /**
     * Maps http to port 80 with plain sockets, and https to port 443 with the library's default
     * SSL socket factory.
     */
    public static SchemeRegistry createSchemeRegistry(){
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        return registry;
    }

    public static WebServiceManager getInstance(){
        if (instance == null){
            instance = new WebServiceManager();
        }
        return instance;
    }

    /**
     * A null authentication or accept leaves that header out. Any exception while building or
     * queuing goes to handler.notifyFinished instead of being thrown.
     */
    public void get(String url, String authentication, String accept, WSHandler handler){

        HttpGet httpget = new HttpGet(url);
        try {
            if(authentication != null){
                httpget.addHeader("Authorization",authentication);
            }

            if (accept != null){
                httpget.addHeader("Accept",accept);
            }

            if (this.userAgent != null){
                httpget.addHeader("User-Agent", this.userAgent);
            }

            synchronized (this.queue) {
                this.queue.add(new WebServiceRequest(httpget, handler, null));
                // A size of 1 means the queue was empty and nothing is running, so this request
                // starts now. Otherwise the connection_finished receiver starts it when its turn
                // comes.
                if (this.queue.size() == 1){
                    this.drainQueue();
                }
            }

        }catch (Throwable t) {
            t.printStackTrace();
            handler.notifyFinished();
        }

    }

    /**
     * map is the body, sent as UTF-8. A null map makes StringEntity throw, and that is reported
     * through handler.notifyFinished. With threaded set, the request skips the queue and runs at
     * once on its own thread.
     */
    public void post(String url, String authentication, String accept, String contentType, String map, final WSHandler handler, boolean threaded){

        final HttpPost post = new HttpPost(url);

        try {
            StringEntity se = new StringEntity(map, HTTP.UTF_8);
            post.setEntity(se);

            if(authentication != null){
                post.addHeader("Authorization",authentication);
            }

            if (accept != null){
                post.addHeader("Accept",accept);
            }

            if (contentType != null){
                post.addHeader("Content-Type", contentType);
            }

            if ( this.userAgent != null ) {
                post.addHeader("User-Agent", this.userAgent);
            }

            if(threaded){
                // Keeps the handler from broadcasting connection_finished, which would otherwise
                // remove a queued request from the head.
                handler.setQueued(false);
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            threadHttpClient.execute(post, handler);
                        }catch (Exception e) {
                            e.printStackTrace();
                            handler.notifyFinished();
                        }
                    }
                }).start();
            }else{
                synchronized (this.queue) {
                    // The body string is kept only for drainQueue's debug log.
                    this.queue.add(new WebServiceRequest(post, handler, map));
                    if (this.queue.size() == 1){
                        this.drainQueue();
                    }
                }
            }
        }catch (Throwable t) {
            t.printStackTrace();
            handler.notifyFinished();
        }
    }

    /**
     * Queued PUT with a UTF-8 body. Headers and failures are handled as on post's queued path.
     */
    public void put(String url, String authentication, String accept, String contentType, String map, WSHandler handler){
        HttpPut putRequest = new HttpPut(url);

        try {
            StringEntity se = new StringEntity(map, HTTP.UTF_8);
            putRequest.setEntity(se);

            if(authentication != null){
                putRequest.addHeader("Authorization",authentication);
            }

            if (accept != null){
                putRequest.addHeader("Accept",accept);
            }

            if (contentType != null){
                putRequest.addHeader("Content-Type", contentType);
            }

            if ( this.userAgent != null ) {
                putRequest.addHeader("User-Agent", this.userAgent);
            }

            synchronized (this.queue) {
                this.queue.add(new WebServiceRequest(putRequest, handler, map));
                if (this.queue.size() == 1){
                    this.drainQueue();
                }
            }

        }catch (Throwable t) {
            t.printStackTrace();
            handler.notifyFinished();
        }
    }

    /**
     * Queued DELETE with no body. Headers are handled as for get.
     */
    public void delete(String url, String authentication, String accept, WSHandler handler){

        HttpDelete deleteRequest = new HttpDelete(url);

        try {
            if(authentication != null){
                deleteRequest.addHeader("Authorization",authentication);
            }

            if (accept != null){
                deleteRequest.addHeader("Accept",accept);
            }

            if ( this.userAgent != null ) {
                deleteRequest.addHeader("User-Agent", this.userAgent);
            }

            synchronized (this.queue) {
                this.queue.add(new WebServiceRequest(deleteRequest, handler, null));
                if (this.queue.size() == 1){
                    this.drainQueue();
                }
            }

        }catch (Throwable t) {
            t.printStackTrace();
            handler.notifyFinished();
        }

    }

    /**
     * Registers the receiver on the application context. Each connection_finished removes the head
     * and drains the next request.
     */
    private void registerReceiver2() {
        if (this.responseReceiver == null) {
            this.responseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    synchronized (queue) {
                        // The empty check stops a stray broadcast from throwing on an empty queue.
                        if (!queue.isEmpty())
                            queue.remove(0);
                        drainQueue();
                    }
                }
            };
        }

        if (this.responseFilter == null) {
            this.responseFilter = new IntentFilter("connection_finished");
        }

        DataUtils.getAppContext().registerReceiver(this.responseReceiver,
                this.responseFilter);
    }

    /**
     * Executes the head without removing it, and does nothing when the queue is empty. The lock is
     * held only while reading the head. The HTTP call runs on a new thread, so callers return at
     * once.
     */
    public void drainQueue(){
        if (this.queue == null)
            return;
        final WebServiceRequest head;
        synchronized (this.queue) {
            if (this.queue.isEmpty())
                return;
            head = this.queue.get(0);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A Header's toString gives the whole header line, name included, so these
                    // values serve only the debug log.
                    String authentication = (head.getRequest()
                            .getHeaders("Authorization").length > 0) ? head.getRequest()
                            .getHeaders("Authorization")[0].toString()
                            : null;

                    String accept = (head.getRequest()
                            .getHeaders("Accept").length > 0) ? head.getRequest()
                            .getHeaders("Accept")[0].toString() : null;

                    String contentType = (head.getRequest()
                            .getHeaders("Content-Type").length > 0) ? head.getRequest()
                            .getHeaders("Content-Type")[0].toString() : null;

                    if (DataUtils.isSignedWithDebugCert())
                        Log.d("TAG", head.getRequest().getMethod()
                                + ": " + head.getRequest().getURI()
                                + "\n " + authentication + " " + accept + " "
                                + contentType + " Body: "
                                + head.getBody()
                                + " User-Agent: " + userAgent);

                    // head's WSHandler parses the response and broadcasts connection_finished,
                    // which moves the queue on.
                    httpClient.execute(head.getRequest(), head.getHandler());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The handler is told of the failure. If it broadcasts, that drops this entry,
                    // so the queue does not wait behind it.
                    if (!queue.isEmpty())
                        head.getHandler().notifyFinished();
                }
            }
        }).start();

    }

    /**
     * True only when an active network exists and reports being connected. No active network gives
     * false.
     */
    public static boolean isNetworkAvailable()	{
        ConnectivityManager connectivityManager = (ConnectivityManager) DataUtils
                .getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null)	{
            return activeNetworkInfo.isConnected();
        } else {
            return false;
        }

    }

    /**
     * Uses the same pipe-separated format as VolleyWebServiceManager.getUserAgent.
     */
    public String buildUserAgent() {

        StringBuilder userAgent = new StringBuilder();
        userAgent
                .append("Android OS").append("|")
                .append(Build.VERSION.RELEASE).append("|")
                .append(Build.BRAND).append("|")
                .append(Build.MODEL).append("|")
                .append("Version:").append(DataUtils.getVersionName());

        return userAgent.toString();
    }
}
