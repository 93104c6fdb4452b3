// Stand-in for Lotame's CrowdControl. No audience service is rebuilt here: behaviours are collected with
// add, and sending them (bcpAsync) hands them to nobody and starts a fresh collection.
package com.lotame.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CrowdControl {

    public enum Protocol { HTTP, HTTPS }

    private final Context context;
    private final int clientId;
    private final Protocol protocol;
    private final List<String[]> behaviours = new ArrayList<String[]>();

    public CrowdControl(Context context, int clientId, Protocol protocol) {
        this.context = context;
        this.clientId = clientId;
        this.protocol = protocol;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void add(String type, String value) {
        behaviours.add(new String[] {type, value});
    }

    public synchronized void bcpAsync() {
        behaviours.clear();
    }

    public synchronized void startSession() {
        behaviours.clear();
    }
}
